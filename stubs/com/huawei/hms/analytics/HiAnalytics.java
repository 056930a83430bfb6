// Stand-in for Huawei's HiAnalytics SDK, which no reachable registry serves.
package com.huawei.hms.analytics;

import android.content.Context;

/** Hands out the one analytics instance of the process. */
public class HiAnalytics {
    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance(context.getApplicationContext());
        }
        return instance;
    }
}
