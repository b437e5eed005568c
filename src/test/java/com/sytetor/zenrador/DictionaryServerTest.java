/*
 * Runs the main activity against the local dictionary server and checks list updates, server-side
 * word changes and definition lookups. Each test stores a dictionary choice, starts ZenraDor
 * through start and drives it through dialogs found by fragment tag and through the result list.
 * waitUntil from OptionsActivityTest idles the main looper while background work finishes. The
 * class rule keeps one server for all tests, so a test that breaks a checksum or points the app
 * elsewhere affects the tests after it unless it restores them.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;
import com.sytetor.zenrador.common.Word;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppPreferences;
import dictionary.DictionaryDownloader;
import dictionary.WordDictionary;
import dictionary.WordDictionary.DictionaryType;
import localserver.LocalServer;
import localserver.LocalServerRule;

/** Dictionary updates, server words and definitions from the app's start, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryServerTest {
    /**
     * One server for the whole class; its state carries over from test to test.
     */
    @ClassRule
    public static final LocalServerRule local = new LocalServerRule();
    private final ZenraDorFreeApplication app = (ZenraDorFreeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void notFirstRun() {
        // Registers the Facebook init provider before any activity is built. Storing reset as
        // false makes the start a later run, so the main screen opens.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        prefs.edit().putBoolean("reset", false).commit();
    }

    @Test
    public void coldStartOffersTheNewerListAndAcceptingDownloadsAndReloadsIt() throws Exception {
        installOldList(DictionaryType.SPANISH);
        ZenraDor main = start(DictionaryType.SPANISH);
        WordDictionary dictionary = app.getDictionary();
        // The old list holds no words, so the dictionary rejects a common one before the update.
        assertFalse(dictionary.isValidWord("gato"));
        // Accepting the update dialog starts the download.
        press(main, "dictionary_update_required_tag");
        OptionsActivityTest.waitUntil(() -> dialog(main, "download_complete_dialog") != null);
        assertEquals(100, DictionaryDownloader.getInstance().getProgress());
        assertFalse(dictionary.hasUpdate(DictionaryType.SPANISH));
        // The dictionary reference was taken before the download, so the same object has been
        // reloaded in place and not replaced.
        assertTrue(dictionary.isValidWord("gato"));
    }

    @Test
    public void aListWhoseMd5DoesNotMatchIsRefusedWithTheErrorDialog() throws Exception {
        // The server now serves a mismatching checksum for this list.
        local.badChecksum("twl");
        installOldList(DictionaryType.TWL);
        ZenraDor main = start(DictionaryType.TWL);
        press(main, "dictionary_update_required_tag");
        OptionsActivityTest.waitUntil(() -> dialog(main, "error_dialog") != null);
        // A refused download leaves the list uninstalled.
        assertFalse(DictionaryDownloader.isInstalled(DictionaryType.TWL, app));
    }

    @Test
    public void theDailyServerCheckAddsAndRemovesWordsInSearches() throws Exception {
        ZenraDor main = start(DictionaryType.ENGLISH_WWF);
        // The daily check runs at startup; the wait ends once the installed version reaches 6 and
        // the removed word is no longer valid.
        OptionsActivityTest.waitUntil(() -> (AppPreferences.getInstalledDictionaryVersion(app) == 6) && !app.getDictionary().isValidWord("crap"));
        // The rack holds the letters of both anagrams, so the results show which of them the
        // server check kept.
        List<String> words = search(main, "vapecr");
        assertTrue(words.contains("VAPE"));
        assertTrue(words.contains("CARP"));
        assertFalse(words.contains("CRAP"));
    }

    @Test
    public void aTappedWordShowsItsDefinitionsAndACrossReferenceLooksUpAnother() throws Exception {
        ZenraDor main = start(DictionaryType.ENGLISH_WWF);
        search(main, "tac");
        // For each entry the expected text holds the part of speech, the numbered senses and the
        // source name, and each block ends with three line breaks.
        assertEquals("noun-\n\n1. A small domesticated carnivorous mammal with soft fur.\nWordNet\n\n\n"
                + "verb-\n\n1. To hoist an anchor to the cathead.\nWiktionary\n\n\n", define(main, "CAT").toString());
        CharSequence act = define(main, "ACT");
        // Cross references in a definition are ClickableSpans; the first one covers the referenced
        // word.
        ClickableSpan[] links = ((Spanned) act).getSpans(0, act.length(), ClickableSpan.class);
        assertEquals("deed", act.subSequence(((Spanned) act).getSpanStart(links[0]), ((Spanned) act).getSpanEnd(links[0])).toString());
        // Clicking the span loads the referenced word's definition into the dialog that is already
        // open.
        links[0].onClick(null);
        assertEquals("noun-\n\n1. An act or a thing done.\nCentury\n\n\n", definitionText(main).toString());
        // A word with no entries shows the not-found message in the definition view.
        assertEquals(app.getString(R.string.lookup_definition_not_found_dialog_message), define(main, "AT").toString());
    }

    @Test
    public void aLookupThatCannotReachTheServerShowsTheErrorDialog() throws Exception {
        ZenraDor main = start(DictionaryType.ENGLISH_WWF);
        search(main, "tac");
        // Port 0 takes a free port, and stopping the server at once leaves that port closed, so
        // the lookup cannot connect.
        HttpServer down = LocalServer.start(0);
        int closedPort = down.getAddress().getPort();
        down.stop(0);
        System.setProperty("zenrador.server", "http://127.0.0.1:" + closedPort);
        try {
            // The failed lookup leaves the definition text empty.
            assertEquals("", define(main, "CAT").toString());
        } finally {
            // Points the app back at the class's server whatever the assertion's outcome, so later
            // tests reach it.
            local.point();
        }
        // Checked after the property is restored; the dialog was shown by the failed lookup.
        assertNotNull(dialog(main, "error_dialog_key"));
    }

    /** An earlier version of the list, without words, as an older download left it. */
    private void installOldList(DictionaryType type) throws Exception {
        // Writes the file where the downloader looks for this type's installed list, creating its
        // folder first.
        File list = new File(DictionaryDownloader.getDictionaryPath(type, app));
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "v1\n1\n0000000000000000\n".getBytes());
    }

    private ZenraDor start(DictionaryType type) {
        // Written before the activity is built, so it starts with this dictionary chosen.
        prefs.edit().putString("dictionary_v5", "" + type.ordinal()).commit();
        ZenraDor main = Robolectric.buildActivity(ZenraDor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static DialogFragment dialog(ZenraDor main, String tag) {
        // Returns null when no fragment has this tag, and the waitUntil conditions rely on that.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(ZenraDor main, String tag) {
        // The dialog must already be shown, or this throws a NullPointerException; idling
        // afterwards runs the work the click posts.
        dialog(main, tag).getDialog().findViewById(R.id.dialog_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the rack into classic mode, searches, and returns the listed words. */
    private static List<String> search(ZenraDor main, String rack) throws InterruptedException {
        ((TextView) main.findViewById(R.id.your_letters)).setText(rack);
        main.findViewById(R.id.search_button).performClick();
        ListView list = main.findViewById(R.id.list_view);
        // Rows are read from position 1 on, so the wait is for at least one row beyond the first.
        OptionsActivityTest.waitUntil(() -> list.getCount() > 1);
        List<String> words = new ArrayList<>();
        for (int p = 1; p < list.getCount(); p++) {
            words.add(((Word) list.getItemAtPosition(p)).text);
        }
        return words;
    }

    /** Taps the word in the result list and returns the definition text once loaded. */
    private static CharSequence define(ZenraDor main, String word) throws InterruptedException {
        // An open definition dialog is closed first, so the text read below belongs to the newly
        // tapped word.
        DialogFragment open = dialog(main, "definition_key");
        if (open != null) {
            open.getDialog().findViewById(R.id.close_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = main.findViewById(R.id.list_view);
        for (int p = 1; p < list.getCount(); p++) {
            if (((Word) list.getItemAtPosition(p)).text.equals(word)) {
                list.performItemClick(null, p, p);
            }
        }
        return definitionText(main);
    }

    private static CharSequence definitionText(ZenraDor main) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the progress dialog to go away before reading, so the text is the lookup's
        // result and not what was shown while it loaded.
        OptionsActivityTest.waitUntil(() -> dialog(main, "progress_dialog_key") == null);
        return ((TextView) dialog(main, "definition_key").getDialog().findViewById(R.id.definition_text_view)).getText();
    }
}
