/*
 * Scores Italian words the same way as FrenchTiles, with Italian point groups and a 21-letter
 * alphabet. wordScore lowercases a Word's text, adds each letter's points times any DL_BONUS or
 * TL_BONUS on its square, skips positions listed by getTiles, multiplies by the DW_BONUS and
 * TW_BONUS factors met and adds 40 for a bingo. The constructor only replaces the inherited
 * letters array; scoring is static and uses no instance state.
 */
package app.scoring;

import static app.scoring.BonusType.*;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class ItalianTiles extends LanguageRules {
	
	/**
	 * Centre [7][7] is START_NO_BONUS, which wordScore treats as a plain square.
	 */
	public static BonusType[][]bonusGrid = {
			{NO_BONUS,NO_BONUS,TW_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,TW_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS},
			{TW_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,TW_BONUS},
			{NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS},
			{TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS},
			{NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,START_NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS},
			{TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS},
			{NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS},
			{TW_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,TW_BONUS},
			{NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,TW_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,TW_BONUS,NO_BONUS,NO_BONUS}
			};
	
	public static int[] letterCounts = {14,3,6,3,11,3,2,2,12,5,5,5,15,3,1,6,6,6,5,3,2,2};
	
	/**
	 * J, K, W, X and Y are missing; letterValue gives them 0.
	 */
	private char[] alphabet3 = {'A','B','C','D','E','F','G','H','I','L','M','N','O','P','Q','R','S','T','U','V','Z'} ;
	
	public ItalianTiles() {
		super();
		
		letters = alphabet3;
	}
	
	private static char[] value1Letters = {'a','e','i','o'};
	private static char[] value2Letters = {'c','r','s','t'};
	private static char[] value3Letters = {'l','m','n','u'};
	private static char[] value4Letters = {'b','d','f','p','v'};
	private static char[] value8Letters = {'g','h','z'};
	private static char[] value10Letters = {'q'};

	private static int bingoBonus = 40;
		
	/**
	 * Groups are tried from value 1 upwards and the first match wins; there are no 5 or 6 point
	 * groups, so values jump from 4 to 8.
	 */
	public static int letterValue(char ch)  {
		if ( LanguageRules.containsLetter(ch, value1Letters) )
			return 1;
		if ( LanguageRules.containsLetter(ch, value2Letters) )
			return 2;
		
		if ( LanguageRules.containsLetter(ch, value3Letters) )
			return 3;
		
		if ( LanguageRules.containsLetter(ch, value4Letters) )
			return 4;
		
		if ( LanguageRules.containsLetter(ch, value8Letters) )
			return 8;
		
		if ( LanguageRules.containsLetter(ch, value10Letters) )
			return 10;
		
		
		
		return 0;
	}
	
	public static int wordScore(Word word, boolean bingoActive)  {
		String str = word.text.toLowerCase(Locale.ROOT);
		int score = 0;
		
		int wordMultiplier = 1;
		
		for (int i = 0; i < str.length(); i++)  {
			int letterMultiplier = 1;
			BonusType bt = word.getBonus(i);
			// Only one branch applies per square, so a square never raises both the letter and the
			// word multiplier.
			if ( bt == BonusType.DL_BONUS)
				letterMultiplier = 2;
			else if ( bt == BonusType.TL_BONUS)
					letterMultiplier = 3;
			else if ( bt == BonusType.DW_BONUS)
				wordMultiplier *= 2;
			else if ( bt == BonusType.TW_BONUS)
				wordMultiplier *= 3;
			

			// Letter points are skipped for positions in getTiles, but any word bonus there has
			// already been counted.
			if ( word.getTiles().contains(i) == false )
				score += letterValue(str.charAt(i)) * letterMultiplier;

		}
		
		// "qua" with q on TL_BONUS and a on DW_BONUS: (10×3 + 3 + 1) × 2 = 68.
		score *= wordMultiplier;
		
		// Added after multiplying, so 68 with bingo becomes 108, not double that.
		if (bingoActive == true && word.index >= 7) {
			score += bingoBonus;
		}
		
		return score;
	}
}
