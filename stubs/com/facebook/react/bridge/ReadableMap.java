// Stand-in for React Native (see README): a map that JS hands to Java.
package com.facebook.react.bridge;

/**
 * Unlike React Native's, this stub lacks getDouble and isNull.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);
}
