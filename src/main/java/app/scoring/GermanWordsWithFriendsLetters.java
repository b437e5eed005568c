/*
 * Holds the German letter set, its tile counts, point values and two premium-square layouts, and
 * scores a placed word from them. The constructor hands the uppercase alphabet to the inherited
 * letters field. Scoring lowercases each word and looks it up in the lowercase point lists.
 * wordScore sums letterValue results scaled by letter bonuses, multiplies that sum by the word
 * bonuses collected along the way, and then adds the bingo bonus.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class GermanWordsWithFriendsLetters extends LanguageRules {
    /**
     * Short aliases for the BonusType constants keep each row of the layout tables on one readable
     * line.
     */
    private static final BonusType NB = BonusType.NO_BONUS;
    private static final BonusType TW = BonusType.TW_BONUS;
    private static final BonusType DW = BonusType.DW_BONUS;
    private static final BonusType DL = BonusType.DL_BONUS;
    private static final BonusType TL = BonusType.TL_BONUS;

    /**
     * A 15 by 15 grid, mirrored top to bottom and left to right. The centre cell [7][7] is
     * START_NO_BONUS, which matches none of wordScore's four checks, so the starting square adds
     * no multiplier.
     */
    public static BonusType [][] premiumSquares = {
            { NB, NB, NB, TW, NB, NB, TL, NB, TL, NB, NB, TW, NB, NB, NB },
            { NB, NB, DL, NB, NB, DW, NB, NB, NB, DW, NB, NB, DL, NB, NB },
            { NB, DL, NB, NB, DL, NB, NB, NB, NB, NB, DL, NB, NB, DL, NB },
            { TW, NB, NB, TL, NB, NB, NB, DW, NB, NB, NB, TL, NB, NB, TW },
            { NB, NB, DL, NB, NB, NB, DL, NB, DL, NB, NB, NB, DL, NB, NB },
            { NB, DW, NB, NB, NB, TL, NB, NB, NB, TL, NB, NB, NB, DW, NB },
            { TL, NB, NB, NB, DL, NB, NB, NB, NB, NB, DL, NB, NB, NB, TL },
            { NB, NB, NB, DW, NB, NB, NB, BonusType.START_NO_BONUS, NB, NB, NB, DW, NB, NB, NB },
            { TL, NB, NB, NB, DL, NB, NB, NB, NB, NB, DL, NB, NB, NB, TL },
            { NB, DW, NB, NB, NB, TL, NB, NB, NB, TL, NB, NB, NB, DW, NB },
            { NB, NB, DL, NB, NB, NB, DL, NB, DL, NB, NB, NB, DL, NB, NB },
            { TW, NB, NB, TL, NB, NB, NB, DW, NB, NB, NB, TL, NB, NB, TW },
            { NB, DL, NB, NB, DL, NB, NB, NB, NB, NB, DL, NB, NB, DL, NB },
            { NB, NB, DL, NB, NB, DW, NB, NB, NB, DW, NB, NB, DL, NB, NB },
            { NB, NB, NB, TW, NB, NB, TL, NB, TL, NB, NB, TW, NB, NB, NB },
    };

    /**
     * An 11 by 11 variant with the START_NO_BONUS cell at [5][5]. Its corners are triple letter
     * squares.
     */
    public static BonusType [][] premiumSquaresSmall = {
            { TL, NB, TW, NB, NB, NB, NB, NB, TW, NB, TL },
            { NB, DW, NB, NB, NB, DW, NB, NB, NB, DW, NB },
            { TW, NB, DL, NB, DL, NB, DL, NB, DL, NB, TW },
            { NB, NB, NB, TL, NB, NB, NB, TL, NB, NB, NB },
            { NB, NB, DL, NB, NB, NB, NB, NB, DL, NB, NB },
            { NB, DW, NB, NB, NB, BonusType.START_NO_BONUS, NB, NB, NB, DW, NB },
            { NB, NB, DL, NB, NB, NB, NB, NB, DL, NB, NB },
            { NB, NB, NB, TL, NB, NB, NB, TL, NB, NB, NB },
            { TW, NB, DL, NB, DL, NB, DL, NB, DL, NB, TW },
            { NB, DW, NB, NB, NB, DW, NB, NB, NB, DW, NB },
            { TL, NB, TW, NB, NB, NB, NB, NB, TW, NB, TL }

    };

    /**
     * Entries follow alphabet9's order, with one extra slot at the end for blanks. That gives 30
     * entries against 29 letters, adding up to 100 tiles.
     */
    public static int [] tileCounts = {
            6,  //A
            1,  //Ä
            3,  //B
            2,  //C
            4,  //D
            14, //E
            2,  //F
            3,  //G
            4,  //H
            5,  //I
            1,  //J
            2,  //K
            3,  //L
            3,  //M
            9,  //N
            2,  //O
            1,  //Ö
            2,  //P
            1,  //Q
            7,  //R
            6,  //S
            6,  //T
            5,  //U
            1,  //Ü
            1,  //V
            1,  //W
            1,  //X
            1,  //Y
            1,  //Z
            2,  // (blank)
    };

    private char [] alphabet9 =
            {'A', 'Ä', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
                    'O', 'Ö', 'P', 'Q', 'R', 'S', 'T', 'U', 'Ü', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Point lists hold lowercase characters because wordScore lowercases the text before lookup;
     * an uppercase letter would score 0.
     */
    private static char [] onePointLetters = { 'a', 'e', 'i', 'n', 'r', 's', 't', 'u' };
    private static char [] twoPointLetters = { 'd', 'h', 'o' };
    private static char [] threePointLetters = { 'b', 'g', 'l', 'm' };
    private static char [] fourPointLetters = { 'c', 'f', 'k', 'p'};
    /**
     * No letter is listed at five points.
     */
    private static char [] fivePointLetters = {  };
    private static char [] sixPointLetters = { 'v', 'w', 'z', 'ä', '}', 'ö', '~', 'ü', (char)128};
    private static char [] eightPointLetters = { 'j' };
    private static char [] tenPointLetters = { 'q', 'x', 'y' };

    /**
     * Nothing in this class reassigns the flag, so hasUmlauts returns true for every instance.
     */
    private boolean enabled = true;
    @Override
    public boolean hasUmlauts ( ) { return enabled; }

    public GermanWordsWithFriendsLetters() {
        letters = alphabet9;
    }
    /**
     * Lists are tried from cheapest to dearest and the first match wins. A character in none of
     * them, such as any uppercase letter, scores 0. Example: 'z' misses the one- to five-point
     * lists and returns 6.
     */
    public static int letterValue (char letter) {
        if (contains2(letter, onePointLetters)) { return 1; }
        if (contains2(letter, twoPointLetters)) { return 2; }
        if (contains2(letter, threePointLetters)) { return 3; }
        if (contains2(letter, fourPointLetters)) { return 4; }
        if (contains2(letter, fivePointLetters)) { return 5; }
        if (contains2(letter, sixPointLetters)) { return 6; }
        if (contains2(letter, eightPointLetters)) { return 8; }
        if (contains2(letter, tenPointLetters)) { return 10; }
        return 0;
    }

    private static int bingoBonus = 35;

    public static int wordScore (Word word, boolean lastWord) {
        // Locale.ROOT keeps lowercasing independent of the default locale. 'Ä' still becomes 'ä',
        // which the six-point list holds.
        String wordString = word.text.toLowerCase(Locale.ROOT);
        int score = 0;
        int wordMultiplier = 1;
        for (int i = 0; i < wordString.length(); i++) {
            int letterMultiplier = 1;
            BonusType bonus = word.getBonus(i);
            // Letter bonuses scale only the current letter, while word bonuses multiply together,
            // so two triple word squares in one word give 9.
            if (bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonus == BonusType.DW_BONUS){
                wordMultiplier *= 2;
            } else if (bonus == BonusType.TW_BONUS){
                wordMultiplier *= 3;
            }
            // Positions found in getTiles add no letter points, but any word bonus at them was
            // already applied above.
            if (!word.getTiles().contains(i)) {
                score += letterValue(wordString.charAt(i)) * letterMultiplier;
            }
        }
        // Worked example: "tanz" with a DW under 't' and a TL under 'z' gives (1+1+1+6*3)*2 = 42.
        score *= wordMultiplier;
        // The bingo bonus of 35 is added after multiplication, so it is never doubled or tripled.
        // The example becomes 77 when lastWord is set and word.index is at least 7.
        if (lastWord && word.index >= 7) { score += bingoBonus; }
        return score;
    }
}
