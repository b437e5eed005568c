/*
 * Keeps four word sets per game and dictionary language (user-added, user-removed, server-added,
 * server-removed) and stores them in the default SharedPreferences under keys built from the
 * current selection. The singleton loads the sets when it is built and again on each reload()
 * call; WordDictionary calls reload() while loading and then copies the sets through the getters.
 * Each load also runs scheduleDailyCheck, which for one game and dictionary pair may start
 * updateServerWords on a single-thread executor at most once a day. updateServerWords passes
 * fetched changes to addServerWords and removeServerWords. Those methods update the server sets,
 * persist all four sets, and then push the same list into the application's WordDictionary.
 */
package dictionary;

import app.scoring.GameType;

import app.core.AnalyticsLogger;
import app.core.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytetor.zenrador.common.ZenraDorApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class manages adding and removing words from a dictionary.  The added and removed words are
 * persisted to shared preferences, then loaded when a dictionary is loaded by WordDictionary and
 * applied to the tries.
 */

public class CustomWordManager {
    /**
     * Created by the first getInstance call; the Context from that call decides which preference
     * keys the first load reads.
     */
    private static CustomWordManager instance;
    /**
     * Each load replaces these with new HashSet copies, so a reference taken from a getter before
     * reload() points at the old set and will not see the newly loaded words.
     */
    private Set addedWords, removedWords;
    /**
     * These two sets cancel each other: adding a word that is in serverRemovedWords drops the
     * removal instead of recording an add, and removing works the same way in reverse.
     */
    private Set serverAddedWords, serverRemovedWords;

    private CustomWordManager(Context context) {
        // Loading also schedules the daily server check, so building the singleton can start a
        // background thread.
        loadWordLists(context);
    }

    // Upgrade server words, intended to run in the background.  Executor service should already be
    // instantiated to handle the request asynchronously.  The executor will be shutdown after the
    // task completes.
    public static void updateServerWords(final CustomWordManager manager,
                                         final Context context,
                                         final ExecutorService executorService) {
        // The game and language are fixed here and do not depend on the user's current selection.
        GameType gameType = GameType.WORDSWITHFRIENDS;
        Language language = Language.ENGLISH;

        int latestVersion = UpgradableDictionaryApi.getLatestVersion(gameType, language);
        int currentVersion = AppPreferences.getInstalledDictionaryVersion(context);

        // A fetch happens only when the installed version is older. For example, installed 4 and
        // latest 6 fetch the update starting from 4; equal versions skip straight to shutdown.
        if (currentVersion < latestVersion) {
            DictionaryUpdate dictionaryUpdate = UpgradableDictionaryApi.fetchUpdate(
                    currentVersion, gameType, language);

            if (dictionaryUpdate.isSuccess()) {
                // The new version is recorded before any words are applied. Added words go in
                // before removed words, so a word that appears in both lists ends up in neither
                // server set.
                AppPreferences.setInstalledDictionaryVersion(context, latestVersion);
                manager.addServerWords(dictionaryUpdate.getAddedWords(), context);
                manager.removeServerWords(dictionaryUpdate.getRemovedWords(), context);
            }
        }

        // This line runs on both the no-update path and the failed-update path, so the executor
        // created for this check stops after its one task.
        executorService.shutdown();
    }

