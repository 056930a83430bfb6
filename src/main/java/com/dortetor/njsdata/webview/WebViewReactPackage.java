/*
 * Registers one React Native view manager, built from the application context, and supplies no
 * native modules.
 */
package com.dortetor.njsdata.webview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WebViewReactPackage implements ReactPackage{


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit type argument makes the list a List<ViewManager> instead of a list of the
        // concrete manager type; the list is fixed-size.
        return Arrays.<ViewManager>asList(
                new ReactWebViewManager(reactContext)
        );
    }

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // The package adds only a view, so it has no modules to register.
        return Collections.emptyList();
    }
}
