/*
 * Scores a word placed on the board under a letter set that adds ä, ö and ü. wordScore lower-cases
 * the Word's text, asks the Word for each position's square type and for the positions it lists in
 * getTiles, and sums points from letterValue, which tests the tier arrays from lowest value up. DL
 * and TL scale a single letter, while DW and TW build one factor that is applied to the whole sum
 * after the loop, and a flat 40 is added last for a bingo. Instances put the 29-letter alphabet8
 * into the inherited letters field and report hasUmlauts as true, but both scoring methods are
 * static.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * A word scorer with its own bonus grid, letter values and an alphabet
 * that includes umlauts.
 */
public class UmlautWordScorer extends LanguageRules {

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
     * Thirty entries; wordScore takes letter points from the tier arrays through letterValue, not
     * from this table.
     */
    public static int[] letterValues = {5, 1, 2, 2, 5, 14, 2, 3, 4, 6, 1, 2, 3, 4, 9, 3, 1, 1, 1, 6, 7, 6, 6, 1, 1, 1, 1, 1, 1, 2};

    /**
     * Each tier array pairs with one branch of letterValue: the first array tested maps to 1, then
     * 2, 3, 4, 5, 6, 8 and 10, with no tier for 7 or 9.
     */
    private static char[] tier1Letters = new char[]{'a', 'd', 'e', 'i', 'n', 'r', 's', 't', 'u'};

    private static char[] tier2Letters = new char[]{'g', 'h', 'l', 'o'};

    private static char[] tier3Letters = new char[]{'b', 'm', 'w', 'z'};

    private static char[] tier4Letters = new char[]{'c', 'f', 'k'};

    private static char[] tier5Letters = new char[]{'p'};

    /**
     * Worth 6, and together with tier8Letters these are the arrays that hold the lower-case
     * umlauts, so an upper-case Ä or Ü lands here only after wordScore lower-cases the text.
     */
    private static char[] tier6Letters = new char[]{'j', 'v', 'ä', '}', 'ü', '\u0080'};

    private static char[] tier8Letters = new char[]{'x', 'ö', '~'};

    private static char[] tier10Letters = new char[]{'q', 'y'};

    /**
     * Gets the value of a letter.
     *
     * @param letter The letter to get the value of
     * @return The value of the letter
     */
    public static int letterValue(char letter) {
        // Tiers are tested from the lowest value up and the first hit returns, so a character
        // listed in two arrays would score the smaller value; for example 'k' fails three tests
        // and returns 4 from tier4Letters.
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
        } else if (contains2(letter, tier6Letters)) {
            return 6;
        } else if (contains2(letter, tier8Letters)) {
            return 8;
        } else if (contains2(letter, tier10Letters)) {
            return 10;
        } else {
            // Reached by any character in no tier array, such as a digit or a space, so such
            // characters add nothing to a word.
            return 0;
        }
    }

    /**
     * Bingo bonus value
     */
    private static int bingoBonus = 40;

    /**
     * This field is private and only set here, so hasUmlauts() always returns true for
     * this class.
     */
    private boolean extendedAlphabetEnabled = true;

    /**
     * Alphabet including Ä, Ö and Ü
     */
    private char[] alphabet8 = {'A', 'Ä', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'Ö', 'P', 'Q', 'R', 'S', 'T', 'U', 'Ü', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * letterValue and wordScore are static and can be called without an instance; an instance
     * carries the letters and hasUmlauts side of LanguageRules.
     */
    public UmlautWordScorer() {
        // Assigns the alphabet8 array itself, not a copy, so a change made through letters also
        // shows in this instance's alphabet8.
        letters = alphabet8;
    }

    @Override
    public boolean hasUmlauts() {
        return extendedAlphabetEnabled;
    }

    /**
     * The thing to call to determine the score of a word.
     *
     * @param word The word to get the score of
     * @param b If a bingo bonus is desired
     * @return The score of the given word, as determined by the rules of this scoring set
     */
    public static int wordScore(Word word, boolean bingo) {
        // Locale.ROOT keeps lower-casing independent of the default locale, so 'I' becomes 'i'
        // even under a Turkish locale, and 'Ä', 'Ö', 'Ü' become the ä, ö, ü that the tier arrays
        // hold.
        String lower = word.text.toLowerCase(Locale.ROOT);
        // Sum of letter points before word factors; an empty text skips the loop and returns 0, or
        // 40 when the bingo test passes.
        int tempScore = 0;
        // Starts at 1 so a word touching no DW or TW square keeps its letter sum unchanged.
        int tempWordBonus = 1;

        for (int i = 0; i < lower.length(); i++) {
            int letterMultiplier = 1;
            // NO_BONUS and START_NO_BONUS match none of the branches below and leave both
            // multipliers at 1.
            BonusType bonusType = word.getBonus(i);

            // Apply the bonus of this letter's square
            if (bonusType == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonusType == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonusType == BonusType.DW_BONUS) {
                // Word factors compound by multiplication: a DW and a TW in one word give 6, and
                // two TWs give 9.
                tempWordBonus *= 2;
            } else if (bonusType == BonusType.TW_BONUS) {
                tempWordBonus *= 3;
            }

            // Letters at positions listed by getTiles() add no points
            if (!word.getTiles().contains(i)) {
                // A listed position adds no letter points, yet any DW or TW on it was already
                // folded into tempWordBonus above; for bär with b on DW and ä on TL, skipping b
                // gives (18 + 1) × 2 = 38 instead of 44.
                tempScore += letterValue(lower.charAt(i)) * letterMultiplier;
            }
        }
        // Applied once to the whole sum: b on DW (3), ä on TL (6 × 3 = 18) and plain r (1) give
        // 22, doubled here to 44.
        tempScore *= tempWordBonus;

        // The 40 is added after the word multiplier and is never multiplied: 44 becomes 84. It
        // requires bingo to be true and word.index >= 7.
        return (bingo && word.index >= 7) ? tempScore + bingoBonus : tempScore;
    }
}
