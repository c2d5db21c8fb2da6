// Stand-in for React Native's ViewGroupManager, for running this library without the real one.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** A view manager of views that hold children; its shadow nodes are LayoutShadowNodes. */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T, LayoutShadowNode> {
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new LayoutShadowNode();
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return LayoutShadowNode.class;
    }
}
