/*
 * Scores words for a 29-letter set by the same flow as a plain set. scoreWord lowercases the text,
 * which turns Ä, Ö and Ü into ä, ö and ü, and reads each position's bonus from the Word. It sums
 * letterValue points times any DL or TL factor, multiplies by the product of the DW, TW and start
 * factors, and may then add 50. The bonus grid is 15x15, with row r equal to row 14 - r and
 * START_NO_BONUS only at [7][7], and scoreWord does not read it.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * Tile tables and scorer for a set that includes Ä, Ö and Ü. The scoring members are static. The
 * constructor swaps in this set's alphabet for the inherited letters, and hasUmlauts is
 * overridden.
 */
public class LetterScoringUmlaut extends LanguageRules {

	/* Number of tiles in bag
		A: 5
		Ä: 1
		B: 2
		C: 2
		D: 4
		E: 15
		F: 2
		G: 3
		H: 4
		I: 6
		J: 1
		K: 2
		L: 3
		M: 4
		N: 9
		O: 3
		Ö: 1
		P: 1
		Q: 1
		R: 6
		S: 7
		T: 6
		U: 6
		Ü: 1
		V: 1
		W: 1
		X: 1
		Y: 1
		Z: 1
		-: 2
	*/
	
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
		  BonusType.TW_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.DL_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.TW_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.DL_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.NO_BONUS	},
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
		  BonusType.TW_BONUS	}
    };

	/**
	 * Tile counts, not points, in alphabet's order with blanks last: 30 entries totalling 102
	 * tiles. Ä sits at index 1 and shifts every later letter, so B is at 2, Z at 28 and the blanks
	 * at 29.
	 */
	public static int[] letterValues = { 5, 1, 2, 2, 4, 15, 2, 3, 4, 6, 1, 2, 3, 4, 9, 3, 1, 1, 1, 6, 7, 6, 6, 1, 1, 1, 1, 1, 1, 2 };

    /**
     * Lowercase point groups, including ä, ö and ü, which match because Locale.ROOT lowercasing
     * maps the uppercase umlauts onto them. Every letter in alphabet has a group, and 'o' is worth
     * 2 while 'ö' is worth 8.
     */
    private static char[] commonLetters = { 'a', 'd', 'e', 'i', 'n', 'r', 's', 't', 'u' };
    private static char[] twoPointLetters = { 'g', 'h', 'l', 'o' };
    private static char[] threePointLetters = { 'b', 'm', 'w', 'z' };
    private static char[] fourPointLetters = { 'c', 'f', 'k', 'p' };
    private static char[] sixPointLetters = { 'j', 'v', 'ä', '}', 'ü', (char)128 };
    private static char[] eightPointLetters = { 'x', 'ö', '~' };
    private static char[] tenPointLetters = { 'q', 'y' };
	
    /**
     * Tests the groups from 1 point to 10 and returns on the first hit. Example: 'ü' misses the 1-
     * to 4-point groups and is found in sixPointLetters for 6; 'y' reaches the last test for 10.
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
        } else if(containsLetter(letter, sixPointLetters)) {
        	return 6;
        } else if(containsLetter(letter, eightPointLetters)) {
        	return 8;
        } else if(containsLetter(letter, tenPointLetters)) {
        	return 10;
        }

    	// Chars in no group score 0, so they add nothing to a word.
    	return 0;
    }
    
    /**
     * Added after the word multiplier, never scaled by it.
     */
    private static int bonusThreshold = 50;

	/**
	 * Example: "über" with DW on ü, TL on b and no bonus on e and r gives (6 + 3*3 + 1 + 1) * 2 =
	 * 34, or 84 with applyBonus and a word.index of 7 or more. Positions in getTiles add no letter
	 * points but keep their word factor. Empty text gives 0, or 50 with the bonus.
	 */
	public static int scoreWord(Word word, boolean applyBonus) {
        // Locale.ROOT gives the same result under any default locale and still carries Ä, Ö and Ü
        // to their lowercase forms.
        String workingWord = word.text.toLowerCase(Locale.ROOT);

        int score = 0;
        // Product of every word factor met; a DW and a TW together give 6.
        int wordMultiplier = 1;
        int letterValue;
        int letterMultiplier;

        BonusType bonus;

        for(int i = 0; i < workingWord.length(); i++) {
            // Reset for each position so DL and TL apply only to that letter.
            letterMultiplier = 1;
            bonus = word.getBonus(i);

            // The branches are exclusive: a square raises either its letter or the word, not both.
            if(bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if(bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if(bonus == BonusType.DW_BONUS ||
                      bonus == BonusType.START_NO_BONUS) {
                // The start square doubles the word just as DW does.
                wordMultiplier *= 2;
            } else if(bonus == BonusType.TW_BONUS) {
                wordMultiplier *= 3;
            }

            // Skipped positions add no letter points, but their word bonus was already applied
            // above.
            if(!word.getTiles().contains(i)) {
                letterValue = letterValue(workingWord.charAt(i));
                score += letterValue * letterMultiplier;
            }
        }

        // One final multiplication, so word bonuses scale all letter points.
        score *= wordMultiplier;
        
        // The 50 is added only when the caller passes applyBonus and word.index is at least 7.
        if(applyBonus && word.index >= 7) {
        	score += bonusThreshold;
        }
        
        return score;
    }
	
	/**
	 * Initialised after super() returns and before the constructor body, so it is already set when
	 * it is assigned to letters.
	 */
	private char[] alphabet = { 'A', 'Ä', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'Ö', 'P', 'Q', 'R', 'S', 'T', 'U', 'Ü', 'V', 'W', 'X', 'Y', 'Z' };
	
	/**
	 * Any use of letters inside the LanguageRules constructor happens before the swap and sees the
	 * parent's array.
	 */
	public LetterScoringUmlaut() {
		super();
		
		// Shares the array rather than copying it, so letters and alphabet refer to one object
		// afterwards.
		letters = alphabet;
	}
	
	/**
	 * This field is never reassigned in this class, so hasUmlauts always returns true.
	 */
	private boolean accentAware = true;
	
    /**
     * A call made from inside the LanguageRules constructor would run before accentAware is
     * initialised and would return false. Once construction is done, it returns the field's value.
     */
    @Override
    public boolean hasUmlauts() {
    	return accentAware;
    }
}
