/*
 * Registers the USModalHostView native view with React Native and wires it to JavaScript. It
 * creates ModalHostView instances with ModalShadowNode layout nodes, forwards the animationType,
 * transparent and softInputMode props to the view, and after each props update asks the view to
 * apply them. Dialog close requests and show callbacks become topRequestClose and topShow events,
 * which JavaScript receives as onRequestClose and onShow.
 */
package com.zenbevio.unitysocial.views.modal;

import android.content.DialogInterface;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.Map;

@ReactModule(name = USModalHostManager.REACT_CLASS)
public class USModalHostManager extends ViewGroupManager<ModalHostView> {
    /**
     * The name JavaScript uses for this view; the ReactModule annotation reads the same constant.
     */
    protected static final String REACT_CLASS = "USModalHostView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ModalHostView createViewInstance(final ThemedReactContext reactContext) {
        return new ModalHostView(reactContext);
    }

    /**
     * Both this and getShadowNodeClass must name ModalShadowNode so children are laid out at the
     * full modal size.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new ModalShadowNode();
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return ModalShadowNode.class;
    }

    @Override
    public void onDropViewInstance(ModalHostView view) {
        super.onDropViewInstance(view);
        // The view's own release runs after the base class has finished dropping it.
        view.release();
    }

    @ReactProp(name = "animationType")
    public void setAnimationType(ModalHostView view, String animationType) {
        view.setAnimationType(animationType);
    }

    @ReactProp(name = "transparent")
    public void setTransparent(ModalHostView view, boolean transparent) {
        view.setTransparent(transparent);
    }

    @ReactProp(name = "softInputMode")
    public void setSoftInputMode(ModalHostView view, String value) {
        view.setSoftInputMode(value);
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final ModalHostView view) {
        final EventDispatcher dispatcher =
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        view.setOnRequestCloseListener(
                new ModalHostView.RequestCloseListener() {
                    @Override
                    public void onRequestClose(DialogInterface dialog) {
                        // The event targets this view's id so JavaScript routes it to the matching
                        // modal component; the dialog argument is not used.
                        dispatcher.dispatchEvent(new RequestCloseEvent(view.getId()));
                    }
                });
        view.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        dispatcher.dispatchEvent(new ShowEvent(view.getId()));
                    }
                });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The keys must equal the names returned by RequestCloseEvent and ShowEvent from
        // getEventName, or the JavaScript props will not receive those events.
        return MapBuilder.<String, Object>builder()
                .put("topRequestClose", MapBuilder.of("registrationName", "onRequestClose"))
                .put("topShow", MapBuilder.of("registrationName", "onShow"))
                .build();
    }

    @Override
    protected void onAfterUpdateTransaction(ModalHostView view) {
        super.onAfterUpdateTransaction(view);
        // Runs once after all props of a batch have been set, so changes from several setters are
        // applied together.
        view.applyPendingUpdates();
    }
}
