// Stand-in for the Google Mobile Ads SDK (see MobileAds.java): a banner's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** Full width, and a height that the SDK picks from the screen; 50 dp here. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The anchored adaptive banner for this width: about 15% of the width, 50 dp at least and
     * 90 dp at most, the bounds that the SDK documents.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
    }
}
