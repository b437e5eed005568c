/*
 * Holds the tables and scoring rules for a 21-letter tile set that has no J, K, W, X or Y, and
 * scores placed words with them. scoreWord lowercases the text, reads each position's bonus from
 * the Word, sums letterValue points with their letter factors, applies the gathered word factors
 * and may add a flat 50. The scoring members are static. The only instance work is the
 * constructor, which points the inherited letters field at this set's alphabet.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * The grid below is 15x15, with row r equal to row 14 - r, each row mirrored, and START_NO_BONUS
 * only at [7][7]. scoreWord does not read it.
 */
public class LetterScoringGrouped extends LanguageRules {
	
	/* Number of tiles in bag
		A: 14
		B: 3
		C: 6
		D: 3
		E: 11
		F: 3
		G: 2
		H: 2
		I: 12
		L: 5
		M: 5
		N: 5
		O: 15
		P: 3
		Q: 1
		R: 6
		S: 6
		T: 6
		U: 5
		V: 3
		Z: 2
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
	 * Tile counts, not points, in the order of alphabet with blanks last: 22 entries, totalling
	 * 120 tiles. Index 0 is A, 20 is Z and 21 is the blanks. A letter's index is its position in
	 * alphabet, not its distance from 'A', so L is at 9.
	 */
	public static int[] letterValues = { 14, 3, 6, 3, 11, 3, 2, 2, 12, 5, 5, 5, 15, 3, 1, 6, 6, 6, 5, 3, 2, 2 };

    /**
     * Lowercase point groups for letterValue. Together they list each of the 21 letters in
     * alphabet exactly once. Letters this set lacks, such as 'j' or 'w', fall through to 0, and no
     * group is worth 4.
     */
    private static char[] vowelLetters = { 'a', 'e', 'i', 'o' };
    private static char[] consonantGroupA = { 'c', 'r', 's', 't' };
    private static char[] consonantGroupB = { 'l', 'm', 'n', 'u' };
    private static char[] consonantGroupC = { 'b', 'd', 'f', 'p', 'v' };
    private static char[] consonantGroupD = { 'g', 'h', 'z' };
    private static char[] consonantGroupE = { 'q' };

    /**
     * Returns the points of the first group holding the letter, testing from 1 up to 10. Example:
     * 'u' is in neither vowelLetters nor group A but is in group B, so it scores 3; 'h' reaches
     * group D and scores 8.
     */
    public static int letterValue(char letter) {
    	
        if(containsLetter(letter, vowelLetters)) {
        	return 1;
        } else if(containsLetter(letter, consonantGroupA)) {
        	return 2;
        } else if(containsLetter(letter, consonantGroupB)) {
        	return 3;
        } else if(containsLetter(letter, consonantGroupC)) {
        	return 5;
        } else if(containsLetter(letter, consonantGroupD)) {
        	return 8;
        } else if(containsLetter(letter, consonantGroupE)) {
        	return 10;
        }

    	// Chars in no group, including letters outside this set, add nothing.
    	return 0;
    }
    
    /**
     * Added after the word multiplier, so it is never doubled or tripled.
     */
    private static int bonusThreshold = 50;

    /**
     * Example: "zero" with TL on z, no bonus on e and r, and TW on o gives (8*3 + 1 + 2 + 1) * 3 =
     * 84, or 134 with applyBonus and a word.index of 7 or more. Empty text gives 0, or 50 with the
     * bonus.
     */
    public static int scoreWord(Word word, boolean applyBonus) {
        // Locale.ROOT applies lowercasing without locale-specific rules, so uppercase Latin
        // letters reach the lowercase groups.
        String workingWord = word.text.toLowerCase(Locale.ROOT);

        int score = 0;
        // Product of every DW, start and TW factor in the word; two DW squares make 4.
        int wordMultiplier = 1;
        int letterValue;
        int letterMultiplier;

        BonusType bonus;

        for(int i = 0; i < workingWord.length(); i++) {
            letterMultiplier = 1;
            bonus = word.getBonus(i);

            // Each position has one bonus, so a square scales either its letter or the word, and
            // NO_BONUS changes neither.
            if(bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if(bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if(bonus == BonusType.DW_BONUS ||
                      bonus == BonusType.START_NO_BONUS) {
                wordMultiplier *= 2;
            } else if(bonus == BonusType.TW_BONUS) {
                wordMultiplier *= 3;
            }

            // Positions in word.getTiles() skip only their letter points. Their word factor was
            // already taken above.
            if(!word.getTiles().contains(i)) {
                letterValue = letterValue(workingWord.charAt(i));
                score += letterValue * letterMultiplier;
            }
        }

        // A single multiplication at the end lets the word factor cover letters on plain squares
        // too.
        score *= wordMultiplier;
        
        // The flat 50 is added only when the caller asks for it and word.index is at least 7.
        if(applyBonus && word.index >= 7) {
        	score += bonusThreshold;
        }
        
        return score;
    }
    
	/**
	 * Initialised just after super() returns and before the constructor body, so it is ready when
	 * the constructor assigns it to letters.
	 */
	private char[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'Z' };
	
	/**
	 * Any use of letters inside the LanguageRules constructor runs before the swap below and sees
	 * the parent's value.
	 */
	public LetterScoringGrouped() {
		super();
		
		// A reference assignment: afterwards letters and alphabet are the same array, so a change
		// through either shows in both.
		letters = alphabet;
	}
}
