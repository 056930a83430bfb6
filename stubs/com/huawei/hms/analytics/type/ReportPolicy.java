// Stand-in for Huawei's HiAnalytics SDK, which no reachable registry serves.
package com.huawei.hms.analytics.type;

/** When cached reports are sent; the threshold is seconds or an event count. */
public enum ReportPolicy {
    ON_APP_LAUNCH_POLICY,
    ON_MOVE_BACKGROUND_POLICY,
    ON_SCHEDULED_TIME_POLICY,
    ON_CACHE_THRESHOLD_POLICY;

    private long threshold;

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        return threshold == 0 ? name() : name() + " " + threshold;
    }
}
