// Stand-in for React Native's LifecycleState, for running this library without the real one.
package com.facebook.react.common;

/** Where the host activity is in its lifecycle. */
public enum LifecycleState {
    /**
     * Only one state here; React Native's enum also has BEFORE_CREATE and RESUMED.
     */
    BEFORE_RESUME
}
