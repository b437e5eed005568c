/*
 * Scores a word under its own letter-point table. wordScore lower-cases the Word's text, reads
 * each position's square type from getBonus, adds letterValue points scaled by DL or TL, and
 * multiplies the sum by every DW or TW it met. letterValue finds a character's points by testing
 * seven tier arrays in ascending order, with a, e, n and o at 1 and q alone at 10. Positions
 * listed by getTiles add no letter points, and a flat 40 is added last for a bingo. Both scoring
 * methods are static, and bonusGrid and letterValues are public static arrays any caller can
 * change.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * A word scorer with its own bonus grid and letter values.
 */
public class WordScorerSetOne extends LanguageRules {

    /**
     * Bonus configuration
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
     * Twenty-seven entries that wordScore does not read; letter points come from the tier arrays
     * via letterValue.
     */
    public static int[] letterValues = {7, 2, 2, 5, 18, 2, 3, 2, 4, 2, 3, 3, 3, 11, 6, 2, 1, 5, 5, 5, 3, 2, 2, 1, 1, 2, 2};

    /**
     * Each lower-case letter a to z appears in exactly one tier array here; a 1, d 2, g 3, b 4, c
     * 5, x 8 and q 10 are one letter from each tier in order.
     */
    private static char[] tier1Letters = new char[]{'a', 'e', 'n', 'o'};

    private static char[] tier2Letters = new char[]{'d', 'i', 'r', 's', 't', 'u'};

    private static char[] tier3Letters = new char[]{'g', 'k', 'l', 'm'};

    private static char[] tier4Letters = new char[]{'b', 'f', 'h', 'j', 'p', 'v'};

    private static char[] tier5Letters = new char[]{'c', 'w', 'z'};

    /**
     * This set has no tier for 6, 7 or 9, so after 5 the next value a letter can take is 8.
     */
    private static char[] tier8Letters = new char[]{'x', 'y'};

    private static char[] tier10Letters = new char[]{'q'};

    /**
     * Gets the value of a letter.
     *
     * @param letter The letter to get the value of
     * @return The value of the letter
     */
    public static int letterValue(char letter) {
        // Checked from tier 1 upward and returning at the first hit, so listing a character in two
        // arrays would give it the lower value.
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
            // Any character outside the tier arrays, such as a digit, a space or a hyphen, scores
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
     * @param bingo If a bingo bonus is desired
     * @return The score of the given word, as determined by the rules of this scoring set
     */
    public static int wordScore(Word word, boolean bingo) {
        // Locale.ROOT lower-casing lets mixed-case text match the lower-case tier arrays whatever
        // the default locale of the JVM.
        String lower = word.text.toLowerCase(Locale.ROOT);
        int tempScore = 0;
        // Starts at 1 so a word on no DW or TW square keeps its letter sum as it is.
        int tempWordBonus = 1;

        for (int i = 0; i < lower.length(); i++) {
            int letterMultiplier = 1;
            // One square type per position, so a square either scales its own letter or feeds the
            // word factor, never both.
            BonusType bonusType = word.getBonus(i);

            // Apply the bonus of this letter's square
            if (bonusType == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonusType == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonusType == BonusType.DW_BONUS) {
                // Multiplied, not added: two DW squares make 4, not 3.
                tempWordBonus *= 2;
            } else if (bonusType == BonusType.TW_BONUS) {
                tempWordBonus *= 3;
            }

            // Letters at positions listed by getTiles() add no points
            if (!word.getTiles().contains(i)) {
                // The position check comes after the bonus branch, so a listed position still
                // passes its DW or TW to the word; letterMultiplier only counts for unlisted
                // positions.
                tempScore += letterValue(lower.charAt(i)) * letterMultiplier;
            }
        }
        // Example: a (1), x on TL (8 × 3 = 24) and e (1) sum to 26; with no word square it stays
        // 26, and had a been on a DW square it would be 52.
        tempScore *= tempWordBonus;

        // The 40 is added after the word multiplier, so it is never doubled or tripled: 26 becomes
        // 66. It needs both the flag and word.index >= 7.
        return (bingo && word.index >= 7) ? tempScore + bingoBonus : tempScore;
    }
}
