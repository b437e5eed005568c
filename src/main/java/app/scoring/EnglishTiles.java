/*
 * Scores English words on a 15 by 15 board: bonusGrid gives each square's bonus, letterValue maps
 * a lowercase letter to points through fixed groups, and wordScore combines them for one Word.
 * wordScore reads each position's bonus from the Word, adds letter points except at positions
 * listed by getTiles, multiplies by the word factors it met and then adds a flat bingo bonus. Both
 * methods are static and only read the tables, so calls need no set-up or order.
 */
package app.scoring;

import static app.scoring.BonusType.*;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class EnglishTiles extends LanguageRules {
	
	/**
	 * Centre [7][7] is START_NO_BONUS, which wordScore doubles like DW_BONUS; the layout mirrors
	 * across the main diagonal.
	 */
	public static BonusType[][]bonusGrid = {
			{TW_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,TW_BONUS},
			{NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS},
			{DL_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,DL_BONUS},
			{NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS},
			{TW_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,START_NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,TW_BONUS},
			{NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS},
			{NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,NO_BONUS},
			{DL_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,DL_BONUS},
			{NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS},
			{NO_BONUS,DW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DW_BONUS,NO_BONUS},
			{TW_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,TW_BONUS,NO_BONUS,NO_BONUS,NO_BONUS,DL_BONUS,NO_BONUS,NO_BONUS,TW_BONUS}};
	
	public static int[] letterCounts = {6,2,2,5,18,2,3,2,4,2,3,3,3,10,6,2,1,5,5,5,3,2,2,1,1,2,2};
	
	// each group of letters have the same value
	private static char[]value1Letters = {'a','e','i','n','o'};
	private static char[]value2Letters = {'d','h','r','s','t'};
	private static char[]value3Letters = {'b','g','k','l','m','p'};
	private static char[]value4Letters = {'f','j','u','v','z'};
	private static char[]value5Letters = {'c','w'};
	private static char[]value8Letters = {'x','y'};
	private static char[]value10Letters = {'q'};
	
	/**
	 * Added after the word multiplier, so word squares never double it.
	 */
	private static int bingoBonus = 50;
		
	/**
	 * Groups are tried from 1 up to 10 and the first match wins; only lowercase letters match, so
	 * 'Q' gives 0 here but 10 through wordScore, and any unlisted character gives 0.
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
		
		if ( LanguageRules.containsLetter(ch, value5Letters) )
			return 5;
		
		if ( LanguageRules.containsLetter(ch, value8Letters) )
			return 8;
		
		if ( LanguageRules.containsLetter(ch, value10Letters) )
			return 10;
		
		
		
		return 0;
	}
	
	public static int wordScore(Word word, boolean bingoActive)  {
		// Locale.ROOT keeps the mapping the same under every default locale; a Turkish locale
		// would turn 'I' into a dotless ı that matches no group.
		String str = word.text.toLowerCase(Locale.ROOT);
		int score = 0;
		
		int wordMultiplier = 1;
		
		for (int i = 0; i < str.length(); i++)  {
			int letterMultiplier = 1;
			BonusType bt = word.getBonus(i);
			// One branch per square raises either the letter or the word multiplier, never both;
			// word factors compound, so DW_BONUS plus TW_BONUS gives 6.
			if ( bt == BonusType.DL_BONUS)
				letterMultiplier = 2;
			else if ( bt == BonusType.TL_BONUS) {
				letterMultiplier = 3;
			}
			else if ( bt == BonusType.DW_BONUS || bt == BonusType.START_NO_BONUS)
				wordMultiplier *= 2;
			else if ( bt == BonusType.TW_BONUS)
				wordMultiplier *= 3;

			// Positions in getTiles add no letter points, but their word bonus was already applied
			// above.
			if ( word.getTiles().contains(i) == false )
				score += letterValue(str.charAt(i)) * letterMultiplier;

		}
		
		// "cat" with c on DL_BONUS and t on DW_BONUS: (5×2 + 1 + 2) × 2 = 26.
		score *= wordMultiplier;
		
		// Needs both the flag and word.index of at least 7; the 26 above would become 76.
		if (bingoActive == true && word.index >= 7) {
			score += bingoBonus;
		}
		
		return score;
	}
	
}
