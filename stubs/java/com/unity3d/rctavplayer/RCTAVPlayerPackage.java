// Stand-in for the RCTAVPlayer React Native plugin's RCTAVPlayerPackage, for running this library without the real one.
package com.unity3d.rctavplayer;

import com.facebook.react.shell.MainReactPackage;

/** A package with no native modules and no view managers. */
public class RCTAVPlayerPackage extends MainReactPackage {
}
