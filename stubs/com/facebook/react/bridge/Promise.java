// Stand-in for React Native (see README): the JS caller's promise that a module method settles.
package com.facebook.react.bridge;

public interface Promise {
    /**
     * Only resolve here; React Native's Promise also has reject.
     */
    void resolve(Object value);
}
