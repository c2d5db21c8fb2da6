// Stand-in for React Native's ReactShadowNode, for running this library without the real one.
package com.facebook.react.uimanager;

/** A layout node: a style width and height, and the context it was made for. Children are not kept: nothing reads them. */
public class ReactShadowNode {
    private ThemedReactContext themedContext;
    private float styleWidth = Float.NaN;
    private float styleHeight = Float.NaN;

    public void addChildAt(ReactShadowNode child, int i) {
    }

    public void setStyleWidth(float width) {
        styleWidth = width;
    }

    /** The width set by setStyleWidth, NaN when unset. */
    public float getStyleWidth() {
        return styleWidth;
    }

    public void setStyleHeight(float height) {
        styleHeight = height;
    }

    /** The height set by setStyleHeight, NaN when unset. */
    public float getStyleHeight() {
        return styleHeight;
    }

    public ThemedReactContext getThemedContext() {
        return themedContext;
    }

    public void setThemedContext(ThemedReactContext themedContext) {
        this.themedContext = themedContext;
    }
}