    /**
     * Clears the server words if the embedded dictionary version is older than 3, and schedules a
     * server word check at most once a day
     */
    private void scheduleDailyCheck(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The game selection is stored as a string holding an enum ordinal, with "0" as the
        // default. A value that is not numeric or is out of range throws here.
        int gameOrdinal = Integer.parseInt(prefs.getString("game_select", "0"));
        GameType gameType = GameType.values()[gameOrdinal];
        int dictionaryOrdinal = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        WordDictionary.DictionaryType type = WordDictionary.DictionaryType.values()[dictionaryOrdinal];

        // Only this single game and dictionary pair ever clears server words or schedules a server
        // check.
        if (gameType == GameType.WORDSWITHFRIENDS && type == WordDictionary.DictionaryType.ENGLISH_WWF) {
            int embeddedDictionaryVersion = AppPreferences.getEmbeddedDictionaryVersion(context);
            // Stored versions below 3 have their server words wiped. Storing 3 right afterwards
            // makes the wipe happen once, not on every load.
            if (embeddedDictionaryVersion < 3) {
                clearServerWords(context);
            }
            AppPreferences.setEmbeddedDictionaryVersion(context, 3);

            long lastChecked = AppPreferences.getDictionaryLastCheckedTime(context);
            long now = System.currentTimeMillis();
            // 24*60*60 is computed as an int (86400), and multiplying by 1000L makes the result a
            // long of 86,400,000 ms.
            long aDayAgo = now - 24 * 60 * 60 * 1000L;

            if (lastChecked < aDayAgo) {
                // The check time is saved before the task runs, so a fetch that fails is not tried
                // again until a day has passed.
                AppPreferences.setDictionaryLastCheckedTime(context, now);
                // Each check gets its own executor, and updateServerWords shuts down the executor
                // it is given.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new DailyCheckTask(this, context, executorService));
            }
        }
    }

    private String getGameKey(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int gameOrdinal = Integer.parseInt(prefs.getString("game_select", "0"));
        GameType gameType = GameType.values()[gameOrdinal];

        // Game types that are not listed return null. A null key makes saveWordLists skip
        // persisting and gives buildPrefKey an empty game part.
        switch (gameType) {
            default:
                return null;
            // The two WORDFEUD variants share one key, so both read and write the same custom
            // lists.
            case WORDFEUDPAID:
            case WORDFEUDFREE:
                return "wordfeud";
            case WORDCHUMS:
                return "wordchums";
            case SCRABBLEGO:
                return "scrabble_go";
            case WORDSWITHFRIENDS:
                return "wwf";
            case CROSSPLAY:
                return "crossplay";
        }
    }

