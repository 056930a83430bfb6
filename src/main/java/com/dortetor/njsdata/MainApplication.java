/*
 * Sets up the app process before any React Native screen runs: onCreate installs a custom OkHttp
 * factory, loads native libraries, hooks push and activity tracking, then starts crash reporting,
 * the TBS X5 web core and HMS analytics in that order. The embedded ReactNativeHost supplies the
 * JS entry module and the package list, adding the analytics, web view and GPS packages to the
 * autolinked ones. An activity lifecycle listener keeps currentActivity pointing at the last
 * resumed activity for code that needs one.
 */
package com.dortetor.njsdata;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jiguang.plugins.push.JPushModule;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.dortetor.njsdata.network.NetworkClientFactory;
import com.dortetor.njsdata.gpsUtil.GPSUtilPackage;
import com.dortetor.njsdata.huawei.HMSModule;
import com.dortetor.njsdata.huawei.HMSPackage;
import com.dortetor.njsdata.webview.WebViewReactPackage;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application implements ReactApplication {
  private static final String TAG = MainApplication.class.getName();
  /**
   * Set on each resume, so it is null until the first activity resumes; held weakly so a destroyed
   * activity can still be collected, which means get() may return null.
   */
  public static WeakReference<Activity> currentActivity;
  public static View overlayView = null;


  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {

        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support is off, so the JS bundle packaged with the app is used rather than a
          // development server.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Starts from the autolinked packages and appends the three local ones, each of which
          // registers its native module when the React context is built.
          List<ReactPackage> list = new PackageList(this).getPackages();
          list.add(new HMSPackage());
          list.add(new WebViewReactPackage());
          list.add(new GPSUtilPackage());
          return list;
        }

        @Override
        protected String getJSMainModuleName() {
          // Name of the JS entry module the bundle is built from.
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      Log.d(TAG, "onActivityCreated.");
    }

    @Override
    public void onActivityStarted(Activity activity) {
      Log.d(TAG, "onActivityStarted.");
    }

    @Override
    public void onActivityResumed(Activity activity) {
      Log.d(TAG, "onActivityResumed.");

      // Only resume updates the reference; pause, stop and destroy leave it, so it can still name
      // an activity that is no longer in front.
      currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      Log.d(TAG, "onActivityPaused.");
    }

    @Override
    public void onActivityStopped(Activity activity) {
      Log.d(TAG, "onActivityStopped.");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      Log.d(TAG, "onActivityDestroyed.");
    }
  };

  public void initCrashReport() {
    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
    // 增加了崩溃时的自定义回调
    strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

      @Override
      public Map<String, String> onCrashHandleStart(int crashType,
                                                    String errorType, String errorMessage, String errorStack) {
        // The returned entries are attached to the crash report, and the x5crashInfo entry carries
        // crash details gathered by the TBS web view.
        LinkedHashMap<String, String> map = new LinkedHashMap();
        // 获取TBS的crash信息并增加到crash堆栈中
        String extraMessage = WebView.getCrashExtraMessage(getApplicationContext());
        map.put("x5crashInfo", extraMessage);
        // 返回的map将被增加到crash堆栈中
        return map;
      }

      @Override
      public byte[] onCrashHandleStart2GetExtraDatas(int crashType,
                                                     String errorType, String errorMessage, String errorStack) {
        try {
          // Fixed payload attached as extra crash data; if encoding fails, null is returned and no
          // extra data is added.
          return "Extra data.".getBytes("UTF-8");
        } catch (Exception e) {
          return null;
        }
      }
    });
    //参数 appId, debug模式
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
  }

  public void initTbsCore() {

    // Loader options for the X5 core; they must be passed to initTbsSettings before
    // initX5Environment starts the core at the end of this method.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("use_private_classloader", true);
    map.put("use_speedy_classloader", true);
    map.put("use_dexloader_service", true);

    QbSdk.initTbsSettings(map);
    //非wifi情况下，主动下载x5内核
    QbSdk.setDownloadWithoutWifi(true);

    //TBS内核下载回调
    QbSdk.setTbsListener(new TbsListener() {
      /**
       * 下载进度监听
       */
      @Override
      public void onDownloadProgress(int progress) {
        // The listener callbacks only log download and install progress; nothing else waits on
        // them.
        Log.d("= = = TBS core = = =", "onDownloadProgress -->下载X5内核进度：" + progress);
      }

      /**
       * 下载完成回调
       */
      @Override
      public void onDownloadFinish(int i) {
        Log.d("= = = TBS core = = =", "onDownloadFinish -->下载X5内核完成：" + i);
      }

      /**
       * 安装完成回调
       */
      @Override
      public void onInstallFinish(int i) {
        Log.d("= = = TBS core = = =", "onInstallFinish -->安装X5内核进度：" + i);
      }
    });

    /* 此过程包括X5预初始化和X5内核的异步加载，第二个参数为预加载结束的回调*/
    //x5内核初始化接口
    QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
      @Override
      public void onCoreInitFinished() {
        Log.i("= = = TBS core = = =", "onCoreInitFinished");
      }
      @Override
      public void onViewInitFinished(boolean isX5Core) {
        // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败
        Log.e("= = = TBS core = = =", "onViewInitFinished: " + isX5Core);
      }
    });

  }

  @Override
  public void onCreate() {

    // Installed first so that every OkHttp client React Native builds afterwards comes from
    // NetworkClientFactory.
    OkHttpClientProvider.setOkHttpClientFactory( new NetworkClientFactory());

    super.onCreate();

    // Native libraries must be loadable before React Native starts; false means no native
    // exopackage is used.
    SoLoader.init(this, /* native exopackage */ false);

    //极光推送
    JPushModule.registerActivityLifecycle(this);

    // Registered during startup so currentActivity is already tracked when the first activity
    // resumes.
    registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

    initCrashReport();

    initTbsCore();

    // Creates the shared analytics instance if no HMSModule has made one yet and applies its
    // session timings.
    HMSModule.initHMSModule(this);

  }
}
