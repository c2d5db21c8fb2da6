// Stand-in for React Native's Event, for running this library without the real one.
package com.facebook.react.uimanager.events;

/** An event of the view with the given tag. */
public abstract class Event<T extends Event> {
    private final int viewTag;

    protected Event(int viewTag) {
        this.viewTag = viewTag;
    }

    public final int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
