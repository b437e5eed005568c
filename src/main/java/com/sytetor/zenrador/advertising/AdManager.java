/*
 * Manages AppLovin MAX ads for one activity: a banner view that switches between an adaptive
 * banner and a 300x250 rectangle, and one interstitial that is reloaded after each close or
 * display failure. Whether to show the interstitial depends on two triggers: a timer that compares
 * the last-ad timestamp in AppPrefs with a remote-config gap, and a per-board-style solve counter
 * that is checked against a remote-config cutoff. Failed loads retry with growing delays, and
 * loadInterstitialAd resets that back-off whenever it builds a new ad. Ads built later, preference
 * access and analytics all use whatever activity updateActivity last set.
 */
package com.sytetor.zenrador.advertising;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.BoardStyle;
import com.sytetor.zenrador.common.RemoteConfigManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.core.AnalyticsLogger;

public class AdManager {

    /**
     * The current activity, used to build ads, reach preferences and log analytics; updateActivity
     * replaces it.
     */
    private Activity mActivity;
    private MaxInterstitialAd mInterstitial;
    private MaxAdView mBannerAd;
    /**
     * Records which size the current banner was built with, so recreateBannerAd can tell when the
     * screen now needs the other size.
     */
    private boolean mUsingRectangleAd = false;
    /**
     * Counts consecutive load failures of the current interstitial and drives the retry delay; it
     * is reset on a successful load and on every fresh load.
     */
    private int mInterstitialRetryAttempt = 0;
    public static final String APPLOVIN_SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";
    public static final String INTERSTITIAL_MEDIATION_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String BANNER_MEDIATION_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String RECTANGLE_MEDIATION_ID = "YOUR_RECTANGLE_AD_UNIT_ID";
    /**
     * Cleared by showFullScreenAd(Activity) each time it shows an ad; being protected, it is
     * visible to subclasses.
     */
    protected boolean interstitialAdFailedToShow = false;
    /**
     * Device IDs that the constructor registers with Google Mobile Ads as test devices.
     */
    private String[] mTestDevices = {
            "DD1394C801E435C46A9A892DDA1C708C",
            "F0CC9F16E2E81C8D95234C0FB3E23970",
            "4866B4E03B923F1A5D0B287950B53CA8",
            "CFA6956A152DB298F810D50F75D10036",
            "855878E234AFD46C02A728F9B4AB4EF1",
            "281C16619A51C571114540D2EFA7CB91",
            "4A7895972CC4DD1EF4767F94D1CAD1EE",
            "FB3DC93DCAE8445AAA5CBDB716B0BE4B",
            "C0D215A9FA273943F1680F5E23C63D81",
            "3A7AB4B7D366C3024D70C2EEFDA2D81E",
            "EBA76448431E189695DAAC037D027408",
            "5DE5BC2BDC39E73D94FF9146131357A1",
            "36AD6EE4087DB7A05489195806DA1867",
            "0989C933DC60E01BFA879C46D0A5D6FF",
            "0E8AA89C46F69DA052C6DDAA5999487A",
            "1122D945F653B4C4B61CE88951536649",
            "45B8C44EAE429C05B596F611BFB02444",
            "48F895A8094D93EE29D5B281E898B4B1",
            "3FE1BD1E0E739F677C9058C75EA8A0B0",
            "410085F8A2883EF14152118AA67C92FB",
    };
    /**
     * Handles interstitial events: it logs each one and schedules the next load after a close, a
     * display failure or a failed load.
     */
    private MaxAdListener interstitialMaxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            // A successful load ends the failure streak, so the next failure backs off from 2
            // seconds again.
            mInterstitialRetryAttempt = 0;
            AnalyticsLogger.logAnalyticsEvent(mActivity, "ads", "max_interstitial_ad_fetched", "");
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            AnalyticsLogger.logAnalyticsEvent(mActivity, "ads", "max_interstitial_ad_failed_to_display", "");
            // A failed display leaves no usable ad, so a new one is loaded right away.
            loadInterstitialAd();
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            AnalyticsLogger.logAnalyticsEvent(mActivity, "ads", "max_interstitial_ad_closed", "");
            // Replaces the ad that was just shown, so the next show finds one loading or ready.
            loadInterstitialAd();
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            AnalyticsLogger.logAnalyticsEvent(mActivity, "ads", "max_fetching_interstitial_ad_failed", "");
            // Interstitial ad failed to load
            // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

