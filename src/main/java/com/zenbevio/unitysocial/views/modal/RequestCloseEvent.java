package com.zenbevio.unitysocial.views.modal;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Event emitted by the modal view when it requests to be closed.
 */
/* package */ class RequestCloseEvent extends Event<RequestCloseEvent> {

    protected RequestCloseEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        // Must match the "topRequestClose" key exported by USModalHostManager, which maps it to
        // onRequestClose.
        return "topRequestClose";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The event carries no payload.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }
}
