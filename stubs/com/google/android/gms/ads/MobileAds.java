package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (ads SDK, not served): it serves no ads, so the configuration goes nowhere. */
public final class MobileAds {

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
