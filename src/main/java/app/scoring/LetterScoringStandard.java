/*
 * Defines a 26-letter tile set with blanks and scores words placed with it. scoreWord lowercases
 * the word's text, takes each position's bonus from the Word, and looks each letter up through
 * letterValue. It applies DL and TL to single letters and DW, TW and the start square to the whole
 * word, and it may add a flat 50 at the end. The lookup groups and the scorer are static and keep
 * nothing between calls, so calls can come in any order.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * Uses containsLetter from LanguageRules and assigns no letters array of its own. The grid below
 * is 15x15 and mirrored across its middle row and column, with START_NO_BONUS only at [7][7].
 * Scoring takes bonuses from the Word, not from this grid.
 */
public class LetterScoringStandard extends LanguageRules {

	/* Number of tiles in bag
	A: 9
	B: 2
	C: 2
	D: 3
	E: 15
	F: 2
	G: 2
	H: 2
	I: 8
	J: 1
	K: 1
	L: 5
	M: 3
	N: 6
	O: 6
	P: 2
	Q: 1
	R: 6
	S: 6
	T: 6
	U: 6
	V: 2
	W: 1
	X: 1
	Y: 1
	Z: 1
	-: 2 (blanks)

	Bonus grid for 15x15 board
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

    /**
     * Tile counts per letter, not points: 27 entries, with A at 0 through Z at 25 and blanks at
     * 26, matching the counts listed above and adding up to 102 tiles.
     */
    public static int[] letterValues = { 9, 2, 2, 3, 15, 2, 2, 2, 8, 1, 1, 5, 3, 6, 6, 2, 1, 6, 6, 6, 6, 2, 1, 1, 1, 1, 2 };

    /**
     * Lowercase point groups for letterValue, which between them list each of a to z exactly once.
     * There is no 5-point group, and k, w, x, y and z all sit in the 10-point group.
     */
    private static char[] commonLetters = { 'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't', 'u' };
    private static char[] twoPointLetters = { 'd', 'g', 'm' };
    private static char[] threePointLetters = { 'b', 'c', 'p' };
    private static char[] fourPointLetters = { 'f', 'h', 'v' };
    private static char[] eightPointLetters = { 'j', 'q' };
    private static char[] tenPointLetters = { 'k', 'w', 'x', 'y', 'z' };

    /**
     * Walks the groups from 1 point to 10 and returns on the first that contains the letter.
     * Example: 'm' misses commonLetters and hits twoPointLetters for 2; 'w' passes five tests and
     * scores 10.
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
        } else if(containsLetter(letter, eightPointLetters)) {
        	return 8;
        } else if(containsLetter(letter, tenPointLetters)) {
        	return 10;
        }

    	// Fallback for chars that no group holds, so they add nothing to a score.
    	return 0;
    }
    
    /**
     * Flat amount, added only after the word multiplier and never multiplied itself.
     */
    private static int bonusThreshold = 50;

	/**
	 * Scores a word from the per-position bonuses and tiles held by the Word. Example: "quiz" with
	 * DW on q, no bonus on u and i, and DL on z gives (8 + 1 + 1 + 10*2) * 2 = 60. If z's position
	 * is in getTiles, the result drops to (8 + 1 + 1) * 2 = 20. A null word or null text throws
	 * NullPointerException, and empty text scores 0, or 50 with the bonus.
	 */
	public static int scoreWord(Word word, boolean applyBonus) {
        // Lowercasing with Locale.ROOT keeps a Turkish default locale from producing a dotless i
        // that no group lists.
        String workingWord = word.text.toLowerCase(Locale.ROOT);

        int score = 0;
        // Multiplied by each word bonus met, so a DW and a TW together leave 6.
        int wordMultiplier = 1;
        int letterValue;
        int letterMultiplier;

        BonusType bonus;

        for(int i = 0; i < workingWord.length(); i++) {
            // Reset for each position so a letter bonus never carries over to the next letter.
            letterMultiplier = 1;
            bonus = word.getBonus(i);

            // A position's bonus is either a letter factor or a word factor, never both, and
            // NO_BONUS changes neither.
            if(bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if(bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if(bonus == BonusType.DW_BONUS ||
                      bonus == BonusType.START_NO_BONUS) {
                // The start square doubles the word in the same way as DW.
                wordMultiplier *= 2;
            } else if(bonus == BonusType.TW_BONUS) {
                wordMultiplier *= 3;
            }

            // Positions in word.getTiles() add no letter points. The bonus check above still ran
            // for them, so their word factor counts.
            if(!word.getTiles().contains(i)) {
                letterValue = letterValue(workingWord.charAt(i));
                score += letterValue * letterMultiplier;
            }
        }

        // Applying the factor once, after the loop, scales every letter, including those on plain
        // squares.
        score *= wordMultiplier;
        
        // The 50 requires both applyBonus and a word.index of 7 or more.
        if(applyBonus && word.index >= 7) {
        	score += bonusThreshold;
        }
        
        return score;
    }
}
