// Stand-in for the Google Mobile Ads SDK (see MobileAds.java): a banner view that never gets an
// ad. Each loadAd answers through the listener's onAdFailedToLoad on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        LoadAdError.answer(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.noServer());
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
