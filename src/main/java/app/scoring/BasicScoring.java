/*
 * Scores a played word for a 15x15 board. letterValue maps each letter a..z to a tile value
 * through seven disjoint letter groups. score walks the word's positions and asks the Word for the
 * bonus at each one. Letter bonuses scale one letter, word bonuses multiply a running factor that
 * is applied once to the whole letter sum, and a fixed bingo amount is added last. bonusGrid and
 * letterCounts are public static tables for other code; nothing in this class reads or changes
 * them.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class BasicScoring extends LanguageRules {

    /**
     * Fifteen rows of fifteen squares; the single START_NO_BONUS sits at the centre,
     * bonusGrid[7][7].
     */
    public static BonusType [][] bonusGrid = {
            {BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
    };

    //
    // letterCounts array holds the total number of tiles by letter
    //
    public static int[] letterCounts = {9,2,2,4,12,2,3,2,9,1,1,4,2,6,8,2,1,6,4,6,3,2,2,1,2,1,2};

    // letters grouped by tile value
    private static char[] oneLetters = new char[] {'a','e','i','l','n','o','r','s','t','u'};
    private static char[] twoLetters = new char[] {'d','g','p'};
    private static char[] threeLetters = new char[] {'b','c','m'};
    private static char[] fourLetters = new char[] {'f','h','v','w','y'};
    private static char[] fiveLetters = new char[] {'k'};
    private static char[] eightLetters = new char[] {'j','x'};
    private static char[] tenLetters = new char[] {'q','z'};

    /**
     * Added once, after the word factor has been applied, so a double or triple word never
     * multiplies it.
     */
    private static int bingoBonus = 40;

    /**
     * Returns the value of the first group that contains2 reports as holding c, checking from 1 up
     * to 10. The seven groups split the 26 lowercase letters with no overlap, so for a..z the
     * order of checks does not change the answer: 'k' gives 5 and 'q' gives 10.
     */
    public static int letterValue(char c) {
        if (LanguageRules.contains2(c, oneLetters)) {
            return 1;
        } else if (LanguageRules.contains2(c, twoLetters)) {
            return 2;
        } else if (LanguageRules.contains2(c, threeLetters)) {
            return 3;
        } else if (LanguageRules.contains2(c, fourLetters)) {
            return 4;
        } else if (LanguageRules.contains2(c, fiveLetters)) {
            return 5;
        } else if (LanguageRules.contains2(c, eightLetters)) {
            return 8;
        } else if (LanguageRules.contains2(c, tenLetters)) {
            return 10;
        }
        // A character in no group scores 0 instead of raising an error, so it adds nothing to a
        // word.
        return 0;
    }

    /**
     * Adds up letterValue for each position, scaled by that position's letter bonus, multiplies by
     * the product of the word bonuses, then adds bingoBonus. Example, "cat" with 'a' on DL_BONUS
     * and 't' on DW_BONUS: 3 + 1*2 + 1 = 6, times 2 = 12, and 52 when isBingo is true and w.index
     * is at least 7. An empty text skips the loop and yields 0, or 40 for a bingo.
     */
    public static int score(Word w, boolean isBingo) {
        // Locale.ROOT keeps locale-specific casing rules, such as the Turkish dotted and dotless
        // i, from turning a letter into a character that no lowercase group holds.
        String text = w.text.toLowerCase(Locale.ROOT);
        int letterSum = 0;
        int wordMultiplier = 1;

        for (int i=0; i<text.length(); i++) {
            int iLetterMultiplier = 1;
            // Each position carries one bonus value, so it either scales its own letter or feeds
            // the word factor, never both.
            BonusType bonus = w.getBonus(i);
            if (bonus == BonusType.DL_BONUS) {
                iLetterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                iLetterMultiplier = 3;
            } else {
                // Word bonuses compound: two DW_BONUS squares give a factor of 4, and DW plus TW
                // gives 6. Any other value, including START_NO_BONUS, leaves both multipliers
                // unchanged.
                if (bonus == BonusType.DW_BONUS) {
                    wordMultiplier *= 2;
                } else if (bonus == BonusType.TW_BONUS) {
                    wordMultiplier *= 3;
                }
            }
            // Positions listed in w.getTiles() add no letter points. A word bonus at such a
            // position still counts, because the bonus is read before this check.
            if (!w.getTiles().contains(i)) {
                letterSum += BasicScoring.letterValue(text.charAt(i)) * iLetterMultiplier;
            }
        }

        // Applied once after the loop, so letter bonuses end up inside the word factor: 6 * 2 = 12
        // in the example above.
        letterSum *= wordMultiplier;

        // The caller's flag alone adds nothing; w.index must also be at least 7.
        boolean isConfirmedBingo = isBingo && (w.index >= 7);
        if (isConfirmedBingo) {
            letterSum += BasicScoring.bingoBonus;
        }

        return letterSum;
    }

}
