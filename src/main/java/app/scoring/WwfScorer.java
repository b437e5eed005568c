/*
 * Computes a placed word's score. score() lowercases the Word's text and walks each position,
 * getting the square type from w.getBonus(x) and the character's points from letterValue(). It
 * scales single letters by letter bonuses, compounds word bonuses into one factor applied to the
 * sum, and finally may add bingoBonus. letterValue() checks seven tier arrays in rising order.
 * These tables and bingoBonus are static and shared by all callers, and neither method modifies
 * them.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class WwfScorer extends LanguageRules {
	/**
	 * A 15-by-15 table of square types with START_NO_BONUS at [7][7]. score() takes square types
	 * from w.getBonus(x) and never indexes this table.
	 */
	public static BonusType[][] bonusGrid = new BonusType[][] {
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS},
{BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS},
{BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS},
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS},
{BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS},
{BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS},
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS},
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.START_NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS},
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS},
{BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS},
{BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS},
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS},
{BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS},
{BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS},
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS}};
	public static int[] letterValues = new int[] {
6,2, 2,5, 18,2, 3,2, 4,2, 3,3, 3,10, 6,2, 1,5, 5,5, 3,2, 2,1, 1,2, 2        };

	// letter values are as follows:
	private static char[] oneLetters   = new char[] {'a','e','i','n','o','r'};
	/**
	 * The trailing comma is legal in an array initializer and adds no element, so this tier holds
	 * three letters.
	 */
	private static char[] twoLetters   = new char[] {'d','s','t',};
	private static char[] threeLetters = new char[] {'b','g','k','l','m','p'};
	private static char[] fourLetters  = new char[] {'f','h','j','u','v','z'};
	private static char[] fiveLetters  = new char[] {'c','w'};
	private static char[] eightLetters = new char[] {'x','y'};
	private static char[] tenLetters   = new char[] {'q'};
	/**
	 * Added after the word multiplier, so this amount is never scaled.
	 */
	private static int bingoBonus = 40;
	
	/**
	 * Scans the tiers from 1 to 10 and returns on the first match from contains2. For example, 'u'
	 * misses three tiers and returns 4.
	 */
	public static int letterValue(char c) {
		if (contains2(c, oneLetters)) return 1;
		if (contains2(c, twoLetters)) return 2;
		if (contains2(c, threeLetters)) return 3;
		if (contains2(c, fourLetters)) return 4;
		if (contains2(c, fiveLetters)) return 5;
		if (contains2(c, eightLetters)) return 8;
		if (contains2(c, tenLetters)) return 10;
		// Characters outside every tier score 0, such as digits, punctuation and uppercase letters
		// passed in directly.
		return 0;
	}


	/**
	 * Example: "quiz" with q on TL_BONUS and the rest on NO_BONUS gives 10*3 + 4 + 1 + 4 = 39,
	 * with a word factor of 1. It gets 40 more when bingoOK is true and w.index is at least 7.
	 * Empty text yields 0 before the bingo check.
	 */
	public static int score(Word w, boolean bingoOK) {
		// Uses the root locale; a null text throws NullPointerException.
		String t = w.text.toLowerCase(Locale.ROOT);
		BonusType b;
		int wordMultiplier = 1;
		int letterMultiplier;
		int score = 0;
		for (int x = 0; x < t.length(); x++) {
			b = w.getBonus(x);
			// Reset at each position so a letter bonus affects only the letter on that square.
			letterMultiplier = 1;
			if (b == BonusType.DL_BONUS) {
				letterMultiplier = 2;
			}
			else if (b == BonusType.TL_BONUS) {
				letterMultiplier = 3;
			}
			else if (b == BonusType.DW_BONUS) {
				// Repeated word bonuses multiply, so two TW_BONUS squares give a factor of 9.
				wordMultiplier = wordMultiplier * 2;
			}
			else if (b == BonusType.TW_BONUS) {
				wordMultiplier = wordMultiplier * 3;
			}
			
			// Positions in w.getTiles() contribute no letter value, but any word multiplier on
			// their square was already applied above.
			if (!w.getTiles().contains(x)) {
				score += letterValue(t.charAt(x)) * letterMultiplier;
			}
		}
		
		// Runs once after the loop, so a DL_BONUS letter in a word with a DW_BONUS counts four
		// times.
		score = score * wordMultiplier;
		
		// Both must be true; bingoOK alone or a w.index of 7 or more alone adds nothing.
		if (bingoOK && (w.index >= 7)) {
			score += bingoBonus;
		}
		return score;
	}
}
