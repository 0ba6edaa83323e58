package jp.pririrex.shakocho

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAdCallback(
    private val activity: MainActivity
) : FullScreenContentCallback() {
    /**
     * Both the dismissed and the failed paths drop the ad reference; only dismissal starts loading
     * a replacement.
     */
    override fun onAdDismissedFullScreenContent() {
        activity.mInterstitialAd = null
        // Load a new one:
        activity.loadInterstitialAd()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Called when ad fails to show.
        activity.mInterstitialAd = null
    }

    override fun onAdShowedFullScreenContent() {
        // Called when ad is shown.
    }
}
