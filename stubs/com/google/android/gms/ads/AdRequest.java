// Stand-in for the Google Mobile Ads SDK (see MobileAds.java): a request carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
