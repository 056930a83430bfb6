/*
 * Builds the package's first view manager and, for a uri source and an html source, creates a view
 * and checks through Robolectric's WebView shadow what it loaded.
 */
package com.dortetor.njsdata.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WebViewReactPackageTest {
  private ReactApplicationContext context;
  private ViewManager manager;

  @Before
  public void startApp() {
    SoLoader.setInTestMode();
    Application app = RuntimeEnvironment.getApplication();
    context = new ReactApplicationContext(app);
    manager = new WebViewReactPackage().createViewManagers(context).get(0);
  }

  @Test
  public void managerMakesAnX5WebViewThatLoadsItsSource() {
    assertEquals("RCTWebView", manager.getName());
    ShadowWebView uri = show(JavaOnlyMap.of("uri", "https://example.com/"));
    // A uri source goes through loadUrl, which the shadow records as the last loaded URL.
    assertEquals("https://example.com/", uri.getLastLoadedUrl());
    ShadowWebView html = show(JavaOnlyMap.of("html", "<p>hi</p>"));
    // An html source goes through loadDataWithBaseURL, so its data and MIME type are kept instead.
    assertEquals("<p>hi</p>", html.getLastLoadDataWithBaseURL().data);
    assertEquals("text/html", html.getLastLoadDataWithBaseURL().mimeType);
  }

  private ShadowWebView show(JavaOnlyMap source) {
    // createView runs createViewInstance and then applies the props, so the source is loaded
    // before the view is returned.
    WebView view = (WebView) manager.createView(1, new ThemedReactContext(context, context),
        new ReactStylesDiffMap(JavaOnlyMap.of("source", source)), null, null);
    assertTrue(view.getSettings().getJavaScriptEnabled());
    // getView() gives the inner view, which must be a platform WebView for Robolectric's shadow to
    // hold its loads.
    return shadowOf((android.webkit.WebView) view.getView());
  }
}
