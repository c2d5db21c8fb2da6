// Stand-in for react-native-fs's RNFSPackage, for running this library without the real one.
package com.rnfs;

import com.facebook.react.shell.MainReactPackage;

/** A package with no native modules and no view managers. */
public class RNFSPackage extends MainReactPackage {
}
