// Stand-in for react-native-linear-gradient's LinearGradientPackage, for running this library without the real one.
package com.BV.LinearGradient;

import com.facebook.react.shell.MainReactPackage;

/** A package with no native modules and no view managers. */
public class LinearGradientPackage extends MainReactPackage {
}
