/*
 * Stand-in for the ads SDK's ad request (com.google.android.gms.ads.AdRequest): the ad service is
 * not rebuilt here. It carries nothing to any server.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
