// Stand-in for React Native (see README): a module that lives on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
