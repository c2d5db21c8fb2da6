package com.zenbevio.unitysocial.views.modal;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Event emitted by the modal view when the modal is shown.
 */
/* package */ class ShowEvent extends Event<ShowEvent> {

    protected ShowEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        // Must match the "topShow" key exported by USModalHostManager, which maps it to onShow.
        return "topShow";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The event carries no payload.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }
}
