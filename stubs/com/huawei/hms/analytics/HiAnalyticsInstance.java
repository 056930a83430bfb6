// Stand-in for Huawei's HiAnalytics SDK, which no reachable registry serves. It keeps what it is
// told and writes each report to the Android log under the tag "HiAnalytics"; it uploads nothing.
package com.huawei.hms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps user profiles in memory and an install id in preferences; the session, policy, user-id and
 * page calls only log, whereas the real SDK acts on them.
 */
public class HiAnalyticsInstance {
    private static final String TAG = "HiAnalytics";
    private final SharedPreferences preferences;
    private final Map<String, String> userProfiles = new LinkedHashMap<>();

    HiAnalyticsInstance(Context context) {
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public void setMinActivitySessions(long milliseconds) {
        Log.i(TAG, "minActivitySessions " + milliseconds);
    }

    public void setSessionDuration(long milliseconds) {
        Log.i(TAG, "sessionDuration " + milliseconds);
    }

    public void setReportPolicies(Set<ReportPolicy> policies) {
        Log.i(TAG, "reportPolicies " + policies);
    }

    public void setUserId(String userId) {
        Log.i(TAG, "userId " + userId);
    }

    public void setUserProfile(String name, String value) {
        userProfiles.put(name, value);
        Log.i(TAG, "userProfile " + name + "=" + value);
    }

    public void pageStart(String pageName, String pageClassOverride) {
        Log.i(TAG, "pageStart " + pageName + " " + pageClassOverride);
    }

    public void pageEnd(String pageName) {
        Log.i(TAG, "pageEnd " + pageName);
    }

    public Map<String, String> getUserProfiles(boolean realTime) {
        return new LinkedHashMap<>(userProfiles);
    }

    /** The anonymous id of this install: made on first use, then kept. */
    public synchronized String getAAID() {
        // The real SDK's getAAID gives a Task completing with the id, not a String.
        String aaid = preferences.getString("aaid", null);
        if (aaid == null) {
            aaid = UUID.randomUUID().toString();
            preferences.edit().putString("aaid", aaid).apply();
        }
        return aaid;
    }

    public void onEvent(String eventId, Bundle params) {
        StringBuilder report = new StringBuilder("event ").append(eventId);
        for (String key : params.keySet()) {
            report.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, report.toString());
    }
}
