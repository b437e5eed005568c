/*
 * Stores the Spanish alphabet, tile counts, point values and a 15 by 15 premium layout, and scores
 * placed words against them. The inherited letters field receives the 25-letter uppercase
 * alphabet, with Ñ after N. Scoring uses lowercase lists because wordScore lowercases the word
 * first. wordScore makes one pass that sums letterValue results scaled by letter bonuses and
 * compounds the word bonuses. It then applies the word multiplier and the bingo bonus, in that
 * order.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * Scoring rules for the Spanish letter set. hasTildeN is switched on.
 */
public class SpanishWordsWithFriendsLetters extends LanguageRules {
    /**
     * The first index selects a row. Rows mirror top to bottom and each reads the same both ways,
     * with START_NO_BONUS at [7][7] adding nothing in wordScore.
     */
    public static BonusType [][] premiumSquares = {
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS },
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS },
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS },
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS },
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS },
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS },
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS },
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS },
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS }
    };

    /**
     * Indexes 0 to 24 follow alphabet12 and index 25 counts blanks; the 26 entries add up to 104
     * tiles. Adding a letter means inserting it at the same index here and in alphabet12.
     */
    public static int [] tileCounts = {
            12,  //0 A
            2,  //1 B
            5,  //2 C
            5,  //3 D
            11, //4 E
            1,  //5 F
            2,  //6 G
            5,  //7 H
            6,  //8 I
            1,  //9 J
            7,  //10 L
            2,  //11 M
            5,  //12 N
            1,  //13 Ñ
            9,  //14 O
            2,  //15 P
            1,  //16 Q
            6, //17 R
            5, //18 S
            5,  //19 T
            5,  //20 U
            1,  //21 V
            1,  //22 X
            1,  //23 Y
            1,  //24 Z
            2  //25 (blank)
    };

    /**
     * No K or W. The order matters because it pairs with tileCounts by index.
     */
    private char [] alphabet12 = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'L', 'M', 'N', 'Ñ', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'X', 'Y', 'Z' };

    /**
     * A character should sit in one list only, since letterValue stops at the first list that
     * contains it.
     */
    private static char [] onePointLetters = { 'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't' };
    private static char [] twoPointLetters = { 'c', 'd', 'u' };
    private static char [] threePointLetters = { 'b', 'g', 'm', 'p' };
    private static char [] fourPointLetters = { 'f', 'h', 'v' };
    /**
     * There is no six-point list in this class, so letterValue jumps from five to eight.
     */
    private static char [] fivePointLetters = { 'q', 'y' };
    /**
     * 'ñ' is the lowercase of 'Ñ' under Locale.ROOT, so the tilde letter scores 8.
     */
    private static char [] eightPointLetters = { 'j', 'ñ', 123 };
    private static char [] tenPointLetters = { 'x', 'z' };

    /**
     * Not reassigned anywhere in this class, so hasTildeN returns true for every instance.
     */
    private boolean enabled = true;
    @Override
    public boolean hasTildeN ( ) { return enabled; }

    public SpanishWordsWithFriendsLetters() {
        letters = alphabet12;
    }

    /**
     * Checks the lists in rising point order and returns the first match. A character in none of
     * them, such as an uppercase letter or a digit, scores 0. Example: 'y' misses the one- to
     * four-point lists and returns 5.
     */
    public static int letterValue (char letter) {
        if (contains2(letter, onePointLetters)) { return 1; }
        if (contains2(letter, twoPointLetters)) { return 2; }
        if (contains2(letter, threePointLetters)) { return 3; }
        if (contains2(letter, fourPointLetters)) { return 4; }
        if (contains2(letter, fivePointLetters)) { return 5; }
        if (contains2(letter, eightPointLetters)) { return 8; }
        if (contains2(letter, tenPointLetters)) { return 10; }
        return 0;
    }

    /**
     * A flat 35 points for a qualifying play, added after multiplication.
     */
    private static int bingoBonus = 35;

    /**
     * Static, so it depends only on its arguments and the static lists. A null word or null
     * word.text fails with a NullPointerException at the first line.
     */
    public static int wordScore (Word word, boolean lastWord) {
        String wordString = word.text.toLowerCase(Locale.ROOT);
        int score = 0;
        int wordMultiplier = 1;
        // The same index i selects both the bonus and the tiles check, so both are keyed by
        // position in the word.
        for (int i = 0; i < wordString.length(); i++) {
            int letterMultiplier = 1;
            BonusType bonus = word.getBonus(i);
            // A position contributes at most one kind of bonus. Letter multipliers are local to
            // one iteration, while word multipliers persist across the loop.
            if (bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonus == BonusType.DW_BONUS){
                // Compounding means two DW squares give 4, and a DW plus a TW give 6.
                wordMultiplier *= 2;
            } else if (bonus == BonusType.TW_BONUS){
                wordMultiplier *= 3;
            }
            // A position listed in getTiles adds no letter points, though a DW or TW there has
            // already raised wordMultiplier.
            if (!word.getTiles().contains(i)) {
                score += letterValue(wordString.charAt(i)) * letterMultiplier;
            }
        }
        // Worked example: "queso" with a TL on 'q' and a TW on 's' gives (5*3+2+1+1+1)*3 = 60.
        score *= wordMultiplier;
        // The bonus is added last so the multipliers never touch it. With lastWord true and
        // word.index 7 or more, the example scores 95.
        if (lastWord && word.index >= 7) { score += bingoBonus; }
        return score;
    }
}
