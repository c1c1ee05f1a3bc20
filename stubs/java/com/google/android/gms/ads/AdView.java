/*
 * Stand-in for the ads SDK's banner (com.google.android.gms.ads.AdView): the ad service is not
 * rebuilt here. A plain View, so layouts can hold it; it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
