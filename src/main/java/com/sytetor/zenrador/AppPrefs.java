/*
 * Static helpers that read and write the app's persistent flags, counters and timestamps in two
 * SharedPreferences stores: the private file named word_breaker_prefs and the default preferences.
 * Each key here is used in only one store, so a getter and its setter must open the same one, or a
 * written value is never read back. Every setter saves through apply(), which updates the
 * in-memory value at once and writes to disk in the background. Getters supply a default for keys
 * never written, so first-run behavior comes from those defaults.
 */
package com.sytetor.zenrador;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class AppPrefs {

    public static boolean isAnalyticsEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        // Analytics counts as enabled until false is stored under this key.
        return prefs.getBoolean("analytics_enabled", true);
    }

    public static boolean isAppRated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("app_rated", false);
    }

    public static boolean isAskedForNotifications(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("asked_for_notifications", false);
    }

    public static int getRateCounter(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts at 10 until setRateCounter stores a value.
        return prefs.getInt("rate_counter", 10);
    }

    /**
     * CLASSIC boards keep their own solve count, and every other BoardStyle shares the
     * board_solver key; both start at 0.
     */
    public static int getAdsCounter(Context context, BoardStyle style) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        if (style == BoardStyle.CLASSIC) {
            return prefs.getInt("word_finder_ads_key", 0);
        } else {
            return prefs.getInt("board_solver_ads_key", 0);
        }
    }

    public static boolean isShowEula(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        // True until setShowEula stores false.
        return prefs.getBoolean("show_eula", true);
    }

    public static boolean isShowEvolvedJpegDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("show_evolved_jpeg_dialog", true);
    }

    public static String getConsentString(Context context) {
        // Reads the IAB TCF consent string, which that standard keeps in the default preferences;
        // returns an empty string when the key is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString("IABTCF_TCString", "");
    }

    /**
     * The stored value is in epoch seconds. When nothing is stored, the default is the current
     * time, so elapsed time since the last ad reads as zero rather than as a huge gap; for
     * example, a first check at 5000 gives 5000 - 5000 = 0.
     */
    public static long getTimeSinceLastAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        return prefs.getLong("time_since_last_ad_key", System.currentTimeMillis() / 1000);
    }

    public static boolean isUseCustomKeyboard(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("use_custom_keyboard", true);
    }

    /**
     * True when the user has turned server OCR down (default shared preferences).
     */
    public static boolean isServerAgreementDisabled(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_server_OCR", true);
    }

    public static boolean isWwfCheck(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("wwf_check", false);
    }

    public static void setAppRated(Context context, boolean appRated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_rated", appRated);
        editor.apply();
    }

    public static void setAskedForNotifications(Context context, boolean askedForNotifications) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("asked_for_notifications", askedForNotifications);
        editor.apply();
    }

    public static void setRateCounter(Context context, int count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_counter", count);
        editor.apply();
    }

    public static void setCounterLevel(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("counter_level", count);
        editor.apply();
    }

    /**
     * Must split CLASSIC from other styles the same way getAdsCounter does, or counts land under a
     * key that is never read back.
     */
    public static void setAdsCounter(Context context, int count, BoardStyle style) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (style == BoardStyle.CLASSIC) {
            editor.putInt("word_finder_ads_key", count);
        } else {
            editor.putInt("board_solver_ads_key", count);
        }
        editor.apply();
    }

    public static void setShowEula(Context context, boolean showEula) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_eula", showEula);
        editor.apply();
    }

    public static void setShowEvolvedJpegDialog(Context context, boolean show) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_evolved_jpeg_dialog", show);
        editor.apply();
    }

    /**
     * Expects epoch seconds, matching the default in getTimeSinceLastAd and the comparison in
     * AdManager.showFullScreenAd.
     */
    public static void setTimeSinceLastAd(Context context, long currTime) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time_since_last_ad_key", currTime);
        editor.apply();
    }

    public static void setUseCustomKeyboard(Context context, boolean use) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_custom_keyboard", use);
        editor.apply();
    }

    public static void setWwfCheck(Context context, boolean wwfCheck) {
        SharedPreferences prefs = context.getSharedPreferences("word_breaker_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("wwf_check", wwfCheck);
        editor.apply();
    }
}
