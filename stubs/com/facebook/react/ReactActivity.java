// Stand-in for React Native (see README): an activity that starts the application's React
// instance and runs the named JS component in it (there is no renderer, so it only logs it).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ReactActivity extends Activity {
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactInstanceManager manager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        Log.i("ReactNative", "Running \"" + getMainComponentName() + "\" from " + manager.jsBundleFile);
    }
}
