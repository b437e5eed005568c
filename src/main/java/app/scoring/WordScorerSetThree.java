/*
 * Turns a placed word into points. wordScore lower-cases the Word's text and, position by
 * position, takes the square type from getBonus and the letter's points from letterValue, applying
 * DL and TL to that letter and gathering DW and TW into one factor for the finished sum.
 * letterValue tests seven tier arrays from the lowest value up, here with nine common letters at 1
 * and j, q and z at 10. Positions that getTiles lists add no letter points, and a bingo adds a
 * flat 40 after all multipliers. Both methods are static and only read the class's static arrays.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * A word scorer with its own bonus grid and letter values.
 */
public class WordScorerSetThree extends LanguageRules {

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
     * Twenty-seven values kept beside the tier arrays; letterValue and wordScore never index into
     * this table.
     */
    public static int[] letterValues = {10, 2, 2, 5, 12, 2, 3, 3, 9, 1, 1, 4, 2, 6, 7, 2, 1, 6, 5, 7, 4, 2, 2, 1, 2, 1, 2};

    /**
     * AEI, L, NO, RS, and T (aeilnorst)
     */
    private static char[] tier1Letters = new char[]{'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't'};

    /**
     * D and U (du)
     */
    private static char[] tier2Letters = new char[]{'d', 'u'};

    /**
     * G and M (gm)
     */
    private static char[] tier3Letters = new char[]{'g', 'm'};

    /**
     * BCFHPVWY (bcfhpvwy)
     */
    private static char[] tier4Letters = new char[]{'b', 'c', 'f', 'h', 'p', 'v', 'w', 'y'};

    /**
     * K (k)
     */
    private static char[] tier5Letters = new char[]{'k'};

    /**
     * X (x)
     */
    private static char[] tier8Letters = new char[]{'x'};

    /**
     * JQZ (jqz)
     */
    private static char[] tier10Letters = new char[]{'j', 'q', 'z'};

    /**
     * Gets the value of a letter.
     *
     * @param letter The letter to get the value of
     * @return The value of the letter
     */
    public static int letterValue(char letter) {
        // The first matching tier decides: 'y' misses tiers 1 to 3, is found in tier4Letters and
        // returns 4; each of the 26 lower-case letters sits in exactly one array.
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
            // Characters outside all seven arrays score 0, including any letter beyond a to z,
            // such as ä or é.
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
        // Lower-cased once up front so letterValue can compare against lower-case arrays;
        // Locale.ROOT avoids locale-specific mappings such as the Turkish dotless i.
        String lower = word.text.toLowerCase(Locale.ROOT);
        // Accumulates letter points only; word factors wait until after the loop.
        int tempScore = 0;
        // Factor built from DW and TW squares; it stays 1 when the word uses none, including a
        // word whose only special square is START_NO_BONUS.
        int tempWordBonus = 1;

        for (int i = 0; i < lower.length(); i++) {
            int letterMultiplier = 1;
            // getBonus is asked for every index of the lower-cased text, including positions
            // listed by getTiles.
            BonusType bonusType = word.getBonus(i);

            // Apply the bonus of this letter's square
            if (bonusType == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonusType == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonusType == BonusType.DW_BONUS) {
                tempWordBonus *= 2;
            } else if (bonusType == BonusType.TW_BONUS) {
                // TW and DW stack by multiplication, so one of each yields 6.
                tempWordBonus *= 3;
            }

            // Letters at positions listed by getTiles() add no points
            if (!word.getTiles().contains(i)) {
                // Example: q (10), u (2), i (1) and z on TL (10 × 3 = 30) add to 43; if the
                // position of z were listed by getTiles, z would add 0 and the sum would be 13.
                tempScore += letterValue(lower.charAt(i)) * letterMultiplier;
            }
        }
        // One multiplication after the loop, so a TW anywhere triples every letter's share, even
        // letters already scaled by DL or TL: 21 becomes 63.
        tempScore *= tempWordBonus;

        // The 40 is added after the word multiplier, so it is never doubled or tripled: 63 becomes
        // 103. It requires bingo to be true and word.index >= 7.
        return (bingo && word.index >= 7) ? tempScore + bingoBonus : tempScore;
    }
}
