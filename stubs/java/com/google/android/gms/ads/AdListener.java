/*
 * Stand-in for the ads SDK's listener (com.google.android.gms.ads.AdListener): the ad service is
 * not rebuilt here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
