/*
 * Defines another rule set: 27 tile counts, a 15 by 15 bonus grid, eight point tiers and a word
 * scorer. wordScore lowercases the Word's text and takes each position's bonus from the Word. It
 * prices characters through letterScore, which relies on this class's own contains2. It then
 * multiplies by the built-up word factor and adds bonuses based on word.index. In this rule set
 * QL_BONUS quadruples a letter, the start square adds nothing, and the length bonuses do not
 * depend on hasBonus.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class LetterScoringV2 extends LanguageRules {

	/**
	 * Holds 27 unlabelled quantities, which add up to 9+2+2+4 + 12+2+3+3 + 8+1+1+4 + 2+5+8+2 +
	 * 1+6+5+6 + 3+2+2+1 + 2+1+3 = 100 tiles.
	 */
	public static int[] tileCounts = {
		9, 2, 2, 4,
		12, 2, 3, 3,
		8, 1, 1, 4,
		2, 5, 8, 2,
		1, 6, 5, 6,
		3, 2, 2, 1,
		2, 1, 3 };
	
	/**
	 * Has 15 rows of 15 cells with TL_BONUS in the corners. The centre cell [7][7] is
	 * START_NO_BONUS, which wordScore in this class treats as a plain square.
	 */
	public static BonusType[][] bonusGrid = new BonusType[][] {
		{BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
		{BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS},
		{BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS}
	};
	
	/**
	 * Lower-case tiers that letterScore tries from one point upward. A letter listed in two tiers
	 * would take the lower value.
	 */
	private static char[] onePointLetters = { 'a', 'n', 's', 't', 'i', 'o', 'e', 'r' };
	private static char[] twoPointLetters = { 'l', 'u', 'd' };
	private static char[] threePointLetters = { 'h', 'c', 'p', 'm', 'h' };
	private static char[] fourPointLetters = { 'g', 'f', 'b', 'y' };
	private static char[] fivePointLetters = {'w'};
	private static char[] sixPointLetters = {'v', 'k'};
	private static char[] eightPointLetters = {'x'};
	private static char[] tenPointLetters = { 'q', 'z', 'j' };

	/**
	 * Both length bonuses are 0, so a word.index of 5 or 6 adds nothing; only bingoBonus changes a
	 * score.
	 */
	private static int fiveLetterBonus = 0;
	private static int sixLetterBonus = 0;
	private static int bingoBonus = 40;

	/**
	 * Does a linear scan that keeps going after a match and returns true when any element equals
	 * letter. It returns false for an empty array.
	 */
	protected static boolean contains2(char letter, char[] letters){
		boolean isFound = false;
		
		for (int i=0; i<letters.length; i++){
			if (letter == letters[i])
				isFound = true;
		}
		
		return isFound;
	}

    /**
     * Character.toLowerCase folds case, so 'Q' and 'q' both score 10. Tiers are tried from 1 up to
     * 10, the first hit wins, and a character found in no tier scores 0.
     */
    public static int letterScore(char letter) {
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
		if (contains2(letterLower, sixPointLetters))
			return 6;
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
		// Locale.ROOT keeps lowercasing independent of the default locale, so the text matches the
		// lower-case tier arrays.
		String wordText = word.text.toLowerCase(Locale.ROOT);
		
		int wordScore = 0;
		// The word multiplier builds up over the loop: two DW squares give 4, and DW plus TW give
		// 6.
		int scoreFactor = 1;
		for (int i=0; i<wordText.length(); i++){
			// The letter multiplier resets to 1 for each position.
			int multFactor = 1;

			// The branches below exclude each other, so one position adds either a letter
			// multiplier or a word multiplier.
			BonusType bonusType = word.getBonus(i);

			if (bonusType == BonusType.DL_BONUS){
				multFactor = 2;
			} else if (bonusType == BonusType.TL_BONUS){
				multFactor = 3;
			} else if (bonusType == BonusType.QL_BONUS) {
				multFactor = 4;
			} else if ((bonusType == BonusType.DW_BONUS)){
				scoreFactor *= 2;
			} else if (bonusType == BonusType.TW_BONUS){
				scoreFactor *= 3;
			} 
			// Positions in getTiles() add no letter points, but a word multiplier at that position
			// has already been counted.
			if (!word.getTiles().contains(i)) {
				wordScore += letterScore(wordText.charAt(i)) * multFactor;
			}
		}
		// Example: for 'max' with TW on a and TL on x, the letter points are 3 + 1 + 8*3 = 28, and
		// 28 times 3 gives 84.
		wordScore = wordScore * scoreFactor;
		// Length bonuses here apply regardless of hasBonus
		if (word.index == 5) {
			wordScore += fiveLetterBonus;
		}
		if (word.index == 6) {
			wordScore += sixLetterBonus;
		}
		// A word.index of 7 or more adds 40. A word with 20 letter points on one DW square
		// therefore scores 20*2 + 40 = 80.
		if (word.index >= 7) {
			wordScore += bingoBonus; 
		}
		return wordScore;
	}
}
