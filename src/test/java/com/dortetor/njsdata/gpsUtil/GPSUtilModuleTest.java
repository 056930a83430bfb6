/*
 * Checks the location module's three answers through its callback: a message when permission is
 * missing, a message when GPS is off, and longitude then latitude once a fix arrives. Each test
 * starts with no permission granted and uses the location manager's Robolectric shadow to switch
 * the provider and feed fixes.
 */
package com.dortetor.njsdata.gpsUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GPSUtilModuleTest {
  /**
   * These must match the module's messages character for character, since the callback receives
   * them as its only argument.
   */
  private static final String NO_PERMISSION = "没有定位权限, 请到设置页面开启";
  private static final String NO_SERVICE = "定位服务不可用, 请到设置页面开启";
  private final List<Object[]> calls = new ArrayList<>();
  private Application app;
  private GPSUtilModule module;
  private ShadowLocationManager locations;

  @Before
  public void startApp() {
    SoLoader.setInTestMode();
    app = RuntimeEnvironment.getApplication();
    // The module is taken as the first entry the package creates.
    module = (GPSUtilModule) new GPSUtilPackage()
        .createNativeModules(new ReactApplicationContext(app)).get(0);
    locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
  }

  @Test
  public void givesAFixOrSaysWhatIsMissing() {
    module.getLocationInfo(calls::add);
    assertArrayEquals(new Object[] {NO_PERMISSION}, calls.get(0));

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    module.getLocationInfo(calls::add);
    assertArrayEquals(new Object[] {NO_SERVICE}, calls.get(1));

    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    module.getLocationInfo(calls::add);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLongitude(116.4);
    fix.setLatitude(39.9);
    locations.simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();
    // A fix from the GPS provider reaches the callback only after the main looper is idled, with
    // longitude 116.4 first and latitude 39.9 second.
    assertArrayEquals(new Object[] {116.4, 39.9}, calls.get(2));
  }

  @Test
  public void providerTurnedOffWhileWaitingSaysTheServiceIsOff() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    module.getLocationInfo(calls::add);
    // Turning GPS off while a request waits answers once with the no-service message.
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, calls.size());
    assertArrayEquals(new Object[] {NO_SERVICE}, calls.get(0));

    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    locations.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
    shadowOf(Looper.getMainLooper()).idle();
    // A later fix adds no second call, so once answered the module no longer reports to that
    // callback.
    assertEquals(1, calls.size());
  }
}
