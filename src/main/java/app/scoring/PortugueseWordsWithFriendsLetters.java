/*
 * Keeps the Portuguese alphabet, per-letter tile counts, point values and a 15 by 15 premium
 * layout, and computes word scores from them. The constructor sets the inherited letters field to
 * the 24-letter uppercase alphabet, with Ç between C and D. letterValue looks up lowercase
 * characters, which is what wordScore passes after lowercasing. wordScore walks the word once,
 * adding bonus-scaled letters into a running sum and combining word bonuses into a single
 * multiplier. It then multiplies and adds the bingo bonus.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * Scoring rules for the Portuguese letter set. hasCedilla is switched on.
 */
public class PortugueseWordsWithFriendsLetters  extends LanguageRules  {
    /**
     * Rows mirror top to bottom and each row reads the same in both directions. The centre [7][7]
     * holds START_NO_BONUS, which wordScore treats as no bonus because it matches none of its four
     * checks.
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
     * One count per alphabet11 letter in the same order, plus a final blank count. That gives 25
     * entries totalling 117 tiles, three of them blanks.
     */
    public static int [] tileCounts = {
            12,  //A
            3,  //B
            4,  //C
            2,  //Ç
            5, //D
            11,  //E
            2,  //F
            2,  //G
            2, //H
            9,  //I
            2,  //J
            5,  //L
            6,  //M
            4,  //N
            10, //O
            4,  //P
            1,  //Q
            6, //R
            8,  //S
            4,  //T
            7,  //U
            3,  //V
            1,  //X
            1,  //Z
            3  // (blank)
    };
    /**
     * 24 uppercase letters, with no K, W or Y. The position of each must match its tile count
     * above.
     */
    private char [] alphabet11 =
            {'A', 'B', 'C', 'Ç', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                    'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'X', 'Z'};

    /**
     * Point groups go up to eight; there is no ten-point list, so letterValue never returns 10.
     */
    private static char [] onePointLetters = { 'a', 'e', 'i', 'm', 'o', 'r', 's', 't', 'u' };
    private static char [] twoPointLetters = { 'c', 'd', 'l', 'p' };
    /**
     * 'ç' is listed in lowercase, and toLowerCase(Locale.ROOT) turns 'Ç' into it, so the cedilla
     * letter scores 3.
     */
    private static char [] threePointLetters = { 'b', 'ç', '|', 'n' };
    private static char [] fourPointLetters = { 'f', 'g', 'h', 'v' };
    private static char [] fivePointLetters = { 'j' };
    private static char [] sixPointLetters = { 'q' };
    private static char [] eightPointLetters = { 'x', 'z' };
    /**
     * 35 points, added once after the word multipliers and never multiplied.
     */
    private static int bingoBonus = 35;

    /**
     * Tries the lists from one point to eight and returns on the first match; a character found in
     * none returns 0. Example: 'h' misses the one- to three-point lists and returns 4.
     */
    public static int letterValue (char letter) {
        if (contains2(letter, onePointLetters)) { return 1; }
        if (contains2(letter, twoPointLetters)) { return 2; }
        if (contains2(letter, threePointLetters)) { return 3; }
        if (contains2(letter, fourPointLetters)) { return 4; }
        if (contains2(letter, fivePointLetters)) { return 5; }
        if (contains2(letter, sixPointLetters)) { return 6; }
        if (contains2(letter, eightPointLetters)) { return 8; }
        return 0;
    }

    /**
     * Never reassigned in this class, so hasCedilla answers true for every instance.
     */
    private boolean enabled = true;
    @Override
    public boolean hasCedilla ( ) { return enabled; }

    /**
     * Each instance gets its own alphabet11 array, all holding the same letters.
     */
    public PortugueseWordsWithFriendsLetters() {
        letters = alphabet11;
    }

    /**
     * Static: it reads only the static lists, so calls need no instance and the result depends
     * only on the Word and lastWord passed in. A null text throws at the toLowerCase call.
     */
    public static int wordScore (Word word, boolean lastWord) {
        String wordString = word.text.toLowerCase(Locale.ROOT);
        int score = 0;
        int wordMultiplier = 1;
        for (int i = 0; i < wordString.length(); i++) {
            int letterMultiplier = 1;
            // getBonus is consulted for every position, whether or not that position is listed in
            // getTiles.
            BonusType bonus = word.getBonus(i);
            // Only one bonus per position applies. A DL raises this letter to double, a TL to
            // triple, and the next iteration resets the multiplier to 1.
            if (bonus == BonusType.DL_BONUS) {
                letterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                letterMultiplier = 3;
            } else if (bonus == BonusType.DW_BONUS){
                wordMultiplier *= 2;
            } else if (bonus == BonusType.TW_BONUS){
                wordMultiplier *= 3;
            }
            // Positions in getTiles add no letter points, yet any word bonus on them still counts.
            if (!word.getTiles().contains(i)) {
                score += letterValue(wordString.charAt(i)) * letterMultiplier;
            }
        }
        // Worked example: "casa" with a TL on 'c' and a DW on the last 'a' gives (2*3+1+1+1)*2 =
        // 18.
        score *= wordMultiplier;
        // With lastWord true and word.index at least 7, the example becomes 18 + 35 = 53.
        if (lastWord && word.index >= 7) { score += bingoBonus; }
        return score;
    }
}
