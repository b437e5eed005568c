/*
 * Reads and writes app settings in the default SharedPreferences file, with one static getter and
 * setter per key and a hard-coded fallback when a key is missing. Setters use apply(), so the
 * value is visible to the next read at once while the disk write happens asynchronously. The nag,
 * gallery width and theme keys are inline literals rather than constants, so renaming one means
 * finding every literal use.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class AppPreferences {
    private static final String PREF_EMBEDDED_DICTIONARY_VERSION = "current_embedded_dictionary_version";
    private static final String PREF_INSTALLED_DICTIONARY_VERSION = "currently_installed_dictionary_version";
    private static final String PREF_DEVELOPER_MODE = "developer_mode";
    private static final String PREF_RESET = "reset";
    private static final String PREF_DICTIONARY_LAST_CHECKED_TIME = "time_server_dictionary_last_checked";

    private static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getEmbeddedDictionaryVersion(Context context) {
        // Both dictionary versions fall back to 3, so before either is stored the embedded and
        // installed versions read as equal.
        return getDefaultPreferences(context).getInt(PREF_EMBEDDED_DICTIONARY_VERSION, 3);
    }

    public static int getInstalledDictionaryVersion(Context context) {
        return getDefaultPreferences(context).getInt(PREF_INSTALLED_DICTIONARY_VERSION, 3);
    }

    public static boolean isDeveloperMode(Context context) {
        return getDefaultPreferences(context).getBoolean(PREF_DEVELOPER_MODE, false);
    }

    public static boolean isReset(Context context) {
        // Falls back to true, so a fresh install reads as reset until setReset(false) is stored.
        return getDefaultPreferences(context).getBoolean(PREF_RESET, true);
    }

    public static boolean isNagDisabled(Context context) {
        return getDefaultPreferences(context).getBoolean("pref_disable_nag", false);
    }

    public static int getGalleryWidth(Context context) {
        // The width is stored as a string; a missing key yields "3" and so 3, while a non-numeric
        // stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(
                getDefaultPreferences(context.getApplicationContext())
                        .getString("gallery_width_select", "3"));
    }

    public static ThemeMode getTheme(Context context) {
        // valueOf needs the exact enum name that setTheme stores; a missing key yields CLASSIC,
        // but an unknown or differently cased string throws IllegalArgumentException.
        return ThemeMode.valueOf(
                getDefaultPreferences(context).getString("theme_select", "CLASSIC"));
    }

    public static long getDictionaryLastCheckedTime(Context context) {
        // 0 means no check has been stored; the unit is whatever the caller passed to the setter.
        return getDefaultPreferences(context).getLong(PREF_DICTIONARY_LAST_CHECKED_TIME, 0);
    }

    public static boolean isDarkTheme(Context context) {
        // CLASSIC and LIGHT both count as not dark.
        return getTheme(context).equals(ThemeMode.DARK);
    }

    public static void setEmbeddedDictionaryVersion(Context context, int version) {
        SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
        editor.putInt(PREF_EMBEDDED_DICTIONARY_VERSION, version);
        editor.apply();
    }

    public static void setInstalledDictionaryVersion(Context context, int version) {
        SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
        editor.putInt(PREF_INSTALLED_DICTIONARY_VERSION, version);
        editor.apply();
    }

    public static void setDeveloperMode(Context context, boolean enabled) {
        getDefaultPreferences(context).edit().putBoolean(PREF_DEVELOPER_MODE, enabled).apply();
    }

    public static void setReset(Context context, boolean enabled) {
        getDefaultPreferences(context).edit().putBoolean(PREF_RESET, enabled).apply();
    }

    public static void setTheme(Context context, ThemeMode mode) {
        getDefaultPreferences(context).edit().putString("theme_select", mode.name()).apply();
    }

    public static void setDictionaryLastCheckedTime(Context context, long time) {
        SharedPreferences.Editor editor = getDefaultPreferences(context).edit();
        editor.putLong(PREF_DICTIONARY_LAST_CHECKED_TIME, time);
        editor.apply();
    }
}
