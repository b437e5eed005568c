/*
 * Runs the ZenraDor activity under Robolectric against the local server rule and drives its
 * WordSolver fragment through touches, keyboard keys, text and clicks, then reads the results back
 * from the list adapter. Each test gets a fresh activity from the @Before method, which caches the
 * fragment's root view in screen. The view helpers search only inside that root, so screen must be
 * fetched again after the activity is recreated. search blocks until the app re-enables the search
 * button, and rows and words turn the adapter's rows into plain strings that the asserts can
 * compare.
 */
package com.sytetor.zenrador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytetor.zenrador.R;
import com.sytetor.zenrador.ZenraDor;
import com.sytetor.zenrador.keyboard.InvisibleKeyboardView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPreferences;
import localserver.LocalServerRule;

/** Classic mode as a user runs it: ZenraDor starts on WordSolver, the local server answers. */
@RunWith(RobolectricTestRunner.class)
public class WordSolverTest {
    /**
     * As a class rule, the server starts once before the first test and stops after the last, and
     * its address property is set before any activity is built.
     */
    @ClassRule
    public static final LocalServerRule local = new LocalServerRule();
    /**
     * Tests write settings here with commit, which is synchronous, and then expect the running
     * screen to follow the change without a restart.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<ZenraDor> controller;
    private View screen;

    @Before
    public void startClassicMode() {
        // Creates and registers this provider so its onCreate has run before the activity is
        // built.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // Written before setup so that the activity sees it when it starts.
        AppPreferences.setReset(RuntimeEnvironment.getApplication(), false);
        // setup drives the activity through create, start, resume and visible, so the fragment's
        // view exists when the next line runs.
        controller = Robolectric.buildActivity(ZenraDor.class).setup();
        screen = solver().getView();
    }

    private WordSolver solver() {
        // Fetched again on each call, because a configuration change replaces the fragment
        // together with the activity.
        return (WordSolver) controller.get().getSupportFragmentManager().findFragmentById(R.id.solverFragment);
    }

    /**
     * The return type is inferred from the assignment target, so a mismatched type fails with
     * ClassCastException at the caller.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    /**
     * Sends a DOWN and an UP at (5, 5) with the same time stamp, so touch listeners on the view
     * run, which performClick would skip.
     */
    private void tap(int id) {
        long now = SystemClock.uptimeMillis();
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Waits at most 400 × 25 ms, about 10 s, while the button stays disabled. Each idle runs the
     * tasks posted to the main thread, and the sleep gives the background search time to reach the
     * server. The idle after the loop runs tasks posted after the button was re-enabled. On a
     * timeout the loop simply ends and the later asserts fail.
     */
    private void search() throws InterruptedException {
        view(R.id.search_button).performClick();
        for (int i = 0; (i < 400) && !view(R.id.search_button).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows shown under the header: word, length, score. */
    private List<String[]> rows() {
        ListView list = view(R.id.list_view);
        List<String[]> rows = new ArrayList<>();
        // Starts at 1 because position 0 is the header row.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // With a null convertView, the adapter builds a fresh row on each call.
            View row = list.getAdapter().getView(i, null, list);
            TextView length = row.findViewById(R.id.length_text);
            // Each entry has the form {word, length, score}, for example {"QUA", "3", "12"}. A
            // length cell that is not VISIBLE reads as "-".
            rows.add(new String[] {((TextView) row.findViewById(R.id.word_text)).getText().toString(),
                    length.getVisibility() == View.VISIBLE ? length.getText().toString() : "-",
                    ((TextView) row.findViewById(R.id.score_text)).getText().toString()});
        }
        return rows;
    }

    private String words() {
        StringBuilder text = new StringBuilder();
        for (String[] row : rows()) {
            // Every row, the last one included, ends in ", ", for example "QUA 3 12, MU 2 2, ".
            text.append(String.join(" ", row)).append(", ");
        }
        return text.toString();
    }

    @Test
    public void typedRackShowsScoredRowsKeptOverRotationAndATapAsksForTheDefinition() throws Exception {
        tap(R.id.your_letters);
        InvisibleKeyboardView keyboard = view(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Lower-case codes show as upper case, and -1 adds the "?" blank, as the assert on the
        // field's text below expects.
        for (int code : new int[] {'q', 'u', -1}) {
            keyboard.onKey(code, null);
        }
        assertEquals("QU?", ((EditText) view(R.id.your_letters)).getText().toString());
        search();
        // Rows come sorted by score, highest first, and the three tied 2-point words appear in
        // alphabetical order.
        assertEquals("QUA 3 12, MU 2 2, UP 2 2, US 2 2, ", words());
        // the blank's letter is coloured
        View first = ((ListView) view(R.id.list_view)).getAdapter().getView(1, null, (ListView) view(R.id.list_view));
        Spanned qua = (Spanned) ((TextView) first.findViewById(R.id.word_text)).getText();
        ForegroundColorSpan[] spans = qua.getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single coloured span starts at index 2, the A that the blank stands for.
        assertEquals(2, qua.getSpanStart(spans[0]));

        ((ListView) view(R.id.list_view)).performItemClick(first, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("definition_key"));

        // "+land" adds the landscape qualifier. configurationChange then recreates the activity,
        // so the old screen is stale and is fetched again below.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        screen = solver().getView();
        assertEquals("QU?", ((EditText) view(R.id.your_letters)).getText().toString());
        assertEquals("QUA 3 12, MU 2 2, UP 2 2, US 2 2, ", words());
        // The list must be fully shown after recreation; before any search it has alpha 0, as the
        // next test checks.
        assertEquals(1f, view(R.id.list_view).getAlpha(), 0f);
    }

    @Test
    public void invalidInputIsRefusedAndNoWordShowsTheNoResultsRow() throws Exception {
        EditText letters = view(R.id.your_letters);
        letters.setText("q1|u");
        // The digit and the "|" are dropped, and the case stays as typed, unlike input from the
        // keyboard.
        assertEquals("qu", letters.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.letter_watcher_error_only_letters), ShadowToast.getTextOfLatestToast());
        // Neither input starts a search, so the button stays enabled. The last toast comes from
        // "a???".
        for (String input : new String[] {"", "a???"}) {
            letters.setText(input);
            view(R.id.search_button).performClick();
            assertTrue(view(R.id.search_button).isEnabled());
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lettersWildCardError), ShadowToast.getTextOfLatestToast());
        // No search has run, so the list is still transparent.
        assertEquals(0f, view(R.id.list_view).getAlpha(), 0f);

        letters.setText("zzz");
        search();
        // A search with no match leaves a single row under the header, which holds the message
        // text in its word cell.
        assertEquals(1, rows().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NoResultsFound), rows().get(0)[0]);
        // The message row is disabled, so tapping it does nothing.
        assertFalse(((ListView) view(R.id.list_view)).getAdapter().isEnabled(1));
    }

