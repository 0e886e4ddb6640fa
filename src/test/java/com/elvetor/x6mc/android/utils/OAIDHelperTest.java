/*
 * Checks that OAIDHelper hands the device's OAID to the registered updater, and that an answer
 * with a null supplier is ignored, so the last value stays.
 */
package com.elvetor.x6mc.android.utils;

import static org.junit.Assert.assertEquals;

import com.elvetor.x6mc.android.AppTest;

import org.junit.Test;

public class OAIDHelperTest extends AppTest {
    @Test
    public void theDevicesOaidReachesTheUpdaterAndANullSupplierIsIgnored() {
        String[] received = new String[1];
        OAIDHelper.getInstance().init(app(), oaid -> received[0] = oaid);
        OAIDHelper.getInstance().getDeviceIds();
        assertEquals(DeviceUtils.oaid, received[0]);
        OAIDHelper.getInstance().OnSupport(false, null);
        assertEquals(DeviceUtils.oaid, received[0]);
    }
}
