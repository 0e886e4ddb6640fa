/*
 * Checks SystemUtil on the test app: the app runs in its main process, and version names are
 * looked up through the package manager.
 */
package com.elvetor.x6mc.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.elvetor.x6mc.android.AppTest;

import org.junit.Test;

public class SystemUtilTest extends AppTest {
    @Test
    public void mainProcessAndVersionName() {
        assertTrue(SystemUtil.isMainProcess(app()));
        assertEquals("1.0.0", SystemUtil.getVersionName(app()));
        // A package name that the package manager does not know yields 1.0 instead of failing.
        assertEquals("1.0", SystemUtil.getVersionName(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.example.unknown";
            }
        }));
    }
}
