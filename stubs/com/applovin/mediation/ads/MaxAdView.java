/*
 * loadAd only makes the label visible and requests nothing, unlike AppLovin's view, which fetches
 * an ad from its servers.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;

/** Stand-in for AppLovin MAX's banner view (ads SDK, not served): a plain view labelled "Ad", shown once loaded. */
public class MaxAdView extends FrameLayout {

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        setVisibility(VISIBLE);
    }

    public void destroy() {
        removeAllViews();
    }

    public MaxAdFormat getAdFormat() {
        return MaxAdFormat.BANNER;
    }
}
