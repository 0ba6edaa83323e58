// Stand-in for the Google Mobile Ads SDK (see ../MobileAds.java): an interstitial load's answer.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    static void fail(InterstitialAdLoadCallback callback) {
        LoadAdError.answer(() -> callback.onAdFailedToLoad(LoadAdError.noServer()));
    }
}
