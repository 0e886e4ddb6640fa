// Stand-in for React Native (see README): maps backed by a plain java.util map, no native side.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {
    /**
     * Needs no native library here, unlike React Native, whose createMap builds a
     * WritableNativeMap backed by native code.
     */
    public static WritableMap createMap() {
        return new PlainMap();
    }

    private static class PlainMap implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override public boolean hasKey(String name) { return values.containsKey(name); }
        @Override public String getString(String name) { return (String) values.get(name); }
        @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
        @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
        @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
        @Override public void putString(String key, String value) { values.put(key, value); }
        @Override public void putInt(String key, int value) { values.put(key, value); }
        @Override public void putDouble(String key, double value) { values.put(key, value); }
        @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
        @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }
        @Override public String toString() { return values.toString(); }
    }
}
