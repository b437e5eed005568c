/*
 * Exercises the settings screen with Robolectric: choosing and downloading dictionaries, board
 * type rules, warning and reset dialogs, and the two-pane layout. Tests set list preferences
 * through choose as the list dialog would, accept offers with the latest dialog's positive button,
 * and wait for background downloads with waitUntil, which DictionaryServerTest also uses. All
 * tests share one local server. The downloader is a singleton whose listeners outlive a recreated
 * activity. Some tests run the background work on the calling thread so they control when the
 * callbacks arrive.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.zenrador.common.Word;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dictionary.DictionaryDownloader;
import dictionary.SearchListener;
import dictionary.WordDictionary;
import dictionary.WordDictionary.DictionaryType;
import localserver.LocalServerRule;

/** Settings as a user changes them; dictionaries come from the local server (property zenrador.server). */
@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
    /**
     * Shared by every test here; the test that breaks a checksum removes it again at its end.
     */
    @ClassRule
    public static final LocalServerRule local = new LocalServerRule();
    private final ZenraDorFreeApplication app = (ZenraDorFreeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Runs the main looper until done holds, the download's background work finishing meanwhile. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds; each round sleeps so background threads
        // can progress, then runs what they posted to the main thread.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    /** Picks the entry with this value in the list preference with this key, as its dialog does. */
    private static void choose(OptionsActivity settings, String key, Object value) {
        ((ListPreference) settings.findPreference(key)).setValue(String.valueOf(value));
        // Runs the main-looper work the change posts, such as the download offer that download
        // then accepts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the dictionary, which is not installed, and accepts the download offer. */
    private static void download(OptionsActivity settings, DictionaryType type) {
        choose(settings, "dictionary_v5", type.ordinal());
        // The dialog shown last after the choice is the download offer; its positive button
        // accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
    }

    @Test
    public void choosingAnInstalledDictionarySwitchesTheAppsDictionary() throws Exception {
        // an installed list: any list in the trie format, here the embedded one
        File list = new File(DictionaryDownloader.getDictionaryPath(DictionaryType.ITALIAN, app));
        list.getParentFile().mkdirs();
        // Any list in the trie format works, so the raw resource bundled with the app is copied.
        try (InputStream in = app.getResources().openRawResource(R.raw.a)) {
            Files.copy(in, list.toPath());
        }
        OptionsActivity settings = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        choose(settings, "dictionary_v5", DictionaryType.ITALIAN.ordinal());
        // An installed list is switched to without any offer dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DictionaryType.ITALIAN, app.getDictionary().getDictionaryType());
    }

    @Test
    public void aDictionaryNotInstalledDownloadsAcrossARotationAndBecomesSearchable() throws Exception {
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        download(controller.get(), DictionaryType.SPANISH);
        // Recreating the activity in the middle of the download checks that the download and the
        // switch survive a rotation.
        controller.recreate();
        WordDictionary dictionary = app.getDictionary();
        // The dictionary reference is taken once, and the wait ends when that same object reports
        // Spanish.
        waitUntil(() -> dictionary.getDictionaryType() == DictionaryType.SPANISH);
        // The stored value is Spanish's ordinal, as download wrote it.
        assertEquals("3", prefs.getString("dictionary_v5", null));
        dictionary.searchContaining("otag", "");
        // A search with the word's letters in another order finds the downloaded word first.
        assertEquals("GATO", ((Word) dictionary.getResults().get(0)).text);
    }

    @Test
    public void aRotationAfterTheLastProgressReplaysCompletionForTheChosenDictionary() {
        // the download's work runs at once; its callbacks wait in the main queue
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        download(controller.get(), DictionaryType.SPANISH);
        DictionaryDownloader downloader = DictionaryDownloader.getInstance();
        // Runs queued callbacks one at a time, at most 1000, until the progress reaches 100;
        // completion has not been delivered yet.
        for (int i = 0; i < 1000 && downloader.getProgress() < 100; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // A one-element array lets the anonymous listener record a value.
        DictionaryType[] activeAtVerification = new DictionaryType[1];
        downloader.addListener(new SearchListener() {
            public void onCancelled() {}
            public void onProgress(int complete) {}
            public void onFailed() {}
            // Records which dictionary the app uses at the moment completion is delivered.
            public void onComplete() { activeAtVerification[0] = app.getDictionary().getDictionaryType(); }
        });
        // The recreated activity replays the completion, and by then the chosen dictionary must
        // already be active.
        controller.recreate();
        assertEquals(DictionaryType.SPANISH, activeAtVerification[0]);
    }

    @Test
    public void leavingDuringADownloadKeepsTheDictionaryInUse() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        download(controller.get(), DictionaryType.SPANISH);
        // Finishes and destroys the activity while the download's callbacks are still queued.
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The download still installs the list, but the app keeps the dictionary it had.
        assertTrue(DictionaryDownloader.isInstalled(DictionaryType.SPANISH, app));
        assertEquals(DictionaryType.ENGLISH_WWF, app.getDictionary().getDictionaryType());
    }

    @Test
    public void aFailedDownloadRevertsToTheDictionaryInUse() throws Exception {
        // The German list gets a mismatching checksum, so its download fails verification.
        local.badChecksum("german");
        OptionsActivity settings = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        choose(settings, "dictionary_v5", DictionaryType.GERMAN.ordinal());
        // A second preference write while the offer is open must not switch the dictionary.
        choose(settings, "wwf_board_type_key", 13); // another write while the offer shows
        assertEquals(DictionaryType.ENGLISH_WWF, app.getDictionary().getDictionaryType());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        // After the failure the stored choice goes back to 0, the value expected for the
        // dictionary still in use.
        waitUntil(() -> "0".equals(prefs.getString("dictionary_v5", null)));
        assertFalse(DictionaryDownloader.isInstalled(DictionaryType.GERMAN, app));
        assertEquals(DictionaryType.ENGLISH_WWF, app.getDictionary().getDictionaryType());
        // Removes the bad checksum from the shared server so that German is served normally again.
        local.server.removeContext("/dictionaries/german.md5");
    }

    @Test
    public void variantThreeLocksTheBoardTypeAndOtherGamesResetIt() {
        OptionsActivity settings = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        choose(settings, "wwf_board_type_key", 13);
        // Choosing variant 3 overrides the board type chosen just before with 11 and disables that
        // setting.
        choose(settings, "wwf_version", 3);
        assertEquals("11", prefs.getString("wwf_board_type_key", null));
        assertFalse(settings.findPreference("wwf_board_type_key").isEnabled());
        // Choosing game 11 sets the board type to 15 and disables the variant setting.
        choose(settings, "game_select", 11);
        assertEquals("15", prefs.getString("wwf_board_type_key", null));
        assertFalse(settings.findPreference("wwf_version").isEnabled());
    }

    /** Taps the preference with this key in the list. */
    private static void tap(OptionsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches each adapter item by identity against the Preference object and clicks that
            // position.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
        }
    }

    /** The header of the dialog shown last. */
    private static String shownHeader() {
        // Reads the header text of the latest dialog, so each check sees the dialog the step
        // before opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgIconText)).getText().toString();
    }

    @Test
    public void legacyWarningDeleteNoteTrainingResetAndPrivacy() throws Exception {
        OptionsActivity settings = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("wwf_legacy_algorithm")).setChecked(true);
        // Checking the legacy algorithm box shows a dialog headed by the legacy algorithm text.
        assertEquals(settings.getString(R.string.legacy_algorithm), shownHeader());
        ((CheckBoxPreference) settings.findPreference("pref_delete_screenshot")).setChecked(true);
        assertEquals(settings.getString(R.string.delete_screenshots_warning), shownHeader());

        // Mode 0 is Context.MODE_PRIVATE; the file gives the training reset something to delete.
        app.openFileOutput("user_training_a", 0).close();
        tap(settings, "reset_training");
        // Confirms the reset; the file is deleted and a success dialog follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertFalse(app.getFileStreamPath("user_training_a").exists());
        assertEquals(settings.getString(R.string.reset_training_success), shownHeader());
        tap(settings, "privacy_preference");
        // The privacy preference starts PrivacyCenterActivity.
        assertEquals(PrivacyCenterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void twoPanesTakeAThemeChangeAwayFromTheGeneralScreen() {
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        // Clicks the header at position 2 so its preference screen opens in the right pane.
        controller.get().getListView().performItemClick(null, 2, 2);
        for (String theme : new String[] {"DARK", "LIGHT"}) {
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment is looked up again on each pass and not kept from the first one.
            PreferenceFragment display = (PreferenceFragment) controller.get().getFragmentManager().getFragments().get(0);
            ((ListPreference) display.findPreference("theme_select")).setValue(theme);
        }
        // After both theme changes the right pane still shows the UiPreferenceFragment and not the
        // general screen.
        assertTrue(controller.get().getFragmentManager().getFragments().get(0) instanceof OptionsActivity.UiPreferenceFragment);
    }
}
