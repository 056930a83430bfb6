/*
 * Forwards JS calls to the HMS analytics SDK through one static HiAnalyticsInstance shared by
 * every module instance and by the static initHMSModule, which the application calls at startup to
 * set session timings. The constructor replaces that instance and applies the default report
 * policies. The other methods pass settings, user data, page tracking and events straight to the
 * instance; events arrive as a JSON parameter list that is turned into a Bundle, and the two query
 * methods answer through JS callbacks with a 200 status.
 */
package com.dortetor.njsdata.huawei;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMSModule extends ReactContextBaseJavaModule {
    private static final String TAG = HMSModule.class.getSimpleName();
    /**
     * Static, so whichever module constructor or initHMSModule call ran last decides the instance
     * that all methods use.
     */
    private static HiAnalyticsInstance instance;
    private static ReactApplicationContext context;

    public HMSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        instance = HiAnalytics.getInstance(context);
        // Default: report on launch and on moving to background, interval 60 and count threshold
        // 30.
        setReportPolicies("true,true,60,30");
    }



    @Override
    public String getName() {
        return "HMSModule";
    }

    // 用户配置最短会话间隔,单位:毫秒
    @ReactMethod
    public void setMinActivitySessions(long ms) {
        instance.setMinActivitySessions(ms);
    }

    /**
     * Expects "launch,background,interval,count", e.g. "true,false,60,30". Missing fields count
     * as empty. An empty string leaves the policies unchanged.
     */
    @ReactMethod
    public void setReportPolicies(String report ){

        if(!report.isEmpty()){
            // Appending ",,," and splitting with limit -1 keeps trailing empty fields, so there
            // are always at least four entries; "true" alone becomes ["true","","","",...].
            String[] reportFields = (report + ",,,").split(",", -1);

            Set<ReportPolicy> reportList = new HashSet<ReportPolicy>();

            if(reportFields[0].equals("true")){    // App启动时立即上报
                reportList.add(ReportPolicy.ON_APP_LAUNCH_POLICY);
            }
            if(reportFields[1].equals("true")){    // App进入后台时立即上报
                reportList.add(ReportPolicy.ON_MOVE_BACKGROUND_POLICY);
            }
            // Scheduled reporting is added only when the interval field is present; a non-numeric
            // value falls back to 600 (10 * 60).
            if(!reportFields[2].isEmpty()){        // 按照固定时间间隔进行上报
                ReportPolicy onScheduledTimePolicy = ReportPolicy.ON_SCHEDULED_TIME_POLICY;

                try {
                    onScheduledTimePolicy.setThreshold( Integer.parseInt(reportFields[2]) ); //设置定时上报的时间间隔
                }catch (Exception e){
                    onScheduledTimePolicy.setThreshold( 10 * 60 );
                }
                reportList.add(onScheduledTimePolicy);
            }
            {    // 数据累计量一定程度进行上报
                // The cache-threshold policy is always added; an empty or non-numeric count falls
                // back to 30, so "true" alone yields launch reporting plus a count of 30.
                ReportPolicy onEventCountPolicy = ReportPolicy.ON_CACHE_THRESHOLD_POLICY;
                try{
                    onEventCountPolicy.setThreshold( Integer.parseInt(reportFields[3]) );
                }catch (Exception e){
                    onEventCountPolicy.setThreshold( 30 );
                }
                reportList.add(onEventCountPolicy);
            }

            // The built set is handed over whole, so a policy left out here is not in the set the
            // instance receives.
            instance.setReportPolicies(reportList);
        }
    }

    // 用户配置启动会话的延迟时长，单位:毫秒
    @ReactMethod
    public void setSessionDuration(long ms) {
        instance.setSessionDuration(ms);
    }

    // 设置用户身份
    @ReactMethod
    public void setUserId(String userId) {
        instance.setUserId(userId);
    }

    // 设置用户属性
    @ReactMethod
    public void setUserProfile(String key, String value) {
        instance.setUserProfile(key, value);
    }

    // 监测activity启动页面。
    @ReactMethod
    public void pageStart(String activity, String page) {
        instance.pageStart(activity, page);
    }

    //监测activity结束页面。
    @ReactMethod
    public void pageEnd(String page) {
        instance.pageEnd(page);
    }

    //获取用户属性，realTime为true时获取实时属性
    @ReactMethod
    public void getUserProfiles(boolean realTime, final Callback callback) {

        instance.getUserProfiles(realTime);

        // The callback gets SUCCESS and the fixed label "userProfiles".
        callback.invoke(SUCCESS, "userProfiles");
    }

    //获取帐号的aaid
    @ReactMethod
    public void getAAID(final Callback callback) {
        callback.invoke(SUCCESS, instance.getAAID());
    }

    /**
     * Status code sent as the first callback argument by getUserProfiles and getAAID.
     */
    private final int SUCCESS = 200;

    // 事件统计
    @ReactMethod
    public void sendHMSEvent(String eventType, String haParams) {
        // haParams is a JSON array of {type, key, value}. For example,
        // [{"type":"int","key":"n","value":3}] puts int n = 3. float and double are both stored as
        // double, and unknown types are skipped. One malformed entry aborts the whole event, so
        // nothing is sent.
        try {
            Bundle bundle = new Bundle();
            // Text that is not a JSON array throws here and is caught below, so no event is sent.
            JSONArray list = new JSONArray( haParams );

            for (int i = 0; i < list.length(); i++) {
                JSONObject param = list.getJSONObject(i);
                String type = param.getString("type");
                String key = param.getString("key");
                if(type.equals("string")){
                    bundle.putString(key, param.getString("value") );
                } else if(type.equals("int")){
                    bundle.putInt(key, param.getInt("value") );
                } else if(type.equals("long")){
                    bundle.putLong(key, param.getLong("value") );
                } else if( type.equals("float") || type.equals("double") ){
                    bundle.putDouble(key, param.getDouble("value") );
                } else if(type.equals("boolean")){
                    bundle.putBoolean(key, param.getBoolean("value") );
                }
            }
            // Reached only after every entry parsed; an empty array sends the event with an empty
            // bundle.
            instance.onEvent(eventType, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 初始化
    public static void initHMSModule(Context context) {
        // Keeps an instance a module constructor may already have set, then applies a 60,000 ms
        // (one minute) minimum session interval and a 1,800,000 ms (30 minute) session duration.
        if (instance == null) {

            instance = HiAnalytics.getInstance(context);

        }
        // 设置最小会话间隔
        instance.setMinActivitySessions(60000L);
        // 设置会话超时时间。
        instance.setSessionDuration(1800000L);
    }
}
