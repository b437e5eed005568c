/*
 * Builds WordDictionary the way the app does, from settings written just before, and checks the
 * words and scores its searches return under the length filters, the case setting and board
 * letters. select must run before each search setup, and later pref writes take effect on searches
 * already built.
 */
package dictionary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
        // Ordinals are stored as strings, as the settings screen stores them.
        prefs.edit().putString("game_select", "" + game).putString("dictionary_v5", "" + dictionary)
                .putLong("time_server_dictionary_last_checked", System.currentTimeMillis()).commit();
        WordDictionary wordDictionary = new WordDictionary(app);
        // An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        wordDictionary.setDictionaryType(WordDictionary.DictionaryType.values()[dictionary]);
        return wordDictionary;
    }

    /**
     * The results come as a raw List, so each element is cast to Word. The TreeMap sorts keys by
     * text, and a repeated text keeps the last score.
     */
    private static Map<String, Integer> scores(List results) {
        Map<String, Integer> map = new TreeMap<>();
        for (Object o : results) {
            map.put(((Word) o).text, ((Word) o).score);
        }
        return map;
    }

    @Test
    public void filtersKeepTheLengthRangeAndTheBoardLetters() {
        WordDictionary dictionary = select(11, WordDictionary.DictionaryType.ENABLE.ordinal());
        // With the minimum and maximum both at 3, only three-letter words pass.
        prefs.edit().putString("min_word_length_filter", "3").putString("max_word_length_filter", "3").commit();
        dictionary.searchContaining("qu?", "");
        assertEquals(Map.of("QUA", 11), scores(dictionary.getResults()));
        prefs.edit().putString("min_word_length_filter", "2").putBoolean("pref_capital_letters", false).commit();
        // With capitals off, words come back in lower case. Every hit here scores 1, so the blank
        // scores nothing.
        dictionary.searchBeginning("q?", "u");
        assertEquals(Map.of("uh", 1, "um", 1, "up", 1, "us", 1), scores(dictionary.getResults()));
        // A board letter is no blank: it scores.
        dictionary.searchEnding("q", "t");
        // The rack's q plus the board's t gives "qt", and its 11 points include the board letter.
        assertEquals(Map.of("qt", 11), scores(dictionary.getResults()));
    }
}
