// Stand-in for the ad library's full-screen ad (the ad service is not rebuilt): it never loads,
// so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing when called, unlike the library's ad.
     */
    public void show() {
    }
}
