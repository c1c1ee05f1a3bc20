/*
 * Stand-in for the ads SDK's full-screen ad (com.google.android.gms.ads.InterstitialAd): the ad
 * service is not rebuilt here. loadAd makes it loaded at once; show() shows nothing, uses up the
 * loaded ad and tells the listener that the ad was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