    /**
     * Get Custom Word Manager
     */
    public static CustomWordManager getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new CustomWordManager(context);
        }

        return instance;
    }

    // Build the preference key based on game select and dictionary title.  This is used
    // to persist the custom word lists separately per game and language combination.
    private String buildPrefKey(Context context, String prefName) {
        // The selection is read again on every call, so keys always follow the current game and
        // dictionary, not the ones active when the singleton was built.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int dictionaryOrdinal = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        WordDictionary.DictionaryType type = WordDictionary.DictionaryType.values()[dictionaryOrdinal];

        String game = getGameKey(context);

        if (game == null) {
            game = "";
        }

        String language;

        switch (type) {
            // Any type not listed, such as TWL, SOWPODS, ENABLE, ENGLISH_WWF and ENGLISH_SGO, uses
            // "en". Dictionary types that share a language also share a key.
            default:
                language = "en";
                break;
            case GERMAN:
                language = "de";
                break;
            case DUTCH:
                language = "nl";
                break;
            case ITALIAN:
                language = "it";
                break;
            case FRENCH:
            case FRENCH_WWF:
                language = "fr";
                break;
            case PORTUGUESE:
            case PORTUGUESE_WWF:
                language = "pt";
                break;
            case SPANISH:
                language = "es";
                break;
        }

        // For example, WORDCHUMS with GERMAN gives "added_words_key_wordchums_de", and a game
        // without a key gives "added_words_key__en".
        return prefName + "_" + game + "_" + language;
    }

    /**
     * Load added and removed words from shared preferences
     */
    private void loadWordLists(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The set that getStringSet returns must not be modified, so each one is copied into a new
        // HashSet that the add and remove methods can change.
        addedWords = new HashSet<String>(prefs.getStringSet(buildPrefKey(context, "added_words_key"),
                new HashSet<String>()));
        removedWords = new HashSet<String>(prefs.getStringSet(buildPrefKey(context, "removed_words_key"),
                new HashSet<String>()));
        serverAddedWords = new HashSet<String>(prefs.getStringSet(
                buildPrefKey(context, "server_added_words_key"),
                new HashSet<String>()));
        serverRemovedWords = new HashSet<String>(prefs.getStringSet(
                buildPrefKey(context, "server_removed_words_key"),
                new HashSet<String>()));

        // The check is scheduled on every load, including each reload from WordDictionary; the
        // stored timestamp keeps real fetches to once a day.
        scheduleDailyCheck(context);
    }

    /*
     * Save added and removed words to shared preferences
     */
    private void saveWordLists(Context context) {
        // For a game without a key, changes stay in memory only and are lost on the next reload.
        if (getGameKey(context) == null) {
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet(buildPrefKey(context, "added_words_key"), addedWords);
        editor.putStringSet(buildPrefKey(context, "removed_words_key"), removedWords);
        editor.putStringSet(buildPrefKey(context, "server_added_words_key"),
                serverAddedWords);
        editor.putStringSet(buildPrefKey(context, "server_removed_words_key"),
                serverRemovedWords);
        // commit() writes to storage synchronously before returning, so the lists are saved before
        // the dictionary is updated.
        editor.commit();
    }

    public void removeServerWords(List list, Context context) {
        for (Object object : list) {
            // An element that is not a String throws ClassCastException here, partway through the
            // loop, after earlier words have already been changed in memory.
            String word = (String) object;
            // Lowercasing matches the form stored in the sets and the lowercase words the
            // dictionary compares against.
            word = word.toLowerCase();
            // One analytics event is sent per word, so a large update sends many events.
            AnalyticsLogger.logAnalyticsEvent(context, "custom_dictionary_management",
                    "server_word_removed", word);

            if (serverAddedWords.contains(word)) {
                serverAddedWords.remove(word);
            } else {
                serverRemovedWords.add(word);
            }
        }

        // The sets are saved before the live dictionary is touched. The unchanged list is passed
        // on, and applyServerRemoved lowercases it itself.
        saveWordLists(context);

        // The application context must be a ZenraDorApplication, or this cast throws.
        ZenraDorApplication application = (ZenraDorApplication) context.getApplicationContext();
        application.getDictionary().applyServerRemoved(list);
    }

    public void addServerWords(List list, Context context) {
        for (Object object : list) {
            // Same cast rule as in removeServerWords: a non-String element throws after earlier
            // words are already applied.
            String word = (String) object;
            word = word.toLowerCase();
            AnalyticsLogger.logAnalyticsEvent(context, "custom_dictionary_management",
                    "server_word_added", word);

            // A pending server removal is cancelled instead of being recorded as an add; this
            // mirrors applyServerAdded on the dictionary side.
            if (serverRemovedWords.contains(word)) {
                serverRemovedWords.remove(word);
            } else {
                serverAddedWords.add(word);
            }
        }

        // Changes are persisted first and then applied to the loaded dictionary's server trie.
        saveWordLists(context);

        ZenraDorApplication application = (ZenraDorApplication) context.getApplicationContext();
        application.getDictionary().applyServerAdded(list);
    }

    /**
     * Returns the live set, not a copy; changes made through it are written by the next
     * saveWordLists call.
     */
    public Set getAddedWords() {
        return addedWords;
    }

    public Set getRemovedWords() {
        return removedWords;
    }

    public Set getServerAddedWords() {
        return serverAddedWords;
    }

    public Set getServerRemovedWords() {
        return serverRemovedWords;
    }


    /**
     * Reload word lists from shared preferences
     */
    public void reload(Context context) {
        // Replaces all four sets with fresh copies read under the current keys, and may schedule
        // another server check.
        loadWordLists(context);
    }

    /**
     * Clear all server words from preferences
     */
    public void clearServerWords(Context context) {
        // User-added and user-removed words are kept; only the two server sets are emptied and
        // saved.
        serverAddedWords.clear();
        serverRemovedWords.clear();
        saveWordLists(context);
    }
}
