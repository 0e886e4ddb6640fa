/*
 * Relays the launching intent to WechatModule.handleIntent, opens MainActivity only when that call
 * returns false, and then finishes, so it never sets a layout of its own.
 */
package com.elvetor.x6mc.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvetor.x6mc.android.MainActivity;
import com.elvetor.x6mc.android.bridge.WechatModule;

/**
 * 微信回调Activity。
 */
public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean ok = WechatModule.handleIntent(getIntent());
        if (!ok) {
            // 回调未被处理：回到首页
            Intent fallback = new Intent(this, MainActivity.class);
            startActivity(fallback);
        }
        // Runs on both paths, whether or not the intent was handled.
        finish();
    }
}