    /** Rows ordered by the column (0 word, 1 length, 2 score), descending when sign is 1. */
    private void assertOrder(int column, int sign) {
        List<String[]> rows = rows();
        for (int i = 1; i < rows.size(); i++) {
            String a = rows.get(i - 1)[column], b = rows.get(i)[column];
            // Word cells compare as Strings and the other cells as ints. For example, with column
            // 2 and sign 1, the cells "12" and "2" give 12 - 2 = 10, which is ≥ 0 and passes; sign
            // -1 requires ascending order instead. On failure, the message shows all the rows.
            int order = column == 0 ? a.compareTo(b) : Integer.parseInt(a) - Integer.parseInt(b);
            assertTrue(words(), order * sign >= 0);
        }
    }

    @Test
    public void eachHeaderSortsItsColumnBothWaysAndHidingLengthFallsBackToScore() throws Exception {
        ((EditText) view(R.id.your_letters)).setText("rat?");
        ((EditText) view(R.id.contains_letters)).setText("e");
        ((RadioButton) view(R.id.beginning_word)).setChecked(true);
        search();
        // The rack "rat?", the board letter "e" and the "beginning" mode give 12 rows, ordered by
        // score from highest to lowest.
        assertEquals(12, rows().size());
        assertOrder(2, 1);
        // Pairs of a header id and the column it sorts. For each header, the first click sorts
        // descending and the second ascending, whatever column the previous header sorted.
        int[][] headers = {{R.id.header_alpha, 0}, {R.id.header_score, 2}, {R.id.header_length, 1}};
        for (int[] header : headers) {
            view(header[0]).performClick();
            assertOrder(header[1], 1);
            view(header[0]).performClick();
            assertOrder(header[1], -1);
        }

        // Looked up through the activity, because this button is not inside the fragment's root
        // view.
        controller.get().findViewById(R.id.invisibleButton).performClick();
        prefs.edit().putBoolean("pref_show_length_column", false).commit();
        assertEquals(View.GONE, view(R.id.header_length).getVisibility());
        // With the length column hidden, rows() reads "-" for it.
        assertEquals("-", rows().get(0)[1]);
        // The order falls back to score, highest first, and the score header's arrow shows the
        // matching descending_invisible drawable.
        assertOrder(2, 1);
        ImageView arrow = view(R.id.score_iv);
        assertEquals(R.drawable.descending_invisible, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keyboardFollowsTheDictionaryAndKeySizeAndTheClearButtonsEmptyTheFields() throws Exception {
        InvisibleKeyboardView keyboard = view(R.id.keyboard_view);
        // Key height before the settings change, used as the base for the 3/2 check.
        int height = keyboard.getKeyboard().getKeys().get(0).height;
        prefs.edit().putString("dictionary_v5", "3").putString("keyboard_key_size", "2").commit();
        Keyboard.Key enye = null;
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            // Keeps the last key whose first code is 241 (ñ), or null if the layout has none.
            enye = key.codes[0] == 241 ? key : enye;
        }
        assertNotNull(enye);
        // The multiplication comes first, so the integer result stays exact; for example, a height
        // of 100 gives 150.
        assertEquals(height * 3 / 2, enye.height);

        EditText letters = view(R.id.your_letters), board = view(R.id.contains_letters);
        letters.setText("ab");
        board.setText("cd");
        // Clearing the board field also sends the next key there, so "ab" stays and the key lands
        // in the board field as upper-case Ñ.
        view(R.id.contains_letters_clear).performClick();
        keyboard.onKey(241, null);
        assertEquals("ab", letters.getText().toString());
        assertEquals("Ñ", board.getText().toString());
        view(R.id.your_letters_clear).performClick();
        keyboard.onKey('e', null);
        assertEquals("E", letters.getText().toString());

        ((RadioButton) view(R.id.end_word)).setChecked(true);
        // Clearing empties both fields, resets the mode to "any word", moves focus to the letters
        // field and keeps the keyboard shown.
        view(R.id.clear_button).performClick();
        assertEquals("", letters.getText().toString() + board.getText());
        assertTrue(((RadioButton) view(R.id.any_word)).isChecked());
        assertTrue(letters.hasFocus());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }
}
