/*
 * Prints results instead of asserting them. It takes the React host's packages by reflection,
 * collects the GPS and HMS modules and the web view manager from the app's own packages, then
 * drives each: location before and after permission, analytics settings and events, and one HTML
 * web view, ending with the analytics log lines the stub wrote.
 */
package com.dortetor.njsdata;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.dortetor.njsdata.gpsUtil.GPSUtilModule;
import com.dortetor.njsdata.huawei.HMSModule;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, then plays React Native's part: it creates the modules and
 * view managers of the app's own packages and calls them as the JS app would.
 * Run with: mvn -q test -Dtest=ReactHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReactHostExample {

  @Test
  public void run() throws Exception {
    SoLoader.setInTestMode();
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactNativeHost host = app.getReactNativeHost();
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(host);
    ReactApplicationContext context = new ReactApplicationContext(app);
    GPSUtilModule gps = null;
    HMSModule hms = null;
    ViewManager webViews = null;
    // The app's own three packages sit after the two from PackageList, so only the last three are
    // scanned; a change in that list's length needs this slice to change.
    for (ReactPackage reactPackage : packages.subList(packages.size() - 3, packages.size())) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        System.out.println("module " + module.getName());
        if (module instanceof GPSUtilModule) gps = (GPSUtilModule) module;
        if (module instanceof HMSModule) hms = (HMSModule) module;
      }
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        System.out.println("view manager " + manager.getName());
        // Each manager overwrites the variable, so it keeps the last one made, which the cast
        // further down expects to be the X5 web view manager.
        webViews = manager;
      }
    }

    // Permission is not granted yet, so this call answers with the missing-permission message.
    gps.getLocationInfo(args -> print("getLocationInfo", args));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // With permission and GPS on, the call only starts waiting; its answer comes with the
    // simulated fix below.
    gps.getLocationInfo(args -> print("getLocationInfo", args));
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLongitude(116.4);
    fix.setLatitude(39.9);
    shadowOf(locations).simulateLocation(fix);
    // Idling the main looper delivers the queued update, so the callback prints 116.4 and 39.9.
    shadowOf(Looper.getMainLooper()).idle();

    // Fields are launch, background, scheduled seconds and cache threshold, as HMSModuleTest reads
    // them; the last is left empty.
    hms.setReportPolicies("true,false,90,");
    hms.setUserProfile("city", "Beijing");
    hms.getUserProfiles(true, args -> print("getUserProfiles", args));
    hms.getAAID(args -> print("getAAID", args));
    // Each array entry names a type, key and value; the stub logs them as n=3 and item=tea.
    hms.sendHMSEvent("buy", "[{\"type\":\"int\",\"key\":\"n\",\"value\":3},"
        + "{\"type\":\"string\",\"key\":\"item\",\"value\":\"tea\"}]");

    WebView view = (WebView) webViews.createView(1, new ThemedReactContext(context, app),
        new ReactStylesDiffMap(JavaOnlyMap.of("source", JavaOnlyMap.of("html", "<p>hi</p>"))),
        null, null);
    System.out.println("RCTWebView made " + view.getClass().getName());

    // These include the two session values MainApplication set when it started.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalytics")) {
      System.out.println("log HiAnalytics: " + item.msg);
    }
  }

  private static void print(String method, Object... args) {
    System.out.println(method + " -> " + Arrays.toString(args));
  }
}
