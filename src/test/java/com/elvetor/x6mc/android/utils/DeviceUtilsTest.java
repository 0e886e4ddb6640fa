/*
 * Checks DeviceUtils against Robolectric's telephony and activity-manager shadows: reading the
 * IMEI under the phone-state permission, its Luhn-based fallback, the info map given to JS,
 * version data and background detection.
 */
package com.elvetor.x6mc.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvetor.x6mc.android.AppTest;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

public class DeviceUtilsTest extends AppTest {
    /**
     * Shadow of the app's TelephonyManager, used to set the IMEI and software version that the
     * code reads.
     */
    private static ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void infoAfterTheStartAsksForTheImeiAgainWhileItIsNull() {
        telephony().setImei("490154203237518");
        // Start-up ran without READ_PHONE_STATE, so imei stayed null; info() tries the read again
        // once the permission is granted.
        assertNull(DeviceUtils.imei);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ReadableMap info = DeviceUtils.info();
        assertEquals("490154203237518", info.getString("imei"));
        assertEquals("Android", info.getString("systemName"));
        assertEquals("1.0.0", info.getString("applicationMajorVersion"));
        assertEquals(app().getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
    }

    @Test
    public void imeiNeedsThePermissionAndFallsBackToTheSoftwareVersion() {
        telephony().setImei("490154203237518");
        // Without the permission the result is null, even though an IMEI is set.
        assertNull(DeviceUtils.getIMEI());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("490154203237518", DeviceUtils.getIMEI());

        // An empty IMEI falls back to the software version: its first 14 digits plus their Luhn
        // digit, so 4901542032375199 gives 49015420323751 followed by 8; a 14-digit version gives
        // null.
        telephony().setImei("");
        telephony().setDeviceSoftwareVersion("4901542032375199");
        assertEquals("490154203237518", DeviceUtils.getIMEI());
        telephony().setDeviceSoftwareVersion("49015420323751");
        assertNull(DeviceUtils.getIMEI());
    }

    @Test
    public void luhnCheckDigit() {
        // luhn returns the check digit for 14 digits: 49015420323751 gives 8.
        assertEquals(8, DeviceUtils.luhn("49015420323751"));
        assertEquals(0, DeviceUtils.luhn("00000000000000"));
    }

    @Test
    public void versionAndBackground() {
        assertEquals("1.0.0", DeviceUtils.GetVersionName());
        assertEquals(1, DeviceUtils.GetVersionCode());
        RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), 1, null);
        // FOREGROUND importance counts as foreground, but VISIBLE already counts as background.
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        assertFalse(DeviceUtils.isBackground());
        process.importance = RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        assertTrue(DeviceUtils.isBackground());
    }
}
