package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/** Stand-in for AppLovin MAX's interstitial (ads SDK, not served): it loads at once and is hidden as soon as shown. */
public class MaxInterstitialAd implements MaxAd {
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        if (listener != null) {
            listener.onAdDisplayed(this);
            listener.onAdHidden(this);
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
