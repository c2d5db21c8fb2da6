// Stand-in for React Native's LayoutShadowNode, for running this library without the real one.
package com.facebook.react.uimanager;

/** The shadow node of ordinary views. */
public class LayoutShadowNode extends ReactShadowNode {
}
