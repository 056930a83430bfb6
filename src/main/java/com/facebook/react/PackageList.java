package com.facebook.react;

import cn.jiguang.plugins.push.JPushPackage;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The autolinked packages: React Native's own and those of the npm packages with Android code.
 * React Native's CLI would generate it; there is none here, so the project holds it.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new JPushPackage()
    ));
  }
}
