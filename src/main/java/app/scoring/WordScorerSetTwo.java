/*
 * Computes word scores for a letter set in which k, w, x, y and z are worth 10 and j and q 8.
 * wordScore lower-cases the Word's text, looks up each position's square through getBonus, and
 * adds letterValue points scaled by DL or TL. DW and TW squares multiply into one factor applied
 * to the summed letters after the loop, and a flat 40 follows when the bingo test passes.
 * Positions listed by getTiles keep their word bonus but add no letter points. The scoring methods
 * are static and read only static arrays.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * Sets no letters array and overrides no hasUmlauts of its own, so both come from LanguageRules
 * unchanged.
 */
public class WordScorerSetTwo extends LanguageRules {

    /**
     * Fifteen rows of fifteen square types, with START_NO_BONUS only at row 7, column 7; wordScore
     * gets squares through Word.getBonus, not from this array.
     */
    public static BonusType[][] bonusGrid = {
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,	BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,	},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,	BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,	BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS}
    };

    /**
     * Twenty-seven numbers not consulted by letterValue or wordScore, which use the tier arrays
     * instead.
     */
    public static int[] letterValues = {10, 2, 2, 3, 14, 2, 3, 2, 9, 1, 1, 5, 3, 6, 6, 2, 1, 6, 6, 6, 6, 2, 1, 1, 1, 1, 2};

    /**
     * Each lower-case letter a to z sits in exactly one of these seven arrays, so every plain
     * letter scores from 1 to 10.
     */
    private static char[] tier1Letters = new char[]{'a', 'e', 'i', 'n', 'o', 'r', 's', 't', 'u'};

    private static char[] tier2Letters = new char[]{'d', 'g', 'l', 'm'};

    private static char[] tier3Letters = new char[]{'b', 'c', 'p'};

    private static char[] tier4Letters = new char[]{'f', 'h'};

    private static char[] tier5Letters = new char[]{'v'};

    /**
     * Worth 8; this set has no 6, 7 or 9 tier.
     */
    private static char[] tier8Letters = new char[]{'j', 'q'};

    private static char[] tier10Letters = new char[]{'k', 'w', 'x', 'y', 'z'};

    /**
     * Gets the value of a letter.
     *
     * @param letter The letter to get the value of
     * @return The value of the letter
     */
    public static int letterValue(char letter) {
        // Walks the tiers cheapest first and returns on the first membership hit; 'w' fails six
        // tests before matching tier10Letters for 10.
        if (contains2(letter, tier1Letters)) {
            return 1;
        } else if (contains2(letter, tier2Letters)) {
            return 2;
        } else if (contains2(letter, tier3Letters)) {
            return 3;
        } else if (contains2(letter, tier4Letters)) {
            return 4;
        } else if (contains2(letter, tier5Letters)) {
            return 5;
        } else if (contains2(letter, tier8Letters)) {
            return 8;
        } else if (contains2(letter, tier10Letters)) {
            return 10;
        } else {
            // A character in none of the arrays, such as an umlaut, a digit or a hyphen, is worth
            // 0.
            return 0;
        }
    }

    /**
     * Bingo bonus value
     */
    private static int bingoBonus = 40;

    /**
     * The thing to call to determine the score of a word.
     *
     * @param word The word to get the score of
     * @param b If a bingo bonus is desired
     * @return The score of the given word, as determined by the rules of this scoring set
     */
    public static int wordScore(Word word, boolean bingo) {
        // Lower-casing lets mixed-case text match the lower-case tier arrays; Locale.ROOT makes
        // the result the same under every default locale.
        String lower = word.text.toLowerCase(Locale.ROOT);
        int tempScore = 0;
        // Starts at 1 and is only ever multiplied, so it is always a product of 2s and 3s.
        int tempWordBonus = 1;

        for (int i = 0; i < lower.length(); i++) {
            int letterMultiplier = 1;
            BonusType bonusType = word.getBonus(i);

            // Apply the bonus of this letter's square
            if (bonusType == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonusType == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonusType == BonusType.DW_BONUS) {
                tempWordBonus *= 2;
            } else if (bonusType == BonusType.TW_BONUS) {
                // Compounds with earlier factors: a DW and a TW give 6 whichever comes first in
                // the word.
                tempWordBonus *= 3;
            }

            // Letters at positions listed by getTiles() add no points
            if (!word.getTiles().contains(i)) {
                // Listed positions add no letter points even on a DL or TL square, though a DW or
                // TW there has already counted.
                tempScore += letterValue(lower.charAt(i)) * letterMultiplier;
            }
        }
        // Example: b on DW (3), o (1) and x on TW (10) sum to 14, and 14 × 6 = 84; the line below
        // would make it 124 when bingo holds and index is at least 7.
        tempScore *= tempWordBonus;

        // The 40 is added after the word multiplier and is never multiplied: 54 becomes 94. It
        // requires bingo to be true and word.index >= 7.
        return (bingo && word.index >= 7) ? tempScore + bingoBonus : tempScore;
    }
}
