/*
 * Checks the saved-board format and the BoardStore list kept in default preferences under
 * Robolectric. It covers a JSON round trip, the fallback for entries without a board type,
 * selection order and persistence across new store instances, and skipping an entry that cannot be
 * read.
 */
package app.board2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import app.scoring.GameType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an 11 by 11 board of empty tiles with a plain 'q' and a blank 'i' at the centre, and
     * a rack of one plain letter and one blank.
     */
    private static SavedBoard board(String name) {
        Tile[][] tiles = new Tile[11][11];
        for (Tile[] row : tiles) {
            for (int col = 0; col < row.length; col++) {
                row[col] = new Tile();
            }
        }
        tiles[5][5] = new Tile('q', false);
        tiles[5][6] = new Tile('i', true);
        Tile[] rack = {new Tile('a', false), new Tile('.', true)};
        return new SavedBoard(name, GameType.values()[7], rack, tiles, BoardType.FAST_PLAY);
    }

    @Test
    public void savedBoardJsonBothWays() throws Exception {
        JSONObject json = board("one").toJson();
        // The rack is stored as one character per tile, so the blank tile shows up as '.'.
        assertEquals("a.", json.getString("board_rack"));
        // One character per square: 11 × 11 = 121.
        assertEquals(121, json.getString("board_letters").length());

        SavedBoard back = SavedBoard.fromJson(json);
        assertEquals("one", back.getName());
        assertEquals(GameType.values()[7], back.getGame());
        assertEquals(BoardType.FAST_PLAY, back.getBoardType());
        assertTrue(back.getRack()[1].blank);
        assertEquals('q', back.getBoard()[5][5].letter);
        assertEquals(false, back.getBoard()[5][5].blank);
        assertEquals('i', back.getBoard()[5][6].letter);
        assertTrue(back.getBoard()[5][6].blank);

        // Entries saved before board types: the fast-play flag decides.
        json.remove("board_type_key");
        // With no board type key, the fast_play flag picks the type, and false gives CLASSIC.
        json.put("fast_play", false);
        assertEquals(BoardType.CLASSIC, SavedBoard.fromJson(json).getBoardType());
        // An entry without a rack makes fromJson return null instead of throwing.
        json.remove("board_rack");
        assertNull(SavedBoard.fromJson(json));
    }

    @Test
    public void saveSelectAndDelete() {
        BoardStore store = new BoardStore(app);
        final List<SavedBoard> loaded = new ArrayList<>();
        store.addListener(new BoardListener() {
            public void newBoardRequest() {
            }

            public void saveBoardRequest(String saveBoardName) {
            }

            public void loadBoard(SavedBoard savedBoard) {
                loaded.add(savedBoard);
            }
        });
        store.saveBoard(board("one"));
        store.saveBoard(board("two"));
        // The most recently saved board comes first.
        assertArrayEquals(new String[]{"two", "one"}, store.getSavedBoardNames());

        // Selecting a board loads it through the listeners, makes it current and moves it to the
        // front of the list.
        store.selectBoard("one");
        assertEquals("one", loaded.get(0).getName());
        assertEquals("one", store.getCurrentBoard());
        assertArrayEquals(new String[]{"one", "two"}, store.getSavedBoardNames());

        // An unknown name loads nothing and leaves the order unchanged.
        store.selectBoard("none");
        assertEquals(1, loaded.size());
        assertArrayEquals(new String[]{"one", "two"}, store.getSavedBoardNames());

        store.deleteSavedBoard("two");
        // A new store reads preferences again, which shows that the deletion and the current board
        // were both written out.
        BoardStore reopened = new BoardStore(app);
        assertArrayEquals(new String[]{"one"}, reopened.getSavedBoardNames());
        assertEquals("one", reopened.getCurrentBoard());
    }

    @Test
    public void anUnreadableSavedEntryIsSkipped() throws Exception {
        // The first entry has only a name and lacks the other fields, so it cannot be read.
        String saved = "[{\"board_saved_name\":\"x\"}," + board("one").toJson() + "]";
        // commit writes synchronously, so the constructor below already sees the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("saved_boards", saved).commit();
        assertArrayEquals(new String[]{"one"}, new BoardStore(app).getSavedBoardNames());
    }
}
