/*
 * Checks that ScoreCalculator takes letter values, bonus squares and bingo scoring from the game,
 * dictionary and variant stored in the default shared preferences. Each test writes those keys
 * through select, builds a calculator and compares its scores with literal expectations. Later
 * select calls on the same calculator show that it reads the preferences on each call rather than
 * once at construction. The last test checks that case folding does not depend on the default
 * locale.
 */
package app.scoring;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.board2.BoardType;

import com.sytetor.zenrador.common.Word;

import dictionary.WordDictionary.DictionaryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScoreCalculatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private void select(int game, DictionaryType dictionary, String variant) {
        // Game and variant are stored as strings and the dictionary by its ordinal; commit writes
        // synchronously, so the next score call already sees the new values.
        prefs.edit().putString("game_select", "" + game).putString("dictionary_v5", "" + dictionary.ordinal())
                .putString("wwf_version", variant).commit();
    }

    @Test
    public void letterValuesFollowTheSelectedGameAndDictionary() {
        DictionaryType first = DictionaryType.values()[0];
        assertEquals(2, ScoreCalculator.letterScore('n', GameType.values()[0], first));
        // An uppercase letter is scored like its lowercase form.
        assertEquals(1, ScoreCalculator.letterScore('N', GameType.values()[11], DictionaryType.ENABLE));
        select(11, DictionaryType.ENABLE, "1");
        ScoreCalculator calculator = new ScoreCalculator(app);
        assertEquals(1, calculator.getLetterScore('n'));
        // The calculator built under game 11 now returns game 0's value, so nothing is cached when
        // it is constructed.
        select(0, first, "1");
        assertEquals(2, calculator.getLetterScore('n'));
        // The letters offered for a French game are the ones its scoring knows.
        select(11, DictionaryType.FRENCH, "1");
        // The French rules offer 26 letters, and 'e' is scored under the French values.
        assertEquals(26, LanguageProvider.createRules(app).getLetters().length);
        assertEquals(1, calculator.getLetterScore('e'));
    }

    @Test
    public void bonusSquaresFollowGameVariantAndBoardSize() {
        select(0, DictionaryType.values()[0], "1");
        ScoreCalculator calculator = new ScoreCalculator(app);
        assertEquals(BonusType.START_NO_BONUS, calculator.bonusAt(7, 7, BoardType.CLASSIC));
        assertEquals(BonusType.TW_BONUS, calculator.bonusAt(0, 3, BoardType.CLASSIC));
        assertEquals(BonusType.DL_BONUS, calculator.bonusAt(2, 2, BoardType.FAST_PLAY));
        assertEquals(BonusType.QW_BONUS, calculator.bonusAt(0, 0, BoardType.SUPER_SCORE));
        // Only the variant changes here, and the same fast-play square turns from double letter to
        // triple letter.
        select(0, DictionaryType.values()[0], "3");
        assertEquals(BonusType.TL_BONUS, calculator.bonusAt(2, 2, BoardType.FAST_PLAY));
        select(7, DictionaryType.TWL, "1");
        assertEquals(BonusType.DL_BONUS, calculator.bonusAt(0, 4, BoardType.FAST_PLAY));
        assertEquals(BonusType.NO_BONUS, calculator.bonusAt(0, 4, BoardType.CLASSIC));
    }

    @Test
    public void bingoNeedsSevenTilesAndBlanksScoreNothing() {
        select(0, DictionaryType.values()[0], "1");
        ScoreCalculator calculator = new ScoreCalculator(app);
        Word word = new Word("quiz");
        word.setBonus(BonusType.DL_BONUS, 3);
        word.index = 7;
        // Worked sum: q 10, u 2, i 1, and z 10 doubled by the double-letter bonus at position 3
        // gives 33. Passing false adds no bingo even though index is 7.
        assertEquals(10 + 2 + 1 + 2 * 10, calculator.scoreWordWithBingo(word, false));
        // scoreWord adds the 35-point bingo at index 7 while the bingo_bonus preference is unset.
        assertEquals(33 + 35, calculator.scoreWord(word));
        word.addTile(3);
        // After addTile(3) the base falls from 33 to 13, losing the doubled z's 20, so position 3
        // now scores nothing. Passing true adds the bingo.
        assertEquals(13 + 35, calculator.scoreWordWithBingo(word, true));
        word.index = 6;
        // At index 6 no bingo is added, even with true.
        assertEquals(13, calculator.scoreWordWithBingo(word, true));
        prefs.edit().putBoolean("bingo_bonus", false).commit();
        word.index = 7;
        // With bingo_bonus off, scoreWord leaves the bingo out even at index 7.
        assertEquals(13, calculator.scoreWord(word));
    }

    @Test
    public void aCapitalIScoresUnderATurkishLocale() {
        select(0, DictionaryType.values()[0], "1");
        ScoreCalculator calculator = new ScoreCalculator(app);
        Locale locale = Locale.getDefault();
        // Under Turkish rules, lowercasing 'I' with the default locale gives a dotless i, so the
        // uppercase word would score differently unless case is folded independently of the
        // locale.
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals(calculator.scoreWord(new Word("quiz")), calculator.scoreWord(new Word("QUIZ")));
        } finally {
            // Restored in finally so that later tests run under the previous default locale.
            Locale.setDefault(locale);
        }
    }
}
