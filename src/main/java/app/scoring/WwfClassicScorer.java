/*
 * Works out a placed word's points with its own square layout and letter tiers. score() lowercases
 * the Word's text and steps through it. At each position it takes the square type from
 * w.getBonus(x) and the character's points from letterValue(), multiplying letters individually
 * and the word as a whole. It then adds bingoBonus when allowed. letterValue() checks eight tier
 * arrays in rising order. All tables and bingoBonus are static, shared by every call, and left
 * unchanged by both methods.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class WwfClassicScorer extends LanguageRules {
	/**
	 * A 15-by-15 table of square types whose corners hold TW_BONUS and whose [7][7] holds
	 * START_NO_BONUS. score() reads square types only through w.getBonus(x), not from this table.
	 */
	public static BonusType[][] bonusGrid = new BonusType[][] {
			{ BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS },
			{ BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS },
			{ BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS },
			{ BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,  BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS },
			{ BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS },
			{ BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS },
			{ BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS },
			{ BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,  BonusType.START_NO_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS },
			{ BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS, BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS },
			{ BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS, BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS },
			{ BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS },
			{ BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,  BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS },
			{ BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS },
			{ BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS },
			{ BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.DL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS }
			};
	public static int[] letterValues = new int[] {
 10,1, 1,5, 13,1, 2,4, 8,1, 1,5, 3,5, 7,2, 1,7, 5,7, 4,1, 3,1, 3,1, 2       };

	// letter values are as follows:
	private static char[] oneLetters   = new char[] {'a','e','i','o','r','s','t','u'};
	private static char[] twoLetters   = new char[] {'d','l','m','n'};
	private static char[] threeLetters = new char[] {'g','h','y'};
	private static char[] fourLetters  = new char[] {'b','c','p','w'};
	private static char[] fiveLetters  = new char[] {'f','v'};
	private static char[] sixLetters   = new char[] {'k'};
	private static char[] sevenLetters = new char[] {'j','x'};
	private static char[] tenLetters   = new char[] {'q','z'};
	/**
	 * A flat amount added after the word multiplier, so it is never scaled.
	 */
	private static int bingoBonus = 40;
	
	/**
	 * Returns on the first tier contains2 matches, from 1 up to 10. For example, 'k' falls through
	 * five tiers and returns 6, and 'x' returns 7.
	 */
	public static int letterValue(char c) {
		if (contains2(c, oneLetters)) return 1;
		if (contains2(c, twoLetters)) return 2;
		if (contains2(c, threeLetters)) return 3;
		if (contains2(c, fourLetters)) return 4;
		if (contains2(c, fiveLetters)) return 5;
		if (contains2(c, sixLetters)) return 6;
		if (contains2(c, sevenLetters)) return 7;
		if (contains2(c, tenLetters)) return 10;
		// Characters in no tier get 0, which covers digits, punctuation and uppercase letters
		// given directly.
		return 0;
	}


	/**
	 * Example: "jazz" with a on DW_BONUS and the rest on NO_BONUS gives (7 + 1 + 10 + 10) * 2 =
	 * 56. It gets 40 more if bingoOK is true and w.index is at least 7. Empty text returns 0
	 * before the bingo check.
	 */
	public static int score(Word w, boolean bingoOK) {
		// Lowercased with the root locale so the lowercase tiers match. A null text throws
		// NullPointerException here.
		String t = w.text.toLowerCase(Locale.ROOT);
		BonusType b;
		int wordMultiplier = 1;
		int letterMultiplier;
		int score = 0;
		for (int x = 0; x < t.length(); x++) {
			b = w.getBonus(x);
			// Reset for every position, because a letter bonus belongs to one square while
			// wordMultiplier spans the word.
			letterMultiplier = 1;
			if (b == BonusType.DL_BONUS) {
				letterMultiplier = 2;
			}
			else if (b == BonusType.TL_BONUS) {
				letterMultiplier = 3;
			}
			else if (b == BonusType.DW_BONUS) {
				// Word bonuses compound, so one DW_BONUS and one TW_BONUS leave the factor at 6.
				wordMultiplier = wordMultiplier * 2;
			}
			else if (b == BonusType.TW_BONUS) {
				wordMultiplier = wordMultiplier * 3;
			}
			
			// Positions in w.getTiles() add no letter points, although the chain above has already
			// counted their square's word multiplier.
			if (!w.getTiles().contains(x)) {
				score += letterValue(t.charAt(x)) * letterMultiplier;
			}
		}
		
		// Applied after summing, so a DL_BONUS letter in a word with a TW_BONUS counts six times
		// its value.
		score = score * wordMultiplier;
		
		// Only when both hold; a w.index of 7 or more with bingoOK false adds nothing.
		if (bingoOK && (w.index >= 7)) {
			score += bingoBonus;
		}
		return score;
	}
}
