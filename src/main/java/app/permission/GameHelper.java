/*
 * Static helpers that turn the stored game choice into a package name, dictionary and display
 * text, and act on the installed game. The selected game is kept in default shared preferences as
 * an ordinal string under "game_select", and the variant under "wwf_version". Each is parsed and
 * used as an index into GameType or WwfVariant values, so a non-numeric or out-of-range string
 * throws. migrateWwfVersion picks the variant once, guarded by the AppPrefs check flag; resetApp
 * clears that flag along with all app files and preferences. openGameApp resolves the selected
 * package through getSelectedGamePackage and either brings the game forward or reports why it
 * cannot.
 */
package app.permission;

import app.scoring.WwfVariant;
import app.scoring.GameType;

import app.platform.PackageInfos;
import app.core.AppPreferences;
import app.core.AdNetwork;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.Toast;

import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.R;
import com.sytetor.zenrador.ZenraDor;
import com.sytetor.zenrador.ZenraDorFreeApplication;

import dictionary.WordDictionary.DictionaryType;

import java.io.File;

public abstract class GameHelper {

    /**
     * Wipes local state and restarts the app. Every entry in the app data directory (the parent of
     * the cache directory) is deleted except "lib". The default preferences are cleared and the
     * reset flag is raised. The WWF check flag is cleared so that migrateWwfVersion chooses a
     * variant again on its next run.
     */
    public static void resetApp(Activity ctx) {

        File cache = ctx.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursive(new File(appDir, s));
                }
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().clear().apply();
        AppPreferences.setReset(ctx, true);
        AppPrefs.setWwfCheck(ctx, false);

