/*
 * Stand-in for Google Mobile Ads (play-services-ads <= 19, legacy interstitial API), which needs Play
 * services and the network: an interstitial that loads nothing and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Lacks the SDK's isLoaded and setAdListener, so callers get no load events.
 */
public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
