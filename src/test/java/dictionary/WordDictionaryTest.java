package dictionary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.board2.BoardType;
import app.board2.SavedBoard;
import app.board2.Tile;
import app.scoring.GameType;

import com.sytetor.zenrador.common.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WordDictionaryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Selects game and dictionary by ordinal, as the settings store them, and loads like the app. */
    private WordDictionary select(int game, int dictionary) {
        prefs.edit().putString("game_select", "" + game).putString("dictionary_v5", "" + dictionary)
                .putLong("time_server_dictionary_last_checked", System.currentTimeMillis()).commit();
        WordDictionary wordDictionary = new WordDictionary(app);
        wordDictionary.setDictionaryType(WordDictionary.DictionaryType.values()[dictionary]);
        return wordDictionary;
    }

    private static Map<String, Integer> scores(List results) {
        Map<String, Integer> map = new TreeMap<>();
        for (Object o : results) {
            map.put(((Word) o).text, ((Word) o).score);
        }
        return map;
    }

    @Test
    public void rackWithBlankFindsTheWordsOfTheEmbeddedListItMakes() {
        WordDictionary dictionary = select(11, WordDictionary.DictionaryType.ENABLE.ordinal());
        dictionary.searchContaining("qu?", "");
        // The blank's letter scores nothing: QUA is q 10 + u 1.
        assertEquals(new TreeMap<>(Map.of("CU", 1, "MU", 1, "NU", 1, "QT", 10, "QUA", 11, "SQ", 10,
                "UH", 1, "UM", 1, "UP", 1, "US", 1)), scores(dictionary.getResults()));
    }

    @Test
    public void filtersKeepTheLengthRangeAndTheBoardLetters() {
        WordDictionary dictionary = select(11, WordDictionary.DictionaryType.ENABLE.ordinal());
        prefs.edit().putString("min_word_length_filter", "3").putString("max_word_length_filter", "3").commit();
        dictionary.searchContaining("qu?", "");
        assertEquals(Map.of("QUA", 11), scores(dictionary.getResults()));
        prefs.edit().putString("min_word_length_filter", "2").putBoolean("pref_capital_letters", false).commit();
        dictionary.searchBeginning("q?", "u");
        assertEquals(Map.of("uh", 1, "um", 1, "up", 1, "us", 1), scores(dictionary.getResults()));
        // A board letter is no blank: it scores.
        dictionary.searchEnding("q", "t");
        assertEquals(Map.of("qt", 11), scores(dictionary.getResults()));
    }

    @Test
    public void solveBoardReturnsTheBestMoveFirst() {
        WordDictionary dictionary = select(0, 0);
        Tile[][] board = new Tile[11][11];
        for (Tile[] row : board) {
            for (int col = 0; col < row.length; col++) {
                row[col] = new Tile();
            }
        }
        for (int i = 0; i < 3; i++) {
            board[5][4 + i] = new Tile("cat".charAt(i), false);
        }
        Tile[] rack = {new Tile('o', false), new Tile('x', false), new Tile('.', true), new Tile('z', false)};
        dictionary.solveBoard(new SavedBoard("test", GameType.values()[0], rack, board, BoardType.FAST_PLAY));

        // Down from (5,7): a blank S hooks CAT into CATS (4+1+1), O, then X on the triple letter.
        Word best = (Word) dictionary.getResults().get(0);
        assertEquals("SOX", best.text);
        assertEquals(6 + 1 + 8 * 3, best.score);
        assertEquals(5, best.wordMultiplier);
        assertEquals(7, best.letterBonus);
        assertEquals(true, best.isBlank);
        for (Object o : dictionary.getResults()) {
            assertEquals(true, ((Word) o).score <= best.score);
        }
    }
}
