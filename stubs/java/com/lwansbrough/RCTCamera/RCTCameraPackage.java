// Stand-in for react-native-camera's RCTCameraPackage, for running this library without the real one.
package com.lwansbrough.RCTCamera;

import com.facebook.react.shell.MainReactPackage;

/** A package with no native modules and no view managers. */
public class RCTCameraPackage extends MainReactPackage {
}