            mInterstitialRetryAttempt++;
            // The delay is 2^min(6, attempts) seconds: 2 s after the first failure, 8 s after the
            // third, 64 s after the sixth and every later one.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mInterstitialRetryAttempt)));

            // Reloads the same ad object rather than calling loadInterstitialAd, which would reset
            // the attempt count and lose the back-off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitial.loadAd();
                }
            }, delayMillis);
        }
    };


    public AdManager(Activity activity) {
        mActivity = activity;

        // Sets request options for the whole Google Mobile Ads process, marking the listed devices
        // as test devices for every later request.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(mTestDevices)).build());
    }

    private void createBannerAd() {
        // The size is fixed when the view is built; later changes of orientation or screen are
        // caught by recreateBannerAd.
        mUsingRectangleAd = useRectangleBannerAd();

        mBannerAd = new MaxAdView(mUsingRectangleAd
                ? RECTANGLE_MEDIATION_ID
                : BANNER_MEDIATION_ID, mActivity);
        mBannerAd.setBackgroundColor(Color.TRANSPARENT);

        if (mUsingRectangleAd) {
            // The rectangle is sized in dp and converted to pixels; for example, 300x250 dp at
            // density 2 becomes 600x500 px.
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            int width = useRectangleBannerAd() ? (int) (getBannerAdWidth() * metrics.density) : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = (int) (getBannerAdHeight() * metrics.density);
            mBannerAd.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        } else {
            // The adaptive banner spans the full width, and its height comes from MAX's adaptive
            // size for this activity, converted from dp to pixels.
            MaxAdFormat adFormat = MaxAdFormat.BANNER;
            int heightDp = adFormat.getAdaptiveSize(mActivity).getHeight();

            int heightPx = AppLovinSdkUtils.dpToPx(mActivity, heightDp);
            mBannerAd.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, heightPx));

            // Asks MAX for an adaptive banner and passes a width of 400 as a local extra
            // parameter.
            mBannerAd.setExtraParameter("adaptive_banner", "true");
            mBannerAd.setLocalExtraParameter("adaptive_banner_width",
                    400);
        }
   }

   /**
    * Setting the field to null makes the next getBannerAd or loadBannerAd build a new view.
    */
   public void destroy() {
       if (mBannerAd != null) {
           mBannerAd.destroy();
       }
       mBannerAd = null;
   }

   /**
    * Fixed heights: 250 for the rectangle and 50 otherwise. Unlike getBannerAdHeight, it does not
    * need a banner to exist.
    */
   public int getAmazonBannerAdHeight() {
        if (useRectangleBannerAd()) {
            return 250;
        } else {
            return 50;
        }
   }

    /**
     * Widths that pair with getAmazonBannerAdHeight: 300 for the rectangle and 320 otherwise.
     */
    private int getAmazonBannerAdWidth() {
        if (useRectangleBannerAd()) {
            return 300;
        } else {
            return 320;
        }
    }

    /**
     * Builds or rebuilds the view first when recreateBannerAd asks for it, so the view exists from
     * the first call on.
     */
    public MaxAdView getBannerAd() {
        if (recreateBannerAd()) {
            createBannerAd();
        }

        return mBannerAd;
    }

    /**
     * The non-rectangle height is read from the existing banner's format, so a banner must already
     * have been created, for example by getBannerAd.
     */
    public int getBannerAdHeight() {
        if (useRectangleBannerAd()) {
            return 250;
        } else {
            return mBannerAd.getAdFormat().getAdaptiveSize(mActivity).getHeight();
        }
    }

    private int getBannerAdWidth() {
        if (useRectangleBannerAd()) {
            return 300;
        } else {
            MaxAdFormat adFormat = MaxAdFormat.BANNER;
            return adFormat.getAdaptiveSize(mActivity).getWidth();
        }
    }

    /**
     * True only when an interstitial exists and MAX reports it loaded and ready to show.
     */
    public boolean hasInterstitialAd() {
        return mInterstitial != null && mInterstitial.isReady();
    }

    private static int getShortestWidth(Activity activity) {
        // Shortest screen side in dp
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // Pixel sizes are divided by density and truncated; for example, 1440x2560 px at density 2
        // gives 720x1280 dp and returns 720.
        int widthDp = (int) (widthPixels / displayMetrics.density);
        int heightDp = (int) (heightPixels / displayMetrics.density);

        return Math.min(widthDp, heightDp);
    }

    /**
     * Returns true when no banner exists, when a rectangle is now wanted but a banner was built,
     * or when a rectangle was built but is no longer wanted and the shortest side is at least 720
     * dp. Otherwise the current view is kept.
     */
    private boolean recreateBannerAd() {
        int minWidth = getShortestWidth(mActivity);

        if (mBannerAd == null) {
            return true;
        } else if (useRectangleBannerAd() && !mUsingRectangleAd) {
            // We need to recreate because we need a new ad size.
            return true;
        } else if (!useRectangleBannerAd() && mUsingRectangleAd) {
            if (minWidth >= 720) {
                return true;
            }
        }

        return false;
    }

    private boolean useRectangleBannerAd() {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        // A rectangle is used only in landscape on screens whose shortest side is at least 720 dp;
        // for example, 720x1280 dp qualifies and 600x1024 dp does not.
        return getShortestWidth(mActivity) >= 720 && orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void loadBannerAd() {

        // Makes sure a banner of the right size exists before requesting an ad into it.
        if (recreateBannerAd()) {
            createBannerAd();
        }

        mBannerAd.loadAd();
    }

    /**
     * Each call destroys any previous interstitial, even a loaded one, then starts a new load with
     * the retry count reset.
     */
    public void loadInterstitialAd() {
        mInterstitialRetryAttempt = 0;
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        mInterstitial = new MaxInterstitialAd(INTERSTITIAL_MEDIATION_ID, mActivity);
        mInterstitial.setListener(interstitialMaxAdListener);
        mInterstitial.loadAd();
    }

    /**
     * Counts this solve and shows the interstitial when either trigger fires. The timer fires when
     * timer_based_ads is on and the seconds since the last shown ad reach time_between_ads; the
     * counter fires when the incremented count for this style reaches its cutoff.
     */
    public void showFullScreenAd(MaxAdView adArea, BoardStyle style) {

        long timeBetweenAds = RemoteConfigManager.getLongConfig("time_between_ads");
        long lastAdTime = AppPrefs.getTimeSinceLastAd(mActivity);
        long currTime = System.currentTimeMillis()/1000;
        // All times are in epoch seconds; for example, a last ad at 1000, a current time of 1300
        // and a gap of 300 make the timer due.
        boolean timeToShowTimerBasedAd = (currTime - lastAdTime) >= timeBetweenAds &&
                RemoteConfigManager.getBooleanConfig("timer_based_ads");

        int dbCutoff = RemoteConfigManager.getIntConfig(
                style == BoardStyle.CLASSIC ? "solves_classic" : "solves_board");
        int currCount = AppPrefs.getAdsCounter(mActivity, style);
        // Example with a cutoff of 3: a stored 1 becomes 2, stays below 3 and is saved. On the
        // next call the count reaches 3 and is not saved, so it stays due until a shown ad resets
        // it.
        boolean timeToShowCountingAd = ++currCount >= dbCutoff;
        if (!timeToShowCountingAd) {
            AppPrefs.setAdsCounter(mActivity, currCount, style);
        }

        boolean shouldShowAd = timeToShowTimerBasedAd || timeToShowCountingAd;

        if (!shouldShowAd) {
            return;
        }

        // Without an interstitial there is nothing to show, so this only starts a load; both
        // triggers are still due on the next call.
        if (mInterstitial == null) {
            loadInterstitialAd();
        } else {
            // When an ad area is given, a fresh banner is also requested alongside the
            // interstitial.
            if (adArea != null) {
                loadBannerAd();
            }
            showFullScreenAd(mActivity, style, currTime);
        }
    }

    public void updateActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the ad whenever one is ready, without checking the timer or the counter, and resets
     * counter_level; when no ad is ready, it starts a new load instead.
     */
    public void showFullScreenAd(Activity activity) {
        if (mInterstitial != null && mInterstitial.isReady()) {
            interstitialAdFailedToShow = false;
            mInterstitial.showAd();
            AppPrefs.setCounterLevel(mActivity, 0);
        } else {
            loadInterstitialAd();
        }
    }

    public void showFullScreenAd(Activity activity, BoardStyle style, long currTime) {
       if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.showAd();
            // Only a shown ad resets this style's solve count to 0 and stores currTime as the last
            // ad time, which restarts both triggers. When no ad is ready, a new load starts and
            // neither trigger is reset.
            AppPrefs.setAdsCounter(activity, 0, style);
            AppPrefs.setTimeSinceLastAd(activity, currTime);
        } else {
            loadInterstitialAd();
        }
    }
}
