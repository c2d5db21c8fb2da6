/*
 * Layout node for the modal host that forces each child added to it to the width and height
 * returned by ModalSizing.measure for the themed context.
 */
package com.zenbevio.unitysocial.views.modal;

import android.graphics.Point;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ReactShadowNode;

class ModalShadowNode extends LayoutShadowNode {
    @Override
    public void addChildAt(ReactShadowNode child, int i) {
        super.addChildAt(child, i);

        // size the child to the modal's full size
        Point px = ModalSizing.measure(getThemedContext());
        child.setStyleWidth(px.x);
        child.setStyleHeight(px.y);
    }
}
