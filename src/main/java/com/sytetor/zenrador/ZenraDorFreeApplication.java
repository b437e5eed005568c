package com.sytetor.zenrador;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.zenrador.advertising.AdManager;
import com.sytetor.zenrador.billing.PurchaseStore;
import com.sytetor.zenrador.common.ZenraDorApplication;

import app.board2.BoardStore;
import app.core.AdNetwork;
import dictionary.WordDictionary;

/**
 * The application of the free build: one word dictionary (type from "dictionary_v5", loaded in
 * the background), one board store, the ad manager once consent allows, and the consent form.
 */
public class ZenraDorFreeApplication extends ZenraDorApplication {

    private WordDictionary mDictionary;
    private BoardStore mBoardManager;
    private AdManager mAdManager;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        String dictionaryType = PreferenceManager.getDefaultSharedPreferences(this).getString("dictionary_v5", "0");
        mDictionary = new WordDictionary(this);
        mDictionary.setDictionaryType(WordDictionary.DictionaryType.values()[Integer.parseInt(dictionaryType)]);
        mDictionary.loadInBackground();
        mBoardManager = new BoardStore(this);
    }

    @Override
    public AdNetwork getAppStoreVersion() {
        return AdNetwork.GOOGLE;
    }

    @Override
    public WordDictionary getDictionary() {
        return mDictionary;
    }

    public BoardStore getBoardManager() {
        return mBoardManager;
    }

    /**
     * Null until initializeAdManager runs.
     */
    public AdManager getAdManager() {
        return mAdManager;
    }

    /**
     * The manual's screen tracker, made on first use.
     */
    public Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
        }
        return mTracker;
    }

    public ConsentInformation getConsentInformation() {
        return UserMessagingPlatform.getConsentInformation(this);
    }

    public void showConsentOnStartup(FragmentActivity activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ZenraDorConsentDismissListener(this, activity));
    }

    public void initializeAdManager(Activity activity) {
        if (mAdManager == null) {
            mAdManager = new AdManager(activity);
            AppLovinSdk.initializeSdk(this, new AppLovinInitListener(this));
        } else {
            mAdManager.updateActivity(activity);
        }
    }

    public boolean hasAnalyticConsent() {
        return hasConsentFor(1, 8, 9);
    }

    public boolean hasPersonalAdConsent() {
        return hasConsentFor(1, 3, 4);
    }

    /**
     * Reads the IAB TCF values the consent form stores: where GDPR applies (without a stored
     * answer: where GdprManager finds it covered), every purpose (1-based) must be consented in
     * IABTCF_PurposeConsents.
     */
    private boolean hasConsentFor(int... purposes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getInt("IABTCF_gdprApplies", GdprManager.isCoveredUnderGdpr() ? 1 : 0) == 0) {
            return true;
        }
        String consents = prefs.getString("IABTCF_PurposeConsents", "");
        for (int purpose : purposes) {
            if ((consents.length() < purpose) || (consents.charAt(purpose - 1) != '1')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Once the ad SDK is ready, the first interstitial is loaded, unless the full version is owned.
     */
    public static void loadInterstitialIfAdFree(ZenraDorFreeApplication app, AppLovinSdkConfiguration configuration) {
        if ((app.mAdManager != null) && !PurchaseStore.isFullVersion(app)) {
            app.mAdManager.loadInterstitialAd();
        }
    }

    /**
     * After the consent form: store the consents it recorded, start ads, run the tasks waiting for
     * consent and let the main screen finish its start.
     */
    public static void handleConsentFormResult(ZenraDorFreeApplication app, FragmentActivity activity, FormError formError) {
        GdprManager.setConsentGiven(app.getString(R.string.permission_app_analytics), app.hasAnalyticConsent());
        GdprManager.setConsentGiven(app.getString(R.string.permission_personalized_advertising), app.hasPersonalAdConsent());
        app.initializeAdManager(activity);
        GdprManager.runQueuedTasks();
        if (activity instanceof ZenraDor) {
            ((ZenraDor) activity).onCMPFinished();
        }
    }
}
