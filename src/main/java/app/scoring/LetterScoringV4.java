/*
 * Defines a rule set with 27 tile counts, a 15 by 15 bonus grid that includes quadruple-letter
 * corners, seven point tiers and a word scorer. wordScore lowercases the Word's text and takes
 * each position's bonus from the Word. It prices characters through letterScore and multiplies the
 * sum by the built-up word factor. When hasBonus is set, it then adds a bonus chosen by
 * word.index. The start square carries no multiplier in this rule set.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class LetterScoringV4 extends LanguageRules {

	/**
	 * Holds 27 unlabelled quantities, which add up to 8+2+2+5 + 11+2+4+3 + 7+1+1+4 + 2+4+7+2 +
	 * 1+6+5+6 + 4+2+2+1 + 3+1+2 = 98 tiles.
	 */
	public static int[] tileCounts = {
		8, 2, 2, 5,
		11, 2, 4, 3,
		7, 1, 1, 4,
		2, 4, 7, 2,
		1, 6, 5, 6,
		4, 2, 2, 1,
		3, 1, 2 };
	
	/**
	 * Has 15 rows of 15 cells, with QL_BONUS in the four corners and START_NO_BONUS at
	 * bonusGrid[7][7]. wordScore in this class gives the start cell no multiplier.
	 */
	public static BonusType[][] bonusGrid = new BonusType[][]{
		{BonusType.QL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.QL_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
		{BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
		{BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
		{BonusType.QL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.QL_BONUS}
	};
	
	/**
	 * There is no eight-point tier, so 'x' scores 10. The tiers are lower case and are tried from
	 * one point upward.
	 */
	private static char[] onePointLetters = { 'a', 'e', 'i', 'o', 'r', 's', 't' };
	private static char[] twoPointLetters = { 'd', 'l', 'n', 'u' };
	private static char[] threePointLetters = { 'g', 'y' };
	private static char[] fourPointLetters = { 'b', 'f', 'h', 'p' };
	private static char[] fivePointLetters = {'m', 'w'};
	private static char[] sixPointLetters = {'c', 'k', 'v'};
	private static char[] tenPointLetters = { 'j', 'q', 'x', 'z' };

	/**
	 * Each amount is added only when hasBonus is true, and only for its own word.index: 5 adds 10,
	 * 6 adds 20, and 7 or more adds 40.
	 */
	private static int fiveLetterBonus = 10;
	private static int sixLetterBonus = 20;
	private static int bingoBonus = 40;

    /**
     * Checks tiers from 1 up to 10 and returns the first match, or 0. No case folding happens
     * here, so 'A' scores 0 while 'a' scores 1; wordScore lowercases its text before calling.
     */
    public static int letterScore(char letter) {
		
		if (contains2(letter, onePointLetters))
			return 1;
		if (contains2(letter, twoPointLetters))
			return 2;
		if (contains2(letter, threePointLetters))
			return 3;
		if (contains2(letter, fourPointLetters))
			return 4;
		if (contains2(letter, fivePointLetters))
			return 5;
		if (contains2(letter, sixPointLetters))
			return 6;
		if (contains2(letter, tenPointLetters))
			return 10;
		return 0;
	}

	/**
	 * Used to find the net score of a completed word in a game.
	 */
	public static int wordScore(Word word, boolean hasBonus){
		// Lowercasing with Locale.ROOT makes the text match the lower-case tier arrays whatever
		// the default locale is.
		String wordText = word.text.toLowerCase(Locale.ROOT);
		
		int wordScore = 0;
		// The word multiplier builds up over the loop: two DW squares give 4, and DW plus TW give
		// 6.
		int scoreFactor = 1;
		for (int i=0; i<wordText.length(); i++){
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
			// Positions in getTiles() add no letter points, but their word multiplier has already
			// been applied.
			if (!word.getTiles().contains(i)) {
				wordScore += letterScore(wordText.charAt(i)) * multFactor;
			}
		}
		// The bonuses below come after this product, so word multipliers never scale them.
		wordScore = wordScore * scoreFactor;
		// Example: with hasBonus true, word.index 6, 12 letter points and one DW square, the score
		// is 12*2 + 20 = 44.
		if (hasBonus && word.index == 5) {
			wordScore += fiveLetterBonus;
		}
		if (hasBonus && word.index == 6) {
			wordScore += sixLetterBonus;
		}
		if (hasBonus && word.index >= 7) {
			wordScore += bingoBonus; 
		}
		return wordScore;
	}
}
