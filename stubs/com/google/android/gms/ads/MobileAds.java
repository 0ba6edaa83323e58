// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: only the members
// this app calls. Nothing reaches an ad server. Every load answers on the main thread the way
// the SDK answers offline, through the failure callback with a LoadAdError that says why, and
// nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
