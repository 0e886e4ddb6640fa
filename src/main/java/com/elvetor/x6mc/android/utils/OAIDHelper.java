/*
 * Obtains the OAID asynchronously through the MdidSdkHelper SDK from a shared singleton. Call init
 * to store the context and the callback, then getDeviceIds starts the SDK with this object as
 * listener. The SDK then calls OnSupport, which forwards the OAID to the stored callback.
 */
package com.elvetor.x6mc.android.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDHelper implements IIdentifierListener {
    private final static String TAG = OAIDHelper.class.getSimpleName();
    private Context _context;
    private static OAIDHelper instance = null;
    private OAIDUpdater _listener = null;
    public interface OAIDUpdater {
        void getOAID( String oaid );
    }

    /**
     * Created lazily on first call, and the same instance is returned afterwards.
     */
    public static OAIDHelper getInstance() {
        if (instance == null) {
            instance = new OAIDHelper();
        }
        return instance;
    }

    public void init(Context context, OAIDUpdater updater) {
        _context = context;
        _listener = updater;
    }

    public void getDeviceIds() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                long timeStart = System.currentTimeMillis();
                // Only runs on Android 5.0 (API 21) and above; on older versions the callback is
                // never invoked.
                int errorCode = initSdk(_context);
                long timeCost = System.currentTimeMillis() - timeStart;
                // The return code and elapsed milliseconds are only logged, not passed to the
                // callback.
                Log.d(TAG,
                        "return value: " + errorCode + ", time: " + timeCost);
            }

            
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    // IIdentifierListener interface
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends the call silently, so the callback is not invoked at all.
        if (_supplier == null)
            return;

        String oaid = _supplier.getOAID();

        Log.d(TAG, "oaid: " + oaid);

        if( _listener != null ) {
            // The OAID is forwarded exactly as the supplier returned it, even if null or empty.
            _listener.getOAID( oaid );
        }
    }
}
