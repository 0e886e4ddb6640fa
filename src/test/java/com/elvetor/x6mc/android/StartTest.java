package com.elvetor.x6mc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvetor.x6mc.android.bridge.WechatModule;
import com.elvetor.x6mc.android.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchingMainActivityStartsTheBridgeAndFillsTheHelpers() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(WechatModule.handleIntent(new Intent()));
        assertEquals("com.elvetor.x6mc.android", DeviceUtils.bundleId);
        UUID.fromString(DeviceUtils.info().getString("oaid"));
    }
}
