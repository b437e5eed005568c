/*
 * Prices a placed word using German letter tiers that include umlaut characters. The constructor
 * points the inherited letters field at alphabet2, and hasUmlauts() reports the private enabled
 * flag. score() lowercases the Word's text and walks it position by position. Each step takes the
 * square type from w.getBonus(x), values the character through letterValue(), and compounds word
 * multipliers to apply once at the end before an optional bingoBonus. The tier arrays and
 * bingoBonus are static and shared across all instances; neither scoring method writes to them.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class GermanScorer extends LanguageRules {
	/**
	 * A 15-by-15 table of square types with START_NO_BONUS at [7][7]. score() reads squares
	 * through w.getBonus(x) rather than through this table.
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
{BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS,BonusType.TL_BONUS,BonusType.NO_BONUS,BonusType.TW_BONUS,BonusType.NO_BONUS,BonusType.NO_BONUS}  };
	public static int[] letterValues = new int[] {
5,1, 2,2, 4,15,2, 3,4, 6,1, 2,3, 4,9, 3,1, 1,1, 6,7, 6,6, 1,1, 1,1, 1,1, 2,   };

	// letter values are as follows:
	private static char[] oneLetters    = new char[] {'a','d','e','i','n','r','s','t','u'};
	private static char[] twoLetters    = new char[] {'g','h','l','o'};
	private static char[] threeLetters  = new char[] {'b','m','w','z'};
	private static char[] fourLetters   = new char[] {'c','f','k','p'};
	private static char[] sixLetters    = new char[] {'j','v','\u00e4','}','\u00fc','\u0080'};
	private static char[] eightLetters  = new char[] {'x','\u00f6','~'};
	private static char[] tenLetters    = new char[] {'q','y'};
	private static int bingoBonus       = 40;
	
	/**
	 * Instance field initializers such as alphabet2 run after super() returns and before this
	 * body, so letters receives the filled array, not null.
	 */
	public GermanScorer() {
		super();
		letters = alphabet2;
	}

	/**
	 * Tests the tiers from 1 up to 10 and returns on the first match that contains2 reports. Each
	 * a to z letter is listed once, so order only matters if a character is later added to two
	 * tiers.
	 */
	public static int letterValue(char c) {
		if (contains2(c, oneLetters)) return 1;
		if (contains2(c, twoLetters)) return 2;
		if (contains2(c, threeLetters)) return 3;
		if (contains2(c, fourLetters)) return 4;
		if (contains2(c, sixLetters)) return 6;
		if (contains2(c, eightLetters)) return 8;
		if (contains2(c, tenLetters)) return 10;
		// Characters in no tier score 0. Examples are 'ß', which lowercasing leaves as it is,
		// digits, and uppercase letters given directly.
		return 0;
	}

	/**
	 * Example: "zug" with z on TL_BONUS and g on DW_BONUS gives (3*3 + 1 + 2) * 2 = 24, then 40
	 * more when bingoOK holds and w.index is at least 7. Empty text returns 0 before the bingo
	 * check.
	 */
	public static int score(Word w, boolean bingoOK) {
		String t = w.text.toLowerCase(Locale.ROOT);
		BonusType b;
		int wordMultiplier = 1;
		int letterMultiplier;
		int score = 0;
		for (int x = 0; x < t.length(); x++) {
			b = w.getBonus(x);
			// Reset every step, because a letter bonus covers only its own square, while
			// wordMultiplier keeps compounding across the word.
			letterMultiplier = 1;
			if (b == BonusType.DL_BONUS) {
				letterMultiplier = 2;
			}
			else if (b == BonusType.TL_BONUS) {
				letterMultiplier = 3;
			}
			else if (b == BonusType.DW_BONUS) {
				// Word multipliers multiply together, so DW_BONUS and then TW_BONUS leave
				// wordMultiplier at 6.
				wordMultiplier = wordMultiplier * 2;
			}
			else if (b == BonusType.TW_BONUS) {
				wordMultiplier = wordMultiplier * 3;
			}
			
			// Positions in w.getTiles() contribute no letter value, yet any word multiplier on
			// their square has already been taken by the branch above.
			if (!w.getTiles().contains(x)) {
				score += letterValue(t.charAt(x)) * letterMultiplier;
			}
		}
		
		// Applying this after the loop means a DL_BONUS letter in a word with a DW_BONUS counts
		// four times its value.
		score = score * wordMultiplier;
		
		// The bonus is flat and is added after multiplying, so it is never scaled.
		if (bingoOK && (w.index >= 7)) {
			score += bingoBonus;
		}
		return score;
	}

	// German alphabet A-Z with the umlauts Ä, Ö and Ü
	private char[] alphabet2 = 	 new char[] {	65,	196,	66,	67,	68,	69,	70,	71,	72,	73,	74,	75,	76,	77,	78,	79,	214,	80,	81,	82,	83,	84,	85,	220,	86,	87,	88,	89,	90};
	/**
	 * Private and never reassigned in this class, so hasUmlauts() always returns true.
	 */
	private boolean enabled = true;
	
	/**
	 * Overrides the LanguageRules method so that callers asking this scorer get the enabled flag.
	 */
	@Override
	public boolean hasUmlauts() {
		return enabled;
	}
}
