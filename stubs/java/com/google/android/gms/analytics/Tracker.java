// Stand-in for the analytics library's tracker (the analytics service is not rebuilt).
package com.google.android.gms.analytics;

public final class Tracker {

    Tracker() {
    }

    /**
     * Empty: no setting takes effect.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
