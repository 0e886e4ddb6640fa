/*
 * Tells the React activity to run the JS component registered as x6mc.
 */
package com.elvetor.x6mc.android;

import com.facebook.react.ReactActivity;

/**
 * 首页：运行JS主组件。
 */
public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "x6mc";
    }
}
