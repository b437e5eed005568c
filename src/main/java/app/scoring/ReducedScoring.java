/*
 * Scores words for a variant with its own letter values and two board layouts: a 15x15 bonusGrid
 * and an 11x11 secondaryBonusGrid. letterValue looks up a..z in seven disjoint groups. score
 * combines those values with the per-position bonuses the Word reports: letter bonuses scale
 * single letters, word bonuses build one factor, and a 35-point bingo amount is added last. The
 * grids and per-letter tables are public static data for other code; this class reads only its
 * character groups and bingoBonus.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * score handles only DL, TL, DW and TW; any other bonus value it meets counts as no bonus.
 */
public class ReducedScoring extends LanguageRules {

    /**
     * START_NO_BONUS is at bonusGrid[7][7] here and at secondaryBonusGrid[5][5] in the 11x11
     * layout below.
     */
    public static BonusType [][] bonusGrid = {
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
    };

    // smaller 11x11 board layout
    public static BonusType[][] secondaryBonusGrid = {
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
    };

    // letters grouped by tile value
    private static char[] oneLetters = new char[] {'a','e','i','n','o','r','s','t'};
    /**
     * More letters sit in the high groups than in the other scoring classes: six letters, among
     * them 'k', 'w' and 'y', are worth 10. The seven arrays still cover each letter a..z exactly
     * once.
     */
    private static char[] twoLetters = new char[] {'l','u'};
    private static char[] threeLetters = new char[] {'d'};
    private static char[] fourLetters = new char[] {'c','m','p'};
    private static char[] fiveLetters = new char[] {'b','f','g','h'};
    private static char[] eightLetters = new char[] {'v','z'};
    private static char[] tenLetters = new char[] {'j','k','q','w','x','y'};

    //
    // per-letter tables, indexed a..z plus one extra entry
    //
    public static int[] letterCounts = {5,1,1,2,7,1,1,1,4,1,
                                        1,2,1,2,4,1,1,2,4,2,
                                        1,1,1,1,1,1,2};
    /**
     * Neither letterValue nor score reads this table; points come from the character groups above.
     * It has 27 entries, like letterCounts, and they total 99.
     */
    public static int[] letterValues = {12,2,2,3,13,2,2,2,7,1,
                                        1,4,2,6,7,2,1,6,6,6,
                                        4,1,1,1,1,1,3};

    /**
     * Added after the word factor, so a triple word does not multiply it.
     */
    private static int bingoBonus = 35;

    // compute letter value based on default letter value
    public static int letterValue(char c) {
        // Returns at the first matching group. For example, 'd' fails two checks and returns 3,
        // and 'v' fails five and returns 8.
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
        // A character in no group scores 0, so it adds nothing to a word.
        return 0;
    }

    /**
     * Sums letter values scaled by letter bonuses, multiplies by the product of word bonuses, then
     * adds bingoBonus. Example, "yak" with 'a' on TL_BONUS and 'y' on TW_BONUS: 10 + 1*3 + 10 =
     * 23, times 3 = 69, and 104 when isBingo is true and w.index is at least 7. An empty text
     * gives 0, or 35 for a bingo.
     */
    public static int score(Word w, boolean isBingo) {
        // Locale.ROOT lowercasing lets the all-lowercase groups match whatever the case of the
        // stored text.
        String text = w.text.toLowerCase(Locale.ROOT);
        int letterSum = 0;
        int wordMultiplier = 1;

        for (int i=0; i<text.length(); i++) {
            int iLetterMultiplier = 1;
            // One bonus per position: it goes either into this letter's multiplier or into the
            // word factor.
            BonusType bonus = w.getBonus(i);
            if (bonus == BonusType.DL_BONUS) {
                iLetterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                iLetterMultiplier = 3;
            } else {
                if (bonus == BonusType.DW_BONUS) {
                    wordMultiplier *= 2;
                } else if (bonus == BonusType.TW_BONUS) {
                    wordMultiplier *= 3;
                }
            }
            // Positions in w.getTiles() add no letter points, but a word bonus found at them above
            // still applies.
            if (!w.getTiles().contains(i)) {
                letterSum += ReducedScoring.letterValue(text.charAt(i)) * iLetterMultiplier;
            }
        }

        // Applied once, after the whole letter sum is known: 23 * 3 = 69 in the example.
        letterSum *= wordMultiplier;

        // The caller's flag counts only together with w.index being at least 7.
        boolean isConfirmedBingo = isBingo && (w.index >= 7);
        if (isConfirmedBingo) {
            letterSum += ReducedScoring.bingoBonus;
        }

        // Never negative, because letter values are zero or positive and every multiplier is at
        // least 1.
        return letterSum;
    }

}
