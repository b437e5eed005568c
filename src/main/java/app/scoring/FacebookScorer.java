/*
 * Computes a placed word's points. score() lowercases the Word's text and walks it one position at
 * a time, taking the square type from w.getBonus(x) and the character's value from letterValue().
 * It applies letter multipliers to each letter and word multipliers once to the sum, then may add
 * bingoBonus. letterValue() checks the tier arrays in rising order of points. The tables and
 * bingoBonus are static state shared by every call, and neither method writes to them, so calls
 * need no set order.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class FacebookScorer extends LanguageRules {
	/**
	 * A 15-by-15 table of square types with START_NO_BONUS at [7][7]. score() does not index this
	 * table; it learns each square's type through w.getBonus(x).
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
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS}    };
	public static int[] letterValues = new int[] {
9,2, 2,4, 12,2, 3,2, 9,1, 1,4, 2,6, 8,2, 1,6, 4,6, 4,2, 2,1, 2,1, 2       };

	// letter values are as follows:
	private static char[] oneLetters     = new char[] {'a','e','i','l','n','o','r','s','t','u'};
	private static char[] twoLetters     = new char[] {'d','g'};
	private static char[] threeLetters   = new char[] {'b','c','m','p'};
	private static char[] fourLetters    = new char[] {'f','h','v','w','y'};
	private static char[] fiveLetters    = new char[] {'k'};
	private static char[] eightLetters   = new char[] {'j','x'};
	private static char[] tenLetters     = new char[] {'q','z'};
	/**
	 * Added after the word multiplier, so it is never doubled or tripled.
	 */
	private static int bingoBonus        = 40;

	/**
	 * Returns the value of the first tier for which contains2 reports a match, checking from 1 up
	 * to 10. For example, 'k' misses the first four tiers and returns 5.
	 */
	public static int letterValue(char c) {
		if (contains2(c, oneLetters)) return 1;
		if (contains2(c, twoLetters)) return 2;
		if (contains2(c, threeLetters)) return 3;
		if (contains2(c, fourLetters)) return 4;
		if (contains2(c, fiveLetters)) return 5;
		if (contains2(c, eightLetters)) return 8;
		if (contains2(c, tenLetters)) return 10;
		// Any character outside the tiers scores 0. That includes digits, punctuation and
		// uppercase letters passed in directly.
		return 0;
	}


	/**
	 * Example: "cat" with c on DL_BONUS, a on NO_BONUS and t on DW_BONUS gives (3*2 + 1 + 1) * 2 =
	 * 16. It gets 40 more if bingoOK is true and w.index is at least 7. Empty text skips the loop
	 * and yields 0 before the bingo check.
	 */
	public static int score(Word w, boolean bingoOK) {
		// Lowercased in the root locale; a null text throws NullPointerException.
		String t = w.text.toLowerCase(Locale.ROOT);
		BonusType b;
		int wordMultiplier = 1;
		int letterMultiplier;
		int score = 0;
		for (int x = 0; x < t.length(); x++) {
			b = w.getBonus(x);
			// Reset at every position, because a letter bonus applies only to the letter on that
			// square, while the word multiplier carries across the whole word.
			letterMultiplier = 1;
			if (b == BonusType.DL_BONUS) {
				letterMultiplier = 2;
			}
			else if (b == BonusType.TL_BONUS) {
				letterMultiplier = 3;
			}
			else if (b == BonusType.DW_BONUS) {
				// Word multipliers compound: two DW_BONUS squares give 4, and one DW_BONUS with
				// one TW_BONUS gives 6.
				wordMultiplier = wordMultiplier * 2;
			}
			else if (b == BonusType.TW_BONUS) {
				wordMultiplier = wordMultiplier * 3;
			}
			
			// Positions listed in w.getTiles() add no letter value, but the branch above has
			// already applied any word multiplier from their square.
			if (!w.getTiles().contains(x)) {
				score += letterValue(t.charAt(x)) * letterMultiplier;
			}
		}
		
		// Applied once to the whole sum, so a letter on DL_BONUS inside a word with a DW_BONUS
		// counts four times.
		score = score * wordMultiplier;
		
		// Both conditions must hold: with bingoOK false, a w.index of 7 or more adds nothing.
		if (bingoOK && (w.index >= 7)) {
			score += bingoBonus;
		}
		return score;
	}
}
