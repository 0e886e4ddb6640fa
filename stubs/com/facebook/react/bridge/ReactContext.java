// Stand-in for React Native (see README): one React instance's context. There is no JS engine:
// the JS side of this stand-in logs each event that Java emits and keeps it, in order, in jsEvents.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    /** Each event that reached JS: its name and its data. */
    public final List<Map.Entry<String, Object>> jsEvents = new ArrayList<>();
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * The cast works only for RCTDeviceEventEmitter; React Native returns a proxy for any
     * JavaScriptModule.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
            Log.i("ReactNativeJS", eventName + " " + data);
            jsEvents.add(new SimpleEntry<>(eventName, data));
        };
        return moduleInterface.cast(emitter);
    }

    /** The live module that JS knows by this name, as NativeModules[name] gives it; null if none. */
    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }
}
