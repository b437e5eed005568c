/*
 * Scores French words: bonusGrid gives each square's bonus, letterValue maps a lowercase letter,
 * 'ç' included, to points, and wordScore sums a Word's letter points under those bonuses before
 * adding a bingo bonus. The constructor swaps the inherited letters array for this class's
 * 24-letter uppercase alphabet; the static scoring methods never touch it. Unlike EnglishTiles,
 * the centre START_NO_BONUS square carries no multiplier here.
 */
package app.scoring;

import static app.scoring.BonusType.*;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class FrenchTiles extends LanguageRules {
	
	/**
	 * Same layout as the Italian and Spanish grids, but a separate array, so editing it changes
	 * French scoring only.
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
	
	public static int[] letterCounts = {14,3,4,2,5,11,2,2,2,10,2,5,6,4,10,4,1,6,8,5,7,2,1,1,3};
	
	/**
	 * Uppercase, while the value groups are lowercase; K, W and Y are absent and would score 0.
	 */
	private char[]alphabet4 = {'A','B','C','Ç','D','E','F','G','H','I','J','L','M','N','O','P','Q','R','S','T','U','V','X','Z'} ;
	
	private boolean bingoEnabled = true;
	
	public FrenchTiles() {
		super();
		
		// Runs after super(), so this instance's letters ends up as alphabet4 whatever the parent
		// set.
		letters = alphabet4;
	}
	
	private static char[] value1Letters = {'a','e','i','m','o','r','s','t','u'};
	private static char[] value2Letters = {'c','d','l','p'};
	private static char[] value3Letters = {'b','ç','|','n'};
	private static char[] value4Letters = {'f','g','h','v'};
	private static char[] value5Letters = {'j'};
	private static char[] value6Letters = {'q'};
	private static char[] value8Letters = {'x','z'};

	private static int bingoBonus = 40;
		
	/**
	 * Returns the value of the first group holding ch, or 0; 'ç' matches only in lowercase, so 'Ç'
	 * scores nothing unless lowercased first, as wordScore does.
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
		
		if ( LanguageRules.containsLetter(ch, value6Letters) )
			return 6;

		if ( LanguageRules.containsLetter(ch, value8Letters) )
			return 8;
		
		return 0;
	}
	
	public static int wordScore(Word word, boolean bingoActive)  {
		// Locale.ROOT lowercasing turns 'Ç' into 'ç', so "ÇA" scores 3 + 1 = 4 before bonuses.
		String str = word.text.toLowerCase(Locale.ROOT);
		int score = 0;
		
		int wordMultiplier = 1;
		
		for (int i = 0; i < str.length(); i++)  {
			int letterMultiplier = 1;
			BonusType bt = word.getBonus(i);
			// START_NO_BONUS falls through every branch, so the centre square leaves both
			// multipliers at 1.
			if ( bt == BonusType.DL_BONUS)
				letterMultiplier = 2;
			else if ( bt == BonusType.TL_BONUS)
					letterMultiplier = 3;
			else if ( bt == BonusType.DW_BONUS)
				wordMultiplier *= 2;
			else if ( bt == BonusType.TW_BONUS)
				wordMultiplier *= 3;
			

			// A position in getTiles adds no points, yet a word square there was still applied
			// above.
			if ( word.getTiles().contains(i) == false )
				score += letterValue(str.charAt(i)) * letterMultiplier;

		}
		
		// "zut" with z on TL_BONUS and u on DW_BONUS: (8×3 + 1 + 1) × 2 = 52.
		score *= wordMultiplier;
		
		// Decided only by the bingoActive argument and word.index; this static method cannot read
		// the bingoEnabled field.
		if (bingoActive == true && word.index >= 7) {
			score += bingoBonus;
		}
		
		return score;
	}
}
