/*
 * Keeps the data and rules for one tile set on a 15x15 board and scores placed words with them.
 * scoreWord is the entry point. It lowercases the word's text, reads each position's bonus from
 * the Word, looks up letter points through letterValue, multiplies the letter sum by the combined
 * word factor and finally may add a flat 50. letterValue depends only on the private point groups.
 * bonusGrid and letterValues are public and mutable, and the scoring code here does not read them.
 * Every scoring member is static, so no instance and no call order is needed.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * Inherits containsLetter from LanguageRules and defines no constructor, so the inherited letters
 * field is never assigned here. In the grid below, row r equals row 14 - r and each row reads the
 * same both ways, with START_NO_BONUS only at the centre square [7][7]. The letterValues table
 * holds tile counts, not points: 27 entries, with A at index 0 through Z at 25 and blanks at 26,
 * adding up to 100 tiles.
 */
public class LetterScoringExtended extends LanguageRules {

	/* Bonus grid for 15x15 board */

    public static BonusType[][] bonusGrid = {
        { BonusType.TW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TW_BONUS },
        { BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS },
        { BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.TW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.START_NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TW_BONUS },
        { BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DW_BONUS,
          BonusType.NO_BONUS  },
        { BonusType.TW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TW_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.DL_BONUS,
          BonusType.NO_BONUS,
          BonusType.NO_BONUS,
          BonusType.TW_BONUS }
    };

    // Number of tiles in bag for each letter A to Z, then the blanks
    public static int[] letterValues = { 9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1, 2 };

    /**
     * Point groups for letterValue, all lowercase to match the lowercased text that scoreWord
     * passes in. Across the seven arrays each of a to z appears exactly once, so every plain
     * letter resolves to a non-zero value and none is claimed by two groups.
     */
    private static char[] commonLetters = { 'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't', 'u' };
    private static char[] twoPointLetters = { 'd', 'g' };
    private static char[] threePointLetters = { 'b', 'c', 'm', 'p' };
    private static char[] fourPointLetters = { 'f', 'h', 'v', 'w', 'y' };
    private static char[] fivePointLetters = { 'k' };
    private static char[] eightPointLetters = { 'j', 'x' };
    private static char[] tenPointLetters = { 'q', 'z' };

    /**
     * Maps a char to its points by asking containsLetter about each group in ascending order of
     * value and returning on the first hit. The order would matter only if a letter were listed
     * twice, and then the cheaper group would win. Example: 'k' misses the 1-, 2-, 3- and 4-point
     * groups and is found in fivePointLetters, giving 5, while 'z' falls through to the last test
     * and gives 10.
     */
    public static int letterValue(char letter) {
    	if(containsLetter(letter, commonLetters)) {
        	return 1;
        } else if(containsLetter(letter, twoPointLetters)) {
        	return 2;
        } else if(containsLetter(letter, threePointLetters)) {
        	return 3;
        } else if(containsLetter(letter, fourPointLetters)) {
        	return 4;
        } else if(containsLetter(letter, fivePointLetters)) {
        	return 5;
        } else if(containsLetter(letter, eightPointLetters)) {
        	return 8;
        } else if(containsLetter(letter, tenPointLetters)) {
        	return 10;
        }

    	// A char that no group claims adds nothing to a score instead of failing.
    	return 0;
    }
    
    /**
     * Flat amount added after the word multiplier, so it is never doubled or tripled. Only
     * scoreWord reads it.
     */
    private static int bonusThreshold = 50;

    /**
     * Scores one word from the bonuses and tiles the Word carries; bonusGrid is not consulted.
     * Example: "fox" with DL on f, no bonus on o and DW on x gives (4*2 + 1 + 8) * 2 = 34, or 84
     * when applyBonus is true and word.index is 7 or more. Empty text scores 0, or 50 with the
     * bonus. A null word or null text throws NullPointerException.
     */
    public static int scoreWord(Word word, boolean applyBonus) {
        // Locale.ROOT makes the result independent of the default locale. Under a Turkish locale,
        // for instance, 'I' would lower to a dotless i that no group lists, and it would score 0.
        String workingWord = word.text.toLowerCase(Locale.ROOT);

        int score = 0;
        // Starts at 1 and is multiplied, not summed, so two DW squares give 4 and a DW with a TW
        // gives 6.
        int wordMultiplier = 1;
        int letterValue;
        int letterMultiplier;

        BonusType bonus;

        for(int i = 0; i < workingWord.length(); i++) {
            // Reset for each position so a DL or TL raises only the letter on its own square.
            letterMultiplier = 1;
            bonus = word.getBonus(i);

            // One bonus per position: a square scales either its letter or the whole word, never
            // both. NO_BONUS and any unlisted value leave both factors unchanged.
            if(bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if(bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if(bonus == BonusType.DW_BONUS ||
                      bonus == BonusType.START_NO_BONUS) {
                // The start square counts as a word doubler, exactly like DW.
                wordMultiplier *= 2;
            } else if(bonus == BonusType.TW_BONUS) {
                wordMultiplier *= 3;
            }

            // Positions listed in word.getTiles() contribute no letter points. Because the bonus
            // check above runs first, a DW, TW or start square at such a position still multiplies
            // the word.
            if(!word.getTiles().contains(i)) {
                letterValue = letterValue(workingWord.charAt(i));
                // Example: 'q' on a TL square adds 10 * 3 = 30.
                score += letterValue * letterMultiplier;
            }
        }

        // Applied once after the loop, so each word factor scales the full letter sum, letters on
        // plain squares included.
        score *= wordMultiplier;
        
        // The flat 50 needs both the caller's applyBonus flag and a word.index of at least 7. With
        // either missing, the multiplied score is returned as it is.
        if(applyBonus && word.index >= 7) {
        	score += bonusThreshold;
        }
        
        return score;
    }
}
