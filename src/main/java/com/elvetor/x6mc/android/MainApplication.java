/*
 * Hosts React Native with WechatPackage as its only package, and lets FileUtils choose the JS
 * bundle whenever the host builds its React instance. At start-up it initializes FileUtils and
 * DeviceUtils with the application, then asks OAIDHelper for the device ids and stores the OAID it
 * reports in DeviceUtils.oaid.
 */
package com.elvetor.x6mc.android;

import android.app.Application;

import com.elvetor.x6mc.android.bridge.WechatPackage;
import com.elvetor.x6mc.android.utils.DeviceUtils;
import com.elvetor.x6mc.android.utils.FileUtils;
import com.elvetor.x6mc.android.utils.OAIDHelper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new WechatPackage());
        }

        // 热更新后的JS包；null时用内置的JS包
        @Override
        protected String getJSBundleFile() {
            return FileUtils.getJSCacheFilePath();
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.init(this);
        DeviceUtils.init(this);
        // init registers the callback before getDeviceIds asks for ids, so the reported OAID lands
        // in DeviceUtils.oaid.
        OAIDHelper.getInstance().init(this, oaid -> DeviceUtils.oaid = oaid);
        OAIDHelper.getInstance().getDeviceIds();
    }
}
