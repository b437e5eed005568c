/*
 * Holds the Italian letter set, its tile counts, point values and a 15 by 15 premium-square
 * layout, and scores a placed word from them. The constructor points the inherited letters field
 * at the 21-letter uppercase alphabet, which has no J, K, W, X or Y. wordScore lowercases the word
 * and adds each letter's letterValue, scaled by any letter bonus at that position. It then
 * multiplies the sum by every word bonus met and adds the bingo bonus when the last-word
 * conditions hold. No accent flag is overridden here.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class ItalianWordsWithFriendsLetters extends LanguageRules {
    /**
     * The first index picks an inner row array and the second a cell. Rows mirror top to bottom
     * and each row reads the same both ways. START_NO_BONUS sits at [7][7], so the centre gives no
     * multiplier.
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
     * Indexes 0 to 20 line up with alphabet10 and index 21 counts blanks, making 22 entries that
     * sum to 109 tiles. Inserting a letter means shifting every later index here and in the
     * alphabet together.
     */
    public static int [] tileCounts = {
            12,  //0 A
            3,  //1 B
            6,  //2 C
            3,  //3 D
            10, //4 E
            3,  //5 F
            2,  //6 G
            2,  //7 H
            10, //8 I
            5,  //9 L
            5,  //10 M
            4,  //11 N
            12, //12 O
            3,  //13 P
            1,  //14 Q
            6,  //15 R
            6,  //16 S
            6,  //17 T
            4,  //18 U
            3,  //19 V
            1,  //20 Z
            2  //21 (blank)
    };

    /**
     * Uppercase letters for the inherited letters field. The point lists below use lowercase,
     * matching the text wordScore produces.
     */
    private char [] alphabet10 =
            { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'L', 'M', 'N', 'O', 'P', 'Q',
                    'R', 'S', 'T', 'U', 'V', 'Z'};
    /**
     * A character should appear in one list only, since letterValue returns at the first list that
     * contains it.
     */
    private static char [] onePointLetters = { 'a', 'e', 'i', 'o' };
    private static char [] twoPointLetters = { 'c', 'r', 's', 't' };
    private static char [] threePointLetters = { 'l', 'm', 'n', 'u' };
    /**
     * Left empty, so no letter scores four points.
     */
    private static char [] fourPointLetters = {  };
    private static char [] fivePointLetters = { 'd', 'f', 'p', 'v' };
    private static char [] sixPointLetters = { 'b' };
    private static char [] eightPointLetters = { 'g', 'h', 'z' };
    private static char [] tenPointLetters = { 'q'};
    /**
     * Fixed at 35 and added unmultiplied at the end of wordScore.
     */
    private static int bingoBonus = 35;

    public ItalianWordsWithFriendsLetters() {
        letters = alphabet10;;
    }
    /**
     * Checks the lists from one point up to ten and returns the first hit. Anything unlisted, such
     * as a space or an uppercase letter, yields 0. Example: 'g' misses the one- to six-point lists
     * and returns 8 from the eight-point list.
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

    /**
     * Static, so it reads only the static tables and needs no instance. word.text must not be
     * null, since toLowerCase is called on it directly.
     */
    public static int wordScore (Word word, boolean lastWord) {
        String wordString = word.text.toLowerCase(Locale.ROOT);
        int score = 0;
        int wordMultiplier = 1;
        // The same index i is passed to getBonus and checked against getTiles, so both are keyed
        // by position in the word.
        for (int i = 0; i < wordString.length(); i++) {
            int letterMultiplier = 1;
            BonusType bonus = word.getBonus(i);
            // DL and TL are reset for each letter and scale only that letter. DW and TW accumulate
            // in wordMultiplier, so a DW and a TW in one word give 6.
            if (bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonus == BonusType.DW_BONUS){
                wordMultiplier *= 2;
            } else if (bonus == BonusType.TW_BONUS){
                wordMultiplier *= 3;
            }
            // Indexes in getTiles score no letter points, but any DW or TW at them has already
            // been folded into wordMultiplier.
            if (!word.getTiles().contains(i)) {
                score += letterValue(wordString.charAt(i)) * letterMultiplier;
            }
        }
        // Worked example: "zero" with a DL on 'z' and a DW on 'o' gives (8*2+1+2+1)*2 = 40.
        score *= wordMultiplier;
        // When lastWord is set and word.index is 7 or more, 35 is added after the multiply,
        // turning the example into 75. If either condition is false, the score is left as it is.
        if (lastWord && word.index >= 7) { score += bingoBonus; }
        return score;
    }
}