        // The ZenraDor activity is started before this one finishes.
        Intent intent = new Intent(ctx, ZenraDor.class);
        ctx.startActivity(intent);
        ctx.finish();
    }

    /**
     * Deletes a file or directory tree depth first, because a directory can only be removed once
     * it is empty. Returns true only if every delete succeeded, and returns true for null.
     */
    private static boolean deleteRecursive(File dir) {
        boolean deleted = true;

        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && so that it runs for every child even
                    // after an earlier failure. Written the other way round, short-circuiting
                    // would stop deleting once deleted became false.
                    deleted = deleteRecursive(new File(dir, children[i]))
                            && deleted;
                }
                return dir.delete() && deleted;
            }
            return dir.delete();
        }
        return true;
    }

    /**
     * Acts only when the selected game is WORDSWITHFRIENDS and the check flag is unset. It sets
     * the flag first, then stores the chosen variant's ordinal as a string under "wwf_version".
     */
    public static void migrateWwfVersion(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        String gameSelectPref = prefs.getString("game_select", "0");
        int gameSelect = Integer.parseInt(gameSelectPref);

        GameType gt = GameType.values()[gameSelect];

        if (gt == GameType.WORDSWITHFRIENDS) {
            if (!AppPrefs.isWwfCheck(ctx)) {

                AppPrefs.setWwfCheck(ctx, true);

                // preference order: WWF2, WWF, WWF_CLASSIC, falling back to WWF2
                WwfVariant newWwfVariant = WwfVariant.WWF2;

                // Each later check overwrites the earlier ones, so the last installed package in
                // this sequence wins. For example, with WWF and WWF_CLASSIC installed but not
                // WWF2, WWF is stored as its ordinal string.
                if (isPackageInstalled(ctx, getVariantPackageName(WwfVariant.WWF_CLASSIC))) {
                    newWwfVariant = WwfVariant.WWF_CLASSIC;
                }

                if (isPackageInstalled(ctx, getVariantPackageName(WwfVariant.WWF))) {
                    newWwfVariant = WwfVariant.WWF;
                }

                if (isPackageInstalled(ctx, getVariantPackageName(WwfVariant.WWF2))) {
                    newWwfVariant = WwfVariant.WWF2;
                }

                SharedPreferences.Editor e = prefs.edit();

                e.putString("wwf_version", String.valueOf(newWwfVariant.ordinal()));
                e.apply();
            }
        }

    }

    /**
     * Returns the package for a GameType ordinal. For WORDSWITHFRIENDS the stored variant decides
     * the package, and all three SCRABBLE types share one package.
     */
    public static String getGamePackageName(Context ctx, int gameSelect) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        GameType gt = GameType.values()[gameSelect];
        String packageName = "com.zynga.words";
        // The application context must be a ZenraDorFreeApplication, or the cast throws
        // ClassCastException.
        ZenraDorFreeApplication application = (ZenraDorFreeApplication) ctx.getApplicationContext();
        AdNetwork appStore = application.getAppStoreVersion();

        switch (gt) {
            case WORDSWITHFRIENDS:
                // When "wwf_version" is unset, the fallback is ordinal 2, or ordinal 1 when the
                // app store version matches the constant tested next.
                String wwfDefault = "2";

                if (appStore == AdNetwork.AMAZON) {
                    wwfDefault = "1";
                }

                String wwfVersionPref = prefs.getString("wwf_version", wwfDefault);
                int wwfVariant = Integer.parseInt(wwfVersionPref);

                // Example: a stored "1" parses to 1, selects the second WwfVariant and yields the
                // package in case 1.
                WwfVariant variant = WwfVariant.values()[wwfVariant];

                // cases are WwfVariant ordinals
                switch (variant.ordinal()) {
                    case 0:
                        packageName = "com.zynga.words";
                        break;
                    case 1:
                        packageName = "com.zynga.wwf2.free";
                        break;
                    case 2:
                        packageName = "com.zynga.words3";
                        break;
                    case 3:
                        packageName = "com.facebook.orca";
                        break;
                    default:
                        packageName = "com.zynga.words";

                }

                break;
            case WORDFEUDFREE:
                packageName = "com.hbwares.wordfeud.free";
                break;
            case WORDFEUDPAID:
                packageName = "com.hbwares.wordfeud.full";
                break;
            case WORDSMITHPAID:
                packageName = "com.secondbreakfast.games.wordsmith.pro";
                break;
            case WORDSMITHFREE:
                packageName = "com.secondbreakfast.games.wordsmith.free";
                break;
            case WORDSBYPOSTPAID:
                packageName = "com.WordsByPost";
                break;
            case WORDSBYPOSTFREE:
                packageName = "com.WordsByPostFree";
                break;
            case ANGRYWORDSPAID:
                packageName = "com.etermax.apalabrados.pro";
                break;
            case ANGRYWORDSFREE:
                packageName = "com.etermax.apalabrados.lite";
                break;
            case CLASSICWORDSFREE:
                packageName = "com.lulo.scrabble.classicwords";
                break;
            case CLASSICWORDSPAID:
                packageName = "com.lulo.scrabble.classicwordsplus";
                break;
            case WORDCHUMS:
                packageName = "com.peoplefun.wordchums";
                break;
            case CROSSPLAY:
                packageName = "com.nytimes.wordgame";
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                packageName = "com.pieyel.scrabble";
                break;
            default:
                packageName = "com.zynga.words";
        }

        return packageName;
    }

    /**
     * Counts occurrences of c by deleting every character that matches the class [^c] and
     * measuring what is left. For c 'a' and "banana" the result is 3.
     */
    public static int countChar(char c, String word) {
        return word.replaceAll(String.format("[^%s]", String.valueOf(c)), "").length();
    }

    /**
     * Maps a GameType ordinal to its dictionary. For instance, ordinal 15 gives TWL and ordinal 3
     * falls to ENABLE.
     */
    public static DictionaryType getDictionaryForGame(Context ctx, int gameSelect) {

        GameType gt = GameType.values()[gameSelect];
        DictionaryType dt;

        // cases are GameType ordinals
        switch (gt.ordinal()) {
            case 0:
                dt = DictionaryType.ENGLISH_WWF;
                break;
            case 1:
            case 2:
            case 15:
                dt = DictionaryType.TWL;
                break;
            case 7:
            case 8:
            case 14:
                dt = DictionaryType.ENGLISH_SGO;
                break;
            default:
                dt = DictionaryType.ENABLE;
        }

        return dt;

    }

    /**
     * Resolves a variant to its package without reading preferences. Ordinal 1 and any unlisted
     * ordinal take the default branch. migrateWwfVersion uses this to probe which variants are
     * installed.
     */
    public static String getVariantPackageName(WwfVariant variant) {
        String packageName;
        // cases are WwfVariant ordinals
        switch (variant.ordinal()) {
            case 0:
                packageName = "com.zynga.words";
                break;
            case 2:
                packageName = "com.zynga.words3";
                break;
            case 3:
                packageName = "com.facebook.orca";
                break;
            default:
                packageName = "com.zynga.wwf2.free";

        }

        return packageName;
    }

    /**
     * Linear search over the game_ids string array, parsing each entry. Returns the first position
     * whose number equals gameId, or -1 when none does. getGameIdAt is the reverse lookup and
     * throws for an index outside the array.
     */
    public static int findGameIndex(Context ctx, int gameId) {

        String[] gameArr = ctx.getResources().getStringArray(R.array.game_ids);
        for (int i = 0; i < gameArr.length; i++) {
            int chk = Integer.parseInt(gameArr[i]);
            if (chk == gameId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns an array indexed like GameType.values(), holding the package name of each game whose
     * package is not installed. Installed games leave a null slot, and the SCRABBLE types repeat
     * the same name.
     */
    public static String[] getUninstalledGamePackages(Context ctx) {

        GameType[] gameArr = GameType.values();
        String[] retArr = new String[gameArr.length];
        for (int i = 0; i < gameArr.length; i++) {
            String pn = getGamePackageName(ctx, gameArr[i].ordinal());
            if (!PackageInfos.isPackageInstalled(ctx, pn)) {
                retArr[i] = pn;
            }
        }

        return retArr;

    }

    public static String getSelectedGamePackage(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        String gameSelectPref = prefs.getString("game_select", "0");
        int gameSelect = Integer.parseInt(gameSelectPref);

        return GameHelper.getGamePackageName(ctx, gameSelect);

    }

    /**
     * Returns the installed version name of the selected game's package, or the literal "Not
     * installed" when the package manager does not know the package.
     */
    public static String getSelectedGameVersion(Context ctx) {

        String packageName = getSelectedGamePackage(ctx);

        PackageManager manager = ctx.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "Not installed";
        }
        return info.versionName;
    }

    public static int getGameIdAt(Context ctx, int index) {
        String[] gameIds = ctx.getResources().getStringArray(R.array.game_ids);
        return Integer.parseInt(gameIds[index]);
    }

    /**
     * Reads "wwf_version" with fallback "2" whatever the store build, and returns the variant's
     * localized label.
     */
    public static String getWwfVersionName(Context ctx) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        String wwfVersionPref = prefs.getString("wwf_version", "2");
        int wwfVariant = Integer.parseInt(wwfVersionPref);

        WwfVariant variant = WwfVariant.values()[wwfVariant];

        return getWwfVariantName(ctx, variant);
    }

    /**
     * Ordinal 1 and unlisted ordinals show the wwf2 label, matching the default branch of
     * getVariantPackageName.
     */
    public static String getWwfVariantName(Context ctx, WwfVariant variant) {
        String variantName;
        // cases are WwfVariant ordinals
        switch (variant.ordinal()) {
            case 0:
                variantName = ctx.getString(R.string.wwf_old);
                break;
            case 2:
                variantName = ctx.getString(R.string.wwf_classic);
                break;
            case 3:
                variantName = ctx.getString(R.string.wwf_messenger);
                break;
            default:
                variantName = ctx.getString(R.string.wwf2);
                break;
        }

        return variantName;

    }

    /**
     * Answers by asking the package manager for the ApplicationInfo. A NameNotFoundException or a
     * null result means the package is not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {

        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
                    packageName, 0);
            if (info != null) {
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Returns the resource id that the attribute refers to in the context's current theme, with
     * references followed.
     */
    public static int resolveThemeAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Brings the selected game forward. If its process is the most recently used one and visible,
     * this app's task is sent back instead of relaunching the game. Otherwise the launch intent is
     * started, and a toast reports a missing package or a failed start.
     */
    public static void openGameApp(Activity ctx) {

        String packageName = getSelectedGamePackage(ctx);

        if (GameHelper.isPackageInstalled(ctx, packageName)) {
            // check first if the game is already running
            ActivityManager activityManager = (ActivityManager) ctx.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.processName.equals(packageName)) {
                        // game is already visible, move this app to the back
                        if (appProcess.lru == 0
                                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            ctx.moveTaskToBack(true);
                            return;
                        }
                        // Only the first process with the game's name is examined. If it is not in
                        // the foreground, the loop stops and the game is launched.
                        break;
                    }
                }
            }

            // start the game in a new task
            try {
                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                // NEW_TASK keeps the game in its own task rather than in this app's back stack. If
                // the package has no launch intent, intent is null; the resulting exception is
                // caught below and shows the failure toast.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(ctx, ctx.getString(R.string.game_start_failure), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.game_not_installed_message), Toast.LENGTH_SHORT).show();
        }

    }

}
