/*
 * Checks WeChat's callback activities: both finish right after creation, and the entry activity
 * opens the home screen only when no WechatModule is live.
 */
package com.elvetor.x6mc.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvetor.x6mc.android.AppTest;
import com.elvetor.x6mc.android.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallbackActivitiesTest extends AppTest {
    @Test
    public void entryOpensHomeOnlyWhenNoModuleIsLiveAndBothFinish() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // Before start() no module exists, so the entry activity launched MainActivity.
        assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());

        start();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // With a live module, the entry activity starts nothing.
        assertNull(startedActivity());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }
}
