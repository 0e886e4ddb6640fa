// Stand-in for React Native (see README): the application's host of one React instance at a time.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    /** The current instance; the first call builds it, with its context and modules. */
    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            String bundle = getJSBundleFile();
            reactInstanceManager = new ReactInstanceManager(application, getPackages(),
                    bundle != null ? bundle : "assets://index.android.bundle");
        }
        return reactInstanceManager;
    }

    /** Tears the current instance down, as a JS reload does. */
    public void clear() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    protected abstract List<ReactPackage> getPackages();

    /** A bundle file to run instead of the bundled one; null for the bundled one. */
    protected String getJSBundleFile() {
        return null;
    }
}
