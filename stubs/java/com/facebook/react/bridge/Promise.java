// Stand-in for React Native's Promise, for running this library without the real one.
package com.facebook.react.bridge;

/** A JavaScript promise that native code settles. */
public interface Promise {
    /**
     * Only resolve exists here, while React Native's Promise also has reject methods.
     */
    void resolve(Object value);
}
