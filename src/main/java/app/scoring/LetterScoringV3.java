/*
 * Defines a rule set with two tile-count tables, a 15 by 15 bonus grid, an 11 by 11 grid and a
 * word scorer. wordScore lowercases the Word's text, reads each position's bonus from the Word,
 * and prices characters through letterScore. Letter bonuses scale one character, while word
 * bonuses and the start square build up a shared factor that multiplies the sum at the end. A flat
 * 50 follows only when hasBonus is set and word.index is at least 7. The tables are public, static
 * and non-final, so every caller sees the same arrays.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class LetterScoringV3 extends LanguageRules {

	/**
	 * Holds 27 unlabelled quantities, which add up to 9+2+2+4 + 12+2+3+2 + 9+1+1+4 + 2+6+8+2 +
	 * 1+6+4+6 + 4+2+2+1 + 2+1+2 = 100 tiles.
	 */
	public static int[] tileCounts = {
		9, 2, 2, 4,
		12, 2, 3, 2,
		9, 1, 1, 4,
		2, 6, 8, 2,
		1, 6, 4, 6,
		4, 2, 2, 1,
		2, 1, 2 };
	
	/**
	 * Has the same 27 positions as tileCounts, and no entry is larger than the tileCounts entry at
	 * the same index. The total is 89 tiles and the last entry is 0.
	 */
	public static int[] altTileCounts = {
		7, 2, 2, 4,
		9, 2, 3, 2,
		8, 1, 1, 4,
		2, 5, 7, 2,
		1, 6, 4, 5,
		4, 2, 2, 1,
		2, 1, 0 };

	
	/**
	 * Has 15 rows of 15 cells with TW_BONUS in the corners. bonusGrid[7][7] is START_NO_BONUS,
	 * which wordScore in this class doubles like DW_BONUS.
	 */
	public static BonusType[][] bonusGrid = new BonusType[][]{
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS}
	};
	
	/**
	 * Has 11 rows of 11 cells, with START_NO_BONUS at bonusGridSmall[5][5] and TW_BONUS in the
	 * corners. Row 0 and row 10 hold the same entries.
	 */
	public static BonusType[][] bonusGridSmall = new BonusType[][]{
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
		{BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
		{BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS}
	};

	
	/**
	 * Lower-case point tiers, tried by letterScore from one point upward. Any character absent
	 * from all of them scores 0.
	 */
	private static char[] onePointLetters = { 'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't', 'u' };
	private static char[] twoPointLetters = { 'd', 'g' };
	private static char[] threePointLetters = { 'b', 'c', 'm', 'p' };
	private static char[] fourPointLetters = { 'f', 'h', 'v', 'w', 'y' };
	private static char[] fivePointLetters = {'k'};
	private static char[] eightPointLetters = {'j', 'x'};
	private static char[] tenPointLetters = { 'q', 'z' };
	
	/**
	 * A flat amount added after all multipliers, so no word bonus scales it.
	 */
	private static int bingoBonus = 50;

    /**
     * Tiers are checked from 1 up to 10 and the first match decides the value. Example: 'k' misses
     * the first four tiers and scores 5.
     */
    public static int letterScore(char letter) {
		// Folding case here lets callers pass 'Z' or 'z' and get 10 either way.
		char letterLower = Character.toLowerCase(letter);
		if (contains2(letterLower, onePointLetters))
			return 1;
		if (contains2(letterLower, twoPointLetters))
			return 2;
		if (contains2(letterLower, threePointLetters))
			return 3;
		if (contains2(letterLower, fourPointLetters))
			return 4;
		if (contains2(letterLower, fivePointLetters))
			return 5;
		if (contains2(letterLower, eightPointLetters))
			return 8;
		if (contains2(letterLower, tenPointLetters))
			return 10;
		return 0;
	}

	/**
	 * Used to find the net score of a completed word in a game.
	 */
	public static int wordScore(Word word, boolean hasBonus){
		// Locale.ROOT gives a lowercasing that does not depend on the default locale, which
		// matches the lower-case tier arrays.
		String wordText = word.text.toLowerCase(Locale.ROOT);
		
		int wordScore = 0;
		// Starts at 1 and is multiplied at each word-bonus position, so two DW squares give 4 and
		// a TW square plus a DW square give 6.
		int scoreFactor = 1;
		for (int i=0; i<wordText.length(); i++){
			// The letter multiplier applies to one position and resets to 1 on every pass.
			int multFactor = 1;

			// The branches below exclude each other, so one position adds either a letter
			// multiplier or a word multiplier.
			BonusType bonusType = word.getBonus(i);

			if (bonusType == BonusType.DL_BONUS){
				multFactor = 2;
			} else if (bonusType == BonusType.TL_BONUS){
				multFactor = 3;
			} else if ((bonusType == BonusType.DW_BONUS || bonusType == BonusType.START_NO_BONUS)){
				scoreFactor *= 2;
			} else if (bonusType == BonusType.TW_BONUS){
				scoreFactor *= 3;
			} 
			// Positions in getTiles() add no letter points, but the word multiplier at that
			// position was already applied above.
			if (!word.getTiles().contains(i)) {
				wordScore += letterScore(wordText.charAt(i)) * multFactor;
			}
		}
		// Example: for 'box' with TL on x and DW on b, the letter points are 3 + 1 + 8*3 = 28, and
		// 28 times 2 gives 56.
		wordScore = wordScore * scoreFactor;
		// With hasBonus false, or a word.index below 7, the multiplied sum is returned unchanged.
		if (hasBonus && word.index >= 7) {
			wordScore += bingoBonus; 
		}
		return wordScore;
	}
}
