/*
 * Checks that launching the home screen brings the bridge up and fills DeviceUtils during
 * start-up.
 */
package com.elvetor.x6mc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvetor.x6mc.android.bridge.WechatModule;
import com.elvetor.x6mc.android.utils.DeviceUtils;

import org.junit.Test;

import java.util.UUID;

public class StartTest extends AppTest {
    @Test
    public void launchingMainActivityStartsTheBridgeAndFillsTheHelpers() {
        start();
        // While a module is live, handleIntent reports even an empty Intent as handled; the false
        // case is checked after the host is cleared.
        assertTrue(WechatModule.handleIntent(new Intent()));
        assertEquals("com.elvetor.x6mc.android", DeviceUtils.bundleId);
        UUID.fromString(DeviceUtils.info().getString("oaid"));
    }
}
