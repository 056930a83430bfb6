/*
 * Creates each X5 web view with JavaScript on and loads the JS "source" map into it; React Native
 * calls createViewInstance first, then setSource with the prop.
 */
package com.dortetor.njsdata.webview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows the X5 (TBS) web view to JS as "RCTWebView". Its "source" is a map with either "uri" or
 * "html".
 */
public class ReactWebViewManager extends SimpleViewManager<WebView> {

    /**
     * The context is not kept; views get theirs from createViewInstance.
     */
    public ReactWebViewManager(ReactApplicationContext reactContext) {
    }

    @Override
    public String getName() {
        return "RCTWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }

    @ReactProp(name = "source")
    public void setSource(WebView view, ReadableMap source) {
        // "uri" wins when the map has both keys, and a map with neither loads nothing, leaving the
        // view as it was.
        if (source.hasKey("uri")) {
            view.loadUrl(source.getString("uri"));
        } else if (source.hasKey("html")) {
            view.loadDataWithBaseURL(null, source.getString("html"), "text/html", "UTF-8", null);
        }
    }
}
