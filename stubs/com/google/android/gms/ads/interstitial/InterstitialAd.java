// Stand-in for the Google Mobile Ads SDK (see ../MobileAds.java): an interstitial load answers
// through the callback's onAdFailedToLoad on the main thread, so no interstitial ever exists.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        InterstitialAdLoadCallback.fail(callback);
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
