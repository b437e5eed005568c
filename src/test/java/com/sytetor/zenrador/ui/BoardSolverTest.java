/*
 * Drives board mode through touch events sent to the window, then checks the board, rack, search
 * results, bag statistics and saved boards. start writes the preferences for board mode, game 11,
 * its dictionary and a 15-square board before ZenraDor is built, then keeps the solver fragment's
 * view and its board and rack in fields that all helpers use. Board cells are the board's children
 * in row order, so cell(r, c) is child r * 15 + c. row and rack read tiles back as text, with
 * blank tiles in lower case, and trim the surrounding spaces.
 */
package com.sytetor.zenrador.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.zenrador.AppPrefs;
import com.sytetor.zenrador.BoardManagementActivity;
import com.sytetor.zenrador.R;
import com.sytetor.zenrador.ZenraDor;
import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.common.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.board2.Tile;
import app.core.AppPreferences;

/** Board mode from the main screen, driven by touches: the settings pick game 11, the embedded list and a 15x15 board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BoardSolverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ZenraDor> controller;
    private ZenraDor main;
    private View root;
    private BoardView board;
    private RackView rack;

    @Before
    public void start() {
        // These flags and the preferences below have to be in place before ZenraDor is built,
        // since the activity starts from them.
        AppPreferences.setReset(app, false);
        AppPrefs.setShowEula(app, false);
        // mode_select 1 is board mode; the last server dictionary check is stored as the current
        // time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode_select", "1")
                .putString("game_select", "11").putString("dictionary_v5", "11").putString("wwf_board_type_key", "15")
                .putLong("time_server_dictionary_last_checked", System.currentTimeMillis()).commit();
        controller = Robolectric.buildActivity(ZenraDor.class).setup();
        main = controller.get();
        idle();
        root = main.getSupportFragmentManager().findFragmentById(R.id.solverFragment).getView();
        board = root.findViewById(R.id.solver_board_view);
        rack = root.findViewById(R.id.solver_rack_view);
        // One child view per square: 15 * 15 gives 225 cells.
        assertEquals(15 * 15, board.getChildCount());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LetterTileView cell(int row, int col) {
        return (LetterTileView) board.getChildAt(row * 15 + col);
    }

    private View slot(int i) {
        return rack.getChildAt(i);
    }

    /**
     * Scans the drag keyboard for the key with that letter; the loop has no bound, so a letter
     * with no key ends in a NullPointerException once getChildAt passes the last child.
     */
    private View key(char letter) {
        ViewGroup keys = root.findViewById(R.id.solver_drag_keyboard);
        for (int i = 0; ; i++) {
            if (((LetterTileView) keys.getChildAt(i)).getLetter().letter == letter) {
                return keys.getChildAt(i);
            }
        }
    }

    /** Finger down on one view, moved to the centre of the other and lifted there (the board may be zoomed). */
    private void drag(View from, View to) {
        // One touch down on the source, two moves and one lift on the target, each sent to the
        // decor view so the app's own touch handling routes them.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            View at = (action == MotionEvent.ACTION_DOWN) ? from : to;
            int[] xy = new int[2];
            at.getLocationInWindow(xy);
            // The parent's scale is taken into the half size, so the point lands in the centre
            // even when the board is zoomed: a 40-pixel cell under scale 2 is drawn 80 wide and is
            // hit 40 pixels in from its left.
            float half = ((View) at.getParent()).getScaleX() / 2;
            long now = SystemClock.uptimeMillis();
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    xy[0] + at.getWidth() * half, xy[1] + at.getHeight() * half, 0));
            // Idling after each event lets the drag's handlers run before the next event arrives.
            idle();
        }
    }

    private String row(int row) {
        StringBuilder text = new StringBuilder();
        for (Tile tile : board.getLetters()[row]) {
            // A blank tile reads as its letter in lower case, so a blank S shows as "s".
            text.append(tile.blank ? Character.toLowerCase(tile.letter) : tile.letter);
        }
        return text.toString().trim();
    }

    private String rack() {
        StringBuilder text = new StringBuilder();
        for (Tile tile : rack.getLetters()) {
            text.append(tile.letter);
        }
        return text.toString().trim();
    }

    /**
     * Clicks search, then polls up to 400 times at 25 ms, about 10 seconds, for the results
     * gallery to show; the gallery is returned even if it never shows, leaving the caller's
     * assertions to fail.
     */
    private Gallery search() throws InterruptedException {
        root.findViewById(R.id.search_button).performClick();
        Gallery results = root.findViewById(R.id.results_gallery);
        for (int i = 0; (i < 400) && (results.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(25);
            idle();
        }
        return results;
    }

    /**
     * Depth-first search for a TextView with exactly this text: the first match in child order
     * wins, and null means none.
     */
    private static TextView text(View view, String text) {
        if ((view instanceof TextView) && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View dialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Builds the saved-boards screen from the intent the manage button made ZenraDor start.
     */
    private BoardManagementActivity manage() {
        root.findViewById(R.id.manage_board_button).performClick();
        BoardManagementActivity activity = Robolectric.buildActivity(BoardManagementActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // ZenraDor pauses under the saved-boards screen and resumes when it closes.
        controller.pause().resume();
        return activity;
    }

    @Test
    public void boardSetUpByDraggingGivesTheBestMoveWhichIsPlacedAndLeavesTheBag() throws Exception {
        // C goes to row 7, column 6; A and T later fill columns 7 and 8, making CAT.
        drag(key('C'), cell(7, 6));
        // That drop zoomed the board in around (7, 6): a far corner refuses a drop until a touch on
        // an empty cell (a drag that stays there) zooms back out, as it does again after the corner's drop.
        drag(key('E'), cell(0, 0));
        assertTrue(cell(0, 0).getLetter().isEmpty());
        drag(cell(7, 9), cell(7, 9));
        drag(key('E'), cell(0, 0));
        assertEquals('E', cell(0, 0).getLetter().letter);
        // A board tile dropped on the delete highlight leaves the board.
        drag(cell(0, 0), root.findViewById(R.id.board_highlight_delete));
        drag(cell(5, 5), cell(5, 5));
        drag(key('A'), cell(7, 7));
        drag(key('T'), slot(0));
        // A rack tile dragged onto the board moves there, leaving slot 0 free for the O below.
        drag(slot(0), cell(7, 8));
        drag(key('O'), cell(10, 4));
        // A board tile dropped on a rack slot moves to the rack: row 10 ends empty and O is the
        // first rack tile.
        drag(cell(10, 4), slot(0));
        drag(key('X'), slot(1));
        drag(key('Z'), slot(2));
        drag(key('Q'), slot(3));
        drag(slot(3), root.findViewById(R.id.board_highlight_delete));
        drag(key('E'), cell(4, 4));
        drag(cell(4, 4), root.findViewById(R.id.board_highlight_delete));
        // The "." key is the blank; on the rack it keeps "." as its letter.
        drag(key('.'), slot(3));
        assertEquals("CAT", row(7));
        assertEquals("", row(4) + row(10));
        assertEquals("OXZ.", rack());

        Gallery results = search();
        // Item 0 of the free build is the remove-ads placeholder: a long press on it looks nothing up.
        assertTrue(((Word) results.getItemAtPosition(0)).text.isEmpty());
        assertFalse(results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0));
        // The best play is item 1: SOX for 30, down column 5 from row 7, using the blank as S in
        // front of CAT.
        Word best = (Word) results.getItemAtPosition(1);
        assertEquals("SOX 30 down from row 7 col 5", best.text + " " + best.score + " down from row "
                + best.startRow + " col " + best.startCol);
        // Every later result scores at most the best one's 30.
        for (int i = 2; i < results.getCount(); i++) {
            assertTrue(((Word) results.getItemAtPosition(i)).score <= best.score);
        }
        // The best result is previewed as soon as the results show, on cells (7, 5), (8, 5) and
        // (9, 5).
        assertTrue(cell(7, 5).hasPreview() && cell(8, 5).hasPreview() && cell(9, 5).hasPreview());
        // Choosing a result previews it: XOR across row 8 from col 7 (blank R).
        assertEquals("XOR", ((Word) results.getItemAtPosition(3)).text);
        // Selecting item 3 moves the preview from SOX to XOR in row 8.
        results.setSelection(3);
        idle();
        assertTrue(!cell(7, 5).hasPreview() && cell(8, 7).hasPreview() && cell(8, 9).hasPreview());

        // Closing clears the preview and hides the gallery; the id is spelt resutls_close_button.
        root.findViewById(R.id.resutls_close_button).performClick();
        assertFalse(cell(8, 7).hasPreview());
        assertEquals(View.GONE, results.getVisibility());

        // A new search puts the best result first again, and Place lays it down: blank s before
        // CAT, O and X below it, and only Z left on the rack.
        search();
        root.findViewById(R.id.results_place_button).performClick();
        assertEquals("sCAT", row(7));
        assertEquals("O", row(8));
        assertEquals("X", row(9));
        assertEquals("Z", rack());
        assertEquals(View.GONE, results.getVisibility());

        // The bag statistics open from the main menu's popup window.
        main.findViewById(R.id.menuButton).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bagButton).performClick();
        View bag = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LetterStatsDialog);
        // Game 11's bag of 100: 9 A, 1 X, 2 blanks; 6 tiles are played and Z is on the rack (93 unseen).
        String[] cells = {"A", "8/9", "9%", "X", "0/1", "0%", "Z", "0/1", "0%", "O", "7/8", "8%"};
        // Percentages are taken over the 93 unseen tiles: A, 8 of 93, is 8.6 and shows 9%; O, 7 of
        // 93, is 7.5 and shows 8%; Z counts as seen since it is on the rack.
        for (int i = 0; i < cells.length; i += 3) {
            // Each letter label sits in a cell group together with its count and percent views.
            ViewGroup cell = (ViewGroup) text(bag, cells[i]).getParent();
            assertEquals(cells[i + 1], ((TextView) cell.findViewById(R.id.count_remaining)).getText().toString());
            assertEquals(cells[i + 2], ((TextView) cell.findViewById(R.id.percent_remaining)).getText().toString());
        }
    }

    @Test
    public void blankAsksForItsLetterAndTheBoardIsSavedNewedLoadedAndDeleted() {
        // A blank dropped on the board opens a letter picker; picking E makes a blank E, which row
        // shows as "e".
        drag(key('.'), cell(7, 7));
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "E").performClick();
        idle();
        // A picker left with Back leaves the next blank unplaced instead of repeating the last pick.
        drag(key('.'), cell(7, 8));
        ShadowDialog.getLatestDialog().cancel();
        idle();
        drag(key('Q'), slot(0));
        // Row 7 holds only "e" because the second blank, whose picker was cancelled, was never
        // placed.
        assertEquals("e", row(7));
        assertEquals("Q", rack());

        BoardManagementActivity boards = manage();
        boards.findViewById(R.id.saveButton).performClick();
        ((TextView) boards.findViewById(R.id.saveBoardText)).setText("");
        boards.findViewById(R.id.saveSaveButton).performClick();
        idle();
        assertFalse(boards.isFinishing());
        assertEquals(0, ((ZenraDorFreeApplication) app).getBoardManager().getSavedBoardNames().length);
        ((TextView) boards.findViewById(R.id.saveBoardText)).setText("my game!");
        boards.findViewById(R.id.saveSaveButton).performClick();
        assertTrue(boards.isFinishing());
        assertArrayEquals(new String[] {"mygame"}, ((ZenraDorFreeApplication) app).getBoardManager().getSavedBoardNames());

        // A new board clears both board and rack.
        manage().findViewById(R.id.newBoardButton).performClick();
        assertEquals("", row(7) + rack());

        boards = manage();
        ListView list = boards.findViewById(R.id.loadBoardListView);
        // Selecting the first saved board and pressing Load restores the blank e and the Q on the
        // rack.
        list.performItemClick(list.getChildAt(0), 0, 0);
        boards.findViewById(R.id.loadBoardBoardButton).performClick();
        assertTrue(boards.isFinishing());
        assertEquals("e", row(7));
        assertEquals("Q", rack());

        boards = manage();
        // Deleting asks first, in a dialog whose positive button reads "Delete".
        boards.findViewById(R.id.deleteBoardButton).performClick();
        idle();
        assertEquals("Delete", ((TextView) dialog(R.id.dialog_btn_positive)).getText().toString());
        dialog(R.id.dialog_btn_positive).performClick();
        idle();
        assertEquals(0, ((ListView) boards.findViewById(R.id.loadBoardListView)).getCount());

        // The settings rule the board: game 0 on its 11x11 board.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("game_select", "0").putString("wwf_board_type_key", "11").commit();
        // The board is rebuilt from the new preferences with no restart of the activity: 11 * 11
        // gives 121 cells.
        assertEquals(11 * 11, board.getChildCount());
    }
}
