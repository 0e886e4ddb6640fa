// Stand-in for React Native (see README): one React instance. It builds its context, creates the
// modules of its packages and initializes them; destroy() tears them down. No JS engine runs: the
// bundle that it would run is kept in jsBundleFile.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    public final String jsBundleFile;
    private final ReactApplicationContext reactContext;
    private final List<NativeModule> modules = new ArrayList<>();

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        for (NativeModule module : modules) {
            reactContext.addNativeModule(module);
            module.initialize();
        }
    }

    /**
     * Never null in this stub; React Native's returns null until its context is built in the
     * background.
     */
    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    void destroy() {
        for (NativeModule module : modules) {
            module.onCatalystInstanceDestroy();
        }
    }
}
