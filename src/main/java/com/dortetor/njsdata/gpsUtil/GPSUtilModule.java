/*
 * Gives JS one location call: getLocationInfo checks the fine location permission, then whether
 * location is switched on, then asks the gps provider for a single fix. Each outcome reaches the
 * same JS callback, either as one message string on failure or as longitude and latitude on
 * success. The LocationManager is fetched by the constructor and stored in a static field that the
 * checks and the listener share.
 */
package com.dortetor.njsdata.gpsUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GPSUtilModule extends ReactContextBaseJavaModule {

    private Context context;

    /**
     * Static, so each new module instance replaces the manager that every instance and pending
     * listener uses.
     */
    public static LocationManager locationManager;
    /**
     * Read once at construction; getLocationInfo decides with getProviderEnable at call time
     * instead.
     */
    public boolean isGpsEnabled;

    public GPSUtilModule(ReactApplicationContext reactContext) {

        super(reactContext);
        context = reactContext;
        initManager(context);

    }

    @Override
    public String getName() {
        return "GPSUtilModule";
    }

    //获取经纬度
    @SuppressLint("MissingPermission")
    @ReactMethod
    public void getLocationInfo(final Callback callback){

       // Each failed check invokes the callback with a message and returns before any request is
       // made.
       if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           Log.i("GPSUtilModule", "line 91 没有定位权限, 请到设置页面开启");
           callback.invoke("没有定位权限, 请到设置页面开启");
          return;
       }

       if (!getProviderEnable()){
           Log.i("GPSUtilModule", "line 96 定位服务不可用");
           callback.invoke("定位服务不可用, 请到设置页面开启");
           return;
       }

       Log.i("GPSUtilModule", "line 99 requestSingleUpdate ");
       // Null looper means the listener runs on the calling thread's looper; one fix is requested
       // from the gps provider.
       locationManager.requestSingleUpdate("gps", new LocationListener() {
           @Override
           public void onLocationChanged(Location location) {
               Log.i("GPSUtilModule", "line 103 lat = " + location.getLongitude());
               // Longitude is passed first, then latitude.
               callback.invoke(location.getLongitude(), location.getLatitude());
           }

           @Override
           public void onStatusChanged(String provider, int status, Bundle extras) {
               Log.i("GPSUtilModule", "line 109 onStatusChanged " + status);
           }


           @Override
           public void onProviderEnabled(String provider) {
               Log.i("GPSUtilModule", "line 126 onProviderEnabled ");
           }

           @Override
           public void onProviderDisabled(String provider) {
               Log.i("GPSUtilModule", "line 132 onProviderDisabled ");
               // Stops listening and reports the same message as the disabled-service check above.
               locationManager.removeUpdates(this);
               callback.invoke("定位服务不可用, 请到设置页面开启");
           }
       }, null);


    }

    //判断GPS是否打开
    public boolean getProviderEnable(){
        boolean enabled = false;
        String message = "";

        // API 28 and up ask the GPS provider directly; 19 to 27 read the location mode, where 0 is
        // off and any other mode counts as enabled; older versions treat any non-empty
        // allowed-provider list as enabled.
        if(Build.VERSION.SDK_INT >= 28 ){
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
             message = "line 63 version >= P, isProviderEnabled = " + enabled;
        } else {
            if(Build.VERSION.SDK_INT >= 19 ){
                int locationMode = 0;
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    message = "line 69 bersion >= KITKAT, getInt = " + locationMode;
                    if(locationMode != 0){
                        enabled = true;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // A missing setting leaves enabled false.
                    e.printStackTrace();
                    message = "line 73 " + e.getMessage();
                }
            } else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                message = "line 78 bersion < KITKAT, getString = " + locationProviders;
                enabled = !locationProviders.isEmpty();
            }
        }

        Log.i("GPSUtilModule", message);
        return enabled;
    }

    public void initManager(Context context){
       locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        //获取GPS定位是否可用
       isGpsEnabled = locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
       if (!isGpsEnabled) Log.i("GPSUtilModule", "line 55 定位服务不可用");
    }

}
