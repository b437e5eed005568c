/*
 * Scores a placed word against a fixed set of letter tiers. score() lowercases the Word's text and
 * visits each position in turn, reading the square type from w.getBonus(x) and the character's
 * points from letterValue(). Letter multipliers scale one letter, and word multipliers compound
 * until they scale the final sum. bingoBonus may then be added. The tier arrays and bingoBonus are
 * static and shared by all calls, and neither method changes them.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class Wwf2Scorer extends LanguageRules {
	/**
	 * A 15-by-15 table of square types with START_NO_BONUS at [7][7]. score() does not index it;
	 * square types reach score() through w.getBonus(x).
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
		{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS}     };
	public static int[] letterValues = new int[] {
9,2, 2,3, 15,2, 2,2, 8,1, 1,5, 4,6, 6,2, 1,6, 6,6, 6,2, 1,1, 1,1, 2       };

	// letter values are as follows:
	private static char[] oneLetters   = new char[] {'a','e','i','l','n','o','r','s','t','u'};
	private static char[] twoLetters   = new char[] {'d','g','m'};
	private static char[] threeLetters = new char[] {'b','c','p'};
	private static char[] fourLetters  = new char[] {'f','h','v'};
	private static char[] eightLetters = new char[] {'j','q'};
	private static char[] tenLetters   = new char[] {'k','w','x','y','z'};
	/**
	 * Added after the word multiplier, so this amount is never doubled or tripled.
	 */
	private static int bingoBonus = 40;
	
	/**
	 * Returns the points of the first tier that contains2 matches, scanning from 1 to 10. For
	 * example, 'w' misses five tiers and returns 10.
	 */
	public static int letterValue(char c) {
		if (contains2(c, oneLetters)) return 1;
		if (contains2(c, twoLetters)) return 2;
		if (contains2(c, threeLetters)) return 3;
		if (contains2(c, fourLetters)) return 4;
		if (contains2(c, eightLetters)) return 8;
		if (contains2(c, tenLetters)) return 10;
		// Anything outside the tiers is worth 0, including digits, punctuation and an uppercase
		// letter passed in directly.
		return 0;
	}


	/**
	 * Example: "wax" with w on TL_BONUS, a on NO_BONUS and x on TW_BONUS gives (10*3 + 1 + 10) * 3
	 * = 123. It gets 40 more when bingoOK is true and w.index is at least 7. Empty text yields 0
	 * before the bingo check.
	 */
	public static int score(Word w, boolean bingoOK) {
		// Root-locale lowercasing so the tiers match; a null text throws NullPointerException.
		String t = w.text.toLowerCase(Locale.ROOT);
		BonusType b;
		int wordMultiplier = 1;
		int letterMultiplier;
		int score = 0;
		for (int x = 0; x < t.length(); x++) {
			b = w.getBonus(x);
			// Set back to 1 for each position, so a letter bonus never leaks onto the next letter.
			letterMultiplier = 1;
			if (b == BonusType.DL_BONUS) {
				letterMultiplier = 2;
			}
			else if (b == BonusType.TL_BONUS) {
				letterMultiplier = 3;
			}
			else if (b == BonusType.DW_BONUS) {
				// Each word-bonus square multiplies the running factor, so two DW_BONUS squares
				// make it 4.
				wordMultiplier = wordMultiplier * 2;
			}
			else if (b == BonusType.TW_BONUS) {
				wordMultiplier = wordMultiplier * 3;
			}
			
			// Positions in w.getTiles() skip the letter value, but any word multiplier on their
			// square is already counted.
			if (!w.getTiles().contains(x)) {
				score += letterValue(t.charAt(x)) * letterMultiplier;
			}
		}
		
		// Done once on the full sum, so letter bonuses are applied first; a TL_BONUS letter in a
		// word with a DW_BONUS counts six times.
		score = score * wordMultiplier;
		
		// Needs both bingoOK and a w.index of 7 or more; either one alone adds nothing.
		if (bingoOK && (w.index >= 7)) {
			score += bingoBonus;
		}
		return score;
	}
}
