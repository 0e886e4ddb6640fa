package com.elvetor.x6mc.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.elvetor.x6mc.android.bridge.WechatModule;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * Test helpers: the app as Android starts it under Robolectric, its modules reached the way a JS
 * caller reaches them, and WeChat played on the device only where a test installs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    protected static ReactNativeHost host() {
        return app().getReactNativeHost();
    }

    protected static ReactContext reactContext() {
        // After host().clear(), the next call builds a new instance with a new context and new
        // modules.
        return host().getReactInstanceManager().getCurrentReactContext();
    }

    /** Launches the home screen and returns the module that JS knows as WechatBridge. */
    protected static WechatModule start() {
        // setup() runs onCreate, which builds the React instance through the host; the module
        // exists only after this.
        Robolectric.buildActivity(MainActivity.class).setup();
        return (WechatModule) reactContext().getNativeModule("WechatBridge");
    }

    /** Calls a module method as JS does and returns what its promise resolved with. */
    protected static Object call(Consumer<Promise> method) {
        // Works only for methods that resolve before they return; one that never resolves reads as
        // null, not as a failure.
        Object[] resolved = new Object[1];
        method.accept(value -> resolved[0] = value);
        return resolved[0];
    }

    /** Installs a WeChat app on the device, signed as the SDK expects and able to pay. */
    protected static void installWeChat() throws Exception {
        // The SDK checks WeChat's signature against this private constant, so the fake package
        // reuses it by reflection; if the field is renamed this throws.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The SDK compares this against its own version; using Build.SDK_INT makes the installed
        // WeChat exactly as new as the SDK.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.PayEntryActivity");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The Intent that the app last started an activity with (WeChat, for a request); null if none. */
    protected static Intent startedActivity() {
        // Robolectric removes the Intent it returns, so a second call for the same start gives
        // null.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Sends WeChat's answer back to the app's callback activity the way WeChat sends it, and
     * returns the data of the one event that reached JS, checking its name.
     */
    protected static ReadableMap answerFromWeChat(BaseResp resp, Class<? extends Activity> callbackActivity,
                                                  String eventName) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = callbackActivity.getName();
        args.bundle = new Bundle();
        // The SDK's handleIntent checks this token before it parses the response.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(app(), args);
        // Starts the callback activity with the Intent that send() just started; this consumes
        // that Intent.
        Robolectric.buildActivity(callbackActivity, startedActivity()).setup();
        // jsEvents holds every event of this context and is never cleared, so this can run only
        // once per React instance.
        assertEquals(1, reactContext().jsEvents.size());
        assertEquals(eventName, reactContext().jsEvents.get(0).getKey());
        return (ReadableMap) reactContext().jsEvents.get(0).getValue();
    }

    @After
    public void tearDownReact() {
        // Destroys the instance so every module gets onCatalystInstanceDestroy and the next test
        // builds a new context.
        host().clear();
    }
}
