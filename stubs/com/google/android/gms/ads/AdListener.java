// Stand-in for the Google Mobile Ads SDK (see MobileAds.java): a banner's callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
