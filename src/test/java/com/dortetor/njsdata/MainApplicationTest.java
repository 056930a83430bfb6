/*
 * Boots MainApplication from the manifest under Robolectric and checks what it sets up: the OkHttp
 * factory, the analytics session values, tracking of the resumed activity, the crash report
 * strategy and the React host's package list. Each test puts SoLoader in test mode, then takes the
 * already created application, so onCreate has run before any assertion.
 */
package com.dortetor.njsdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;

import android.app.Activity;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;
import com.dortetor.njsdata.network.NetworkClientFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainApplicationTest {
  private MainApplication app;

  @Before
  public void startApp() {
    SoLoader.setInTestMode();
    app = (MainApplication) RuntimeEnvironment.getApplication();
  }

  @Test
  public void startsFromManifestAndRunsOnCreateToItsEnd() throws Exception {
    // The factory sits in a non-public static field, so it is read by reflection to see which one
    // the app installed.
    Field factory = OkHttpClientProvider.class.getDeclaredField("sFactory");
    factory.setAccessible(true);
    assertTrue(factory.get(null) instanceof NetworkClientFactory);
    // No interceptors means the client came straight from React Native's default builder, with
    // nothing added.
    assertTrue(OkHttpClientProvider.createClient().interceptors().isEmpty());
    List<String> analytics = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalytics")) analytics.add(item.msg);
    // Both values are milliseconds as the stub logs them: 60000 is one minute, 1800000 is 30
    // minutes.
    assertEquals(Arrays.asList("minActivitySessions 60000", "sessionDuration 1800000"), analytics);
  }

  @Test
  public void currentActivityFollowsTheLastResumedActivity() {
    ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
    // setup() runs create, start and resume, so the first activity is current at once.
    assertSame(first.get(), MainApplication.currentActivity.get());
    first.pause();
    ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
    second.pause().stop();
    // Pausing and stopping the second does not clear it; only a later resume replaces the current
    // activity.
    assertSame(second.get(), MainApplication.currentActivity.get());
    first.resume();
    assertSame(first.get(), MainApplication.currentActivity.get());
  }

  @Test
  public void crashReportsCarryX5InfoAndExtraData() throws Exception {
    // The static mock lasts only for this block, so nothing reaches Bugly and the init call can be
    // checked.
    try (MockedStatic<CrashReport> bugly = mockStatic(CrashReport.class)) {
      app.initCrashReport();
      ArgumentCaptor<CrashReport.UserStrategy> strategy =
          ArgumentCaptor.forClass(CrashReport.UserStrategy.class);
      bugly.verify(() -> CrashReport.initCrashReport(any(), eq("YOUR_BUGLY_APP_ID"), eq(false),
          strategy.capture()));
      CrashReport.CrashHandleCallback callback = strategy.getValue().getCrashHandleCallback();
      // The callback is run directly with made-up crash details; its map must hold the x5crashInfo
      // key.
      assertTrue(callback.onCrashHandleStart(0, "type", "message", "stack").containsKey("x5crashInfo"));
      assertArrayEquals("Extra data.".getBytes("UTF-8"),
          callback.onCrashHandleStart2GetExtraDatas(0, "type", "message", "stack"));
    }
  }

  @Test
  public void reactHostListsAutolinkedThenLocalPackages() throws Exception {
    ReactNativeHost host = app.getReactNativeHost();
    List<String> names = new ArrayList<>();
    for (ReactPackage reactPackage : (List<ReactPackage>) call(host, "getPackages")) {
      names.add(reactPackage.getClass().getSimpleName());
    }
    // The two packages from PackageList come first, then the three the app adds, in this order.
    assertEquals(Arrays.asList("MainReactPackage", "JPushPackage", "HMSPackage",
        "WebViewReactPackage", "GPSUtilPackage"), names);
    assertEquals("index", call(host, "getJSMainModuleName"));
    assertFalse(host.getUseDeveloperSupport());
  }

  /**
   * getPackages and getJSMainModuleName are protected on ReactNativeHost, so they are opened by
   * reflection; invoke still runs the app's overriding version.
   */
  private static Object call(ReactNativeHost host, String name) throws Exception {
    Method method = ReactNativeHost.class.getDeclaredMethod(name);
    method.setAccessible(true);
    return method.invoke(host);
  }
}
