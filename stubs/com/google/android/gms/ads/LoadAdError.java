// Stand-in for the Google Mobile Ads SDK (see MobileAds.java): why a load failed.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    /** The SDK's code for a request that could not reach the ad server. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The answer every load gets here: no ad server can be reached from this build. */
    public static LoadAdError noServer() {
        return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No ad server in this build: ads are a stand-in");
    }

    /** Runs the answer on the main thread, after the caller's own call has returned. */
    public static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
