// Stand-in for React Native's ReadableMapKeySetIterator, for running this library without the real one.
package com.facebook.react.bridge;

/** Walks the keys of a ReadableMap. */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
