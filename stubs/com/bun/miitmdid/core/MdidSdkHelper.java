// Stand-in for the MSA OAID SDK (see README): a plain stand-in of the device's identifier service.
// This device supports OAID and answers at once with an id that it makes once (a random UUID).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();

    /** Returns 0: the request was taken; the answer goes to the listener's OnSupport. */
    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, () -> OAID);
        return 0;
    }
}
