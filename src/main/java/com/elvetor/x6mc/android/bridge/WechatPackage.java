/*
 * Gives the React host a single native module: a fresh WechatModule bound to the context of the
 * instance being built, so each rebuilt instance gets its own.
 */
package com.elvetor.x6mc.android.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers WechatModule with the React Native host.
 */
public class WechatPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new WechatModule(reactContext));
    }
}
