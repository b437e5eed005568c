/*
 * Defines one rule set for a tile game: how many of each tile there are, a 15 by 15 grid of square
 * bonuses, a point value for each letter, and the score of a placed word. wordScore lowercases the
 * Word's text and reads the bonus for each position from the Word itself. It prices each character
 * through letterScore, multiplies by a word factor built up over the whole word, and then may add
 * a flat bonus. The constructor points the inherited letters field at this class's alphabet, and
 * hasTildeN reports the enabled flag. The static tables are public and non-final, so every caller
 * shares them.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class LetterScoringV1 extends LanguageRules {

	/**
	 * Holds 26 quantities in the order given by the labels: the 25 letters of letters2 in the same
	 * order, with blanks last. They add up to 12+3+4+5 + 12+1+2+2 + 6+1+4+2 + 5+1+9+2 + 1+5+6+4 +
	 * 5+1+1+1 + 1+2 = 98 tiles.
	 */
	public static int[] tileCounts = {
		// A, B, C, D
		12, 3, 4, 5,
		// E, F, G, H
		12, 1, 2, 2,
		// I, J, L, M
		6, 1, 4, 2,
		// N, Ñ, O, P
		5, 1, 9, 2,
		// Q, R, S, T 
		1, 5, 6, 4,
		// U, V, X, Y
		5, 1, 1, 1,
		// Z, BLANK
		1, 2 };
	
	/**
	 * Has 15 rows of 15 cells, with bonusGrid[7][7] as the START_NO_BONUS cell; wordScore in this
	 * class doubles the word for that cell. The first and last rows hold the same entries.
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
	 * Point tiers that letterScore searches from one point upward. Entries are lower case, which
	 * matches the text that wordScore lowercases before lookup.
	 */
	private static char[] onePointLetters = { 'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't', 'u' };
	private static char[] twoPointLetters = { 'd', 'g' };
	private static char[] threePointLetters = { 'b', 'c', 'm', 'p' };
	private static char[] fourPointLetters = { 'f', 'h', 'v', 'y' };
	private static char[] fivePointLetters = { 'q' };
	private static char[] eightPointLetters = { 'j', 'ñ', 'x', '{' };
	private static char[] tenPointLetters = { 'z' };
	
	/**
	 * A flat amount that wordScore adds after applying all multipliers, so word bonuses never
	 * scale it.
	 */
	private static int bingoBonus = 50;

	/**
	 * The alphabet the constructor hands to the parent. Its order is the order of the first 25
	 * tileCounts entries, and 'Ñ' sits between 'N' and 'O'.
	 */
	private char[] letters2 = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'L', 'M', 'N', 'Ñ', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'X', 'Y', 'Z' };
	/**
	 * Never reassigned, so hasTildeN always returns true.
	 */
	private boolean enabled = true;
	
    /**
     * Returns the value of the first tier whose array holds the letter, checking from 1 up to 10,
     * and returns 0 when no tier holds it. The letter is not lowercased here, so 'a' scores 1 but
     * 'A' scores 0; wordScore lowercases the text before calling.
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
		if (contains2(letter, eightPointLetters))
			return 8;
		if (contains2(letter, tenPointLetters))
			return 10;
		return 0;
	}

	/**
	 * Used to find the net score of a completed word in a game.
	 */
	public static int wordScore(Word word, boolean hasBonus){
		// Locale.ROOT keeps lowercasing independent of the default locale, so the lower-case tier
		// arrays match; 'Ñ' becomes 'ñ' and scores 8.
		String wordText = word.text.toLowerCase(Locale.ROOT);
		
		int wordScore = 0;
		// The word multiplier builds up across all positions and is applied once at the end. Two
		// DW squares give 4, and a DW square plus a TW square give 6.
		int scoreFactor = 1;
		for (int i=0; i<wordText.length(); i++){
			// The letter multiplier belongs to one position only and resets to 1 for each
			// character.
			int multFactor = 1;

			// The branches below exclude each other, so a position gets either a letter multiplier
			// or a word multiplier, never both.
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
			// Positions listed in getTiles() add no letter points, but any word multiplier at that
			// position has already been applied above.
			if (!word.getTiles().contains(i)) {
				wordScore += letterScore(wordText.charAt(i)) * multFactor;
			}
		}
		// Example: for 'cat' with DL on c and DW on t, the letter points are 3*2 + 1 + 1 = 8, and
		// 8 times a scoreFactor of 2 gives 16.
		wordScore = wordScore * scoreFactor;
		// The 50 points need both hasBonus true and a word.index of at least 7. Otherwise the
		// multiplied sum is returned as it is.
		if (hasBonus && word.index >= 7) {
			wordScore += bingoBonus; 
		}
		return wordScore;
	}
	
	@Override
	public boolean hasTildeN() {
		return this.enabled;
	}

	/**
	 * Points the inherited letters field at this instance's own letters2 array, so a change made
	 * through either name shows in both.
	 */
	public LetterScoringV1() {
		super.letters = letters2;
	}
	
}
