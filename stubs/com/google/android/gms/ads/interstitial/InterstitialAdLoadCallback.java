// Stand-in for the Google Mobile Ads SDK (see ../MobileAds.java): an interstitial load's answer.
package com.google.android.gms.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    static void fail(InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "No ad server in this build: ads are a stand-in")));
    }
}
