/*
 * Hands the launching intent to WechatModule.handleIntent and finishes at once; the returned flag
 * is ignored, so no fallback screen ever opens.
 */
package com.elvetor.x6mc.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elvetor.x6mc.android.bridge.WechatModule;

/**
 * 微信支付回调Activity。
 */
public class WXPayEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatModule.handleIntent(getIntent());
        finish();
    }
}
