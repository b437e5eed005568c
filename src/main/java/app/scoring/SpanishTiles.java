/*
 * Scores Spanish words: letterValue maps lowercase letters, 'ñ' included, to points, and wordScore
 * combines them with the square bonuses read from a Word, exactly as the French and Italian
 * classes do. The constructor replaces the inherited letters array with a 25-letter uppercase
 * alphabet containing Ñ. hasTildeN overrides a LanguageRules method and reports the instance's
 * bingoEnabled flag, which the static scoring methods cannot see.
 */
package app.scoring;

import static app.scoring.BonusType.*;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class SpanishTiles extends LanguageRules {
	
	/**
	 * Centre [7][7] is START_NO_BONUS; wordScore gives it no multiplier.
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
	
	public static int[] letterCounts = {12,2,4,5,12,1,2,2,6,1,4,2,5,1,9,2,1,5,6,4,5,1,1,1,1,2};
	
	/**
	 * K and W are absent; letterValue returns 0 for them.
	 */
	private char[]alphabet5 = {'A','B','C','D','E','F','G','H','I','J','L','M','N','Ñ','O','P','Q','R','S','T','U','V','X','Y','Z'} ;
	
	/**
	 * Set true here and never reassigned in this class, so hasTildeN returns true for every
	 * instance.
	 */
	private boolean bingoEnabled = true;
	
	public SpanishTiles() {
		super();
		
		// Each instance builds its own alphabet5, so changing one object's letters leaves other
		// instances alone.
		letters = alphabet5;
	}
	
	private static char[] value1Letters = {'a','e','i','l','n','o','r','s','t','u'};
	private static char[] value2Letters = {'d','g'};
	private static char[] value3Letters = {'b','c','m','p'};
	private static char[] value4Letters = {'f','h','v','y'};
	private static char[] value5Letters = {'q'};
	private static char[] value8Letters = {'j','ñ','x','{'};
	private static char[] value10Letters = {'z'};

	private static int bingoBonus = 40;
		
	/**
	 * First matching group wins, low values first; 'ñ' sits in the 8-point group, so 'Ñ' scores
	 * only once lowercased, as wordScore does.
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
		// Locale.ROOT lowercasing maps 'Ñ' to 'ñ' whatever the default locale.
		String str = word.text.toLowerCase(Locale.ROOT);
		int score = 0;
		
		int wordMultiplier = 1;
		
		for (int i = 0; i < str.length(); i++)  {
			int letterMultiplier = 1;
			BonusType bt = word.getBonus(i);
			// START_NO_BONUS matches none of these branches, so the centre square leaves both
			// multipliers at 1.
			if ( bt == BonusType.DL_BONUS)
				letterMultiplier = 2;
			else if ( bt == BonusType.TL_BONUS)
					letterMultiplier = 3;
			else if ( bt == BonusType.DW_BONUS)
				wordMultiplier *= 2;
			else if ( bt == BonusType.TW_BONUS)
				wordMultiplier *= 3;
			

			// Positions in getTiles add no points, though any word bonus on them was applied
			// above.
			if ( word.getTiles().contains(i) == false )
				score += letterValue(str.charAt(i)) * letterMultiplier;

		}
		
		// "zona" with z on DL_BONUS and a on TW_BONUS: (10×2 + 1 + 1 + 1) × 3 = 69.
		score *= wordMultiplier;
		
		// Uses the bingoActive argument and word.index of at least 7, adding 40: 69 becomes 109.
		if (bingoActive == true && word.index >= 7) {
			score += bingoBonus;
		}
		
		return score;
	}

	/**
	 * Reports the bingoEnabled field, the only instance state this class reads.
	 */
	@Override
	public boolean hasTildeN() {
		return this.bingoEnabled;
	}

	
}
