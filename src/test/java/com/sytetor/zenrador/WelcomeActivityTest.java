/*
 * Walks the welcome wizard as a user would, with a class-wide local server supplying dictionaries
 * and consent. Each test installs empty game packages, taps through the wizard's pages and checks
 * what the app shows or stores afterwards. tap asserts that a view is enabled before clicking it
 * and then drains the main looper, so each step sees the effects of the one before. onGamePage
 * builds a fresh wizard and moves it past its first page, and gameButton uses the game number as a
 * view id inside the game-selection fragment.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sytetor.zenrador.ui.BoardSolver;
import com.sytetor.zenrador.welcome.WelcomeActivity;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.permission.GameHelper;
import dictionary.WordDictionary.DictionaryType;
import localserver.LocalServerRule;

/** The welcome wizard as a user goes through it; dictionaries come from the local server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * As a ClassRule it wraps all tests of the class at once, so every test shares one server and
     * any change to it lasts until removed.
     */
    @ClassRule
    public static final LocalServerRule local = new LocalServerRule();
    /**
     * The free build's Application class; getDictionary on it tells which dictionary is active
     * after the wizard.
     */
    private final ZenraDorFreeApplication app = (ZenraDorFreeApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void socialSdk() {
        // consent comes with the local server's country; the social SDK's provider starts as on a device
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
    }

    /**
     * Checking enabled first keeps a test from passing on a click no user could make; idling runs
     * posted work, such as fragment transactions, before the next step looks.
     */
    private static void tap(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An empty PackageInfo under the name GameHelper gives for the game number is enough for the
     * package manager to report that game installed.
     */
    private void install(int game) {
        PackageInfo info = new PackageInfo();
        info.packageName = GameHelper.getGamePackageName(app, game);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A new wizard, on its game and dictionary page. */
    private static ActivityController<WelcomeActivity> onGamePage() {
        ActivityController<WelcomeActivity> wizard = Robolectric.buildActivity(WelcomeActivity.class).setup();
        tap(wizard.get().findViewById(R.id.welcome_btn_next));
        return wizard;
    }

    /**
     * Game numbers double as radio button ids: game 11 is the button whose id is 11.
     */
    private static RadioButton gameButton(Activity wizard, int game) {
        return wizard.findViewById(R.id.welcome_fragment_game_selection).findViewById(game);
    }

    @Test
    public void boardModeAndAGameEndInBoardModeForThatGame() {
        // Game 11 must be installed first, or its button is disabled and tap fails.
        install(11);
        ActivityController<ZenraDor> main = Robolectric.buildActivity(ZenraDor.class).setup();
        // The intent ZenraDor started is kept, so the wizard is built from it and its result is
        // later routed back through it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // ZenraDor goes through pause and stop while the wizard is in front, and through restart
        // and resume once the result is handed back.
        main.pause().stop();

        ActivityController<WelcomeActivity> wizard = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        tap(wizard.get().findViewById(R.id.welcome_radio_board));
        tap(wizard.get().findViewById(R.id.welcome_btn_next));
        tap(gameButton(wizard.get(), 11));
        tap(wizard.get().findViewById(R.id.welcome_btn_continue));
        // a theme recreates the wizard
        tap(wizard.get().findViewById(R.id.fragment_welcome_theme_rb_dark));
        tap(wizard.get().findViewById(R.id.fragment_welcome_theme_button_done));
        assertTrue(wizard.get().isFinishing());

        // Robolectric does not pass results between activities itself: the wizard's result code is
        // delivered by hand, with no data.
        shadowOf(main.get()).receiveResult(intent, shadowOf(wizard.get()).getResultCode(), null);
        main.restart().resume();
        Fragment solver = main.get().getSupportFragmentManager().findFragmentById(R.id.solverFragment);
        assertTrue((solver instanceof BoardSolver) && solver.isVisible());
        // The chosen game is stored as the string "11" under game_select.
        assertEquals("11", prefs.getString("game_select", null));
        assertEquals(DictionaryType.ENABLE, app.getDictionary().getDictionaryType());
    }

    @Test
    public void aGameNotInstalledIsLockedWithAStoreLinkUntilInstalled() {
        // Only game 0 is installed, so game 11 stays locked in the wizard.
        install(0);
        ActivityController<WelcomeActivity> wizard = onGamePage();
        RadioButton game = gameButton(wizard.get(), 11);
        // The download indicator is a sibling of the game's radio button, in the same parent.
        View download = ((View) game.getParent()).findViewById(R.id.download_indicator);
        assertFalse(game.isEnabled());
        tap(download);
        String store = "market://details?id=" + GameHelper.getGamePackageName(app, 11);
        assertEquals(store, shadowOf(wizard.get()).getNextStartedActivity().getDataString());

        install(11);
        // Once the package is installed, a pause and resume is all the wizard needs to hide the
        // indicator and enable the button.
        wizard.pause().resume();
        assertEquals(View.INVISIBLE, download.getVisibility());
        tap(game);
        // a wizard opened again starts on the stored game
        assertTrue(gameButton(onGamePage().get(), 11).isChecked());
    }

    @Test
    public void aDictionaryDownloadRevertsOnErrorAndSwitchesOnSuccess() throws Exception {
        // The german download is set to fail its checksum, while spanish is left as served.
        local.badChecksum("german");
        install(0);
        WelcomeActivity wizard = onGamePage().get();
        Spinner dictionaries = wizard.findViewById(R.id.welcome_spinner_dictionary);
        for (DictionaryType type : new DictionaryType[] {DictionaryType.GERMAN, DictionaryType.SPANISH}) {
            // Spinner positions follow DictionaryType ordinals, so GERMAN and SPANISH are picked
            // by their ordinal.
            dictionaries.setSelection(type.ordinal());
            shadowOf(Looper.getMainLooper()).idle();
            // Picking a dictionary not yet on the device offers its download in a dialog tagged
            // download_required_dialog; its positive button starts the download.
            DialogFragment offer = (DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("download_required_dialog");
            tap(offer.getDialog().findViewById(R.id.dialog_btn_positive));
            // The download runs off the main thread, so the helper from OptionsActivityTest polls
            // until the progress dialog is gone before the next dictionary is picked.
            OptionsActivityTest.waitUntil(() -> wizard.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
        }
        // German failed first and left an error dialog; spanish, downloaded second, is both the
        // selected item and the active dictionary.
        assertTrue(wizard.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        assertEquals(DictionaryType.SPANISH.ordinal(), dictionaries.getSelectedItemPosition());
        assertEquals(DictionaryType.SPANISH, app.getDictionary().getDictionaryType());
        // The bad checksum context is taken off the shared server, so later tests in this class do
        // not meet it.
        local.server.removeContext("/dictionaries/german.md5");
    }
}
