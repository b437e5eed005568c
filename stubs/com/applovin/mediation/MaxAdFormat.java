package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

/** Stand-in for AppLovin MAX's ad format (ads SDK, not served): the adaptive banner spans the screen width. */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    /** Size in dp: the screen width, 50 high (90 from 728 dp wide). */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(width, width >= 728 ? 90 : 50);
    }
}
