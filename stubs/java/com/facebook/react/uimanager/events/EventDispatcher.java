// Stand-in for React Native's EventDispatcher, for running this library without the real one.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JSBridge;

/** Dispatches view events at once to an emitter that prints "[js view event] tag name payload". */
public class EventDispatcher {
    private static final RCTEventEmitter EMITTER = (tag, name, event) ->
            System.out.println("[js view event] " + tag + " " + name + " " + JSBridge.toJson(event));

    public void dispatchEvent(Event event) {
        // React Native's dispatcher queues events and sends them on a later frame instead.
        event.dispatch(EMITTER);
    }
}
