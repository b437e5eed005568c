/*
 * Scoring data and rules for a 15-by-15 letter-tile board: tile counts, a bonus-square grid, point
 * groups and a word scorer. letterValue maps a lower-case letter to points by trying the groups
 * from 1 up to 10 points. wordScore walks a Word, looks up each position's bonus, adds letter
 * points and applies the word multipliers. The constructor hands the 25-letter alphabet to the
 * inherited letters field.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

public class TileScoring extends LanguageRules {

    /**
     * One count per letter in the order of the comments beside them: 26 entries summing to 101,
     * with no K or W, ending with '{'. The first 25 entries line up with letters3, which has no
     * '{'.
     */
    public static int[] tileCounts = new int[] {
            13,     // A
            2,      // B
            4,      // C
            5,      // D
            13,     // E
            1,      // F
            2,      // G
            2,      // H
            6,      // I
            1,      // J
            4,      // L
            2,      // M
            6,      // N
            1,      // Ñ
            9,      // O
            2,      // P
            1,      // Q
            5,      // R
            7,      // S
            4,      // T
            5,      // U
            1,      // V
            1,      // X
            1,      // Y
            1,      // Z
            2       // {
    };

    /**
     * Indexed [row][column] with 15 squares per row. Row r equals row 14 - r and each row reads
     * the same from both ends, so the layout is symmetric about the centre, where [7][7] holds
     * START_NO_BONUS.
     */
    public static BonusType[][] bonusGrid = new BonusType[][] {
            {
                    BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,
            }, {
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
    },
            {
                    BonusType.NO_BONUS, BonusType.NO_BONUS,BonusType.DW_BONUS,
                    BonusType.NO_BONUS, BonusType.NO_BONUS,BonusType.NO_BONUS,
                    BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
                    BonusType.NO_BONUS,BonusType.NO_BONUS, BonusType.NO_BONUS,
                    BonusType.DW_BONUS,BonusType.NO_BONUS, BonusType.NO_BONUS
            },
            { //row 3
                    BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
                    BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,
                    BonusType.NO_BONUS, BonusType.NO_BONUS,
            }, { //row 4
            BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,
            BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS,
    }, {  //row 5
            BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,
    }, { /*row 6 */
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS,
            BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS
    }, { //row 7
            BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.START_NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.DW_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
    }, { //row 8
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS,
            BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, },
    { //row 9
            BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,
    }, { //row 10
            BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,
            BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.DW_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TW_BONUS
    }, { //row 11
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DW_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
    }, { //row 12
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, },
    { // row 13
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
    }, { //row 14
            BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS,
            BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,
    }

    };

    /**
     * Point groups: a letter matched by a group scores that group's points in letterValue, from 1
     * up to 10. All entries are lower case, including 'ñ' and '{'.
     */
    private static char[] oneLetters = new char[]{
            'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 'u'

    };

    private static char[] twoLetters = new char[]{
            'd', 't'
    };

    private static char[] threeLetters = new char[]{
            'b', 'c', 'g', 'm', 'p'
    };

    private static char[] fourLetters = new char[]{
            'f', 'h', 'v'
    };

    private static char[] fiveLetters = new char[]{
            'q', 'y'
    };

    private static char[] eightLetters = new char[]{
            'j', 'ñ', '{', 'x'
    };

    private static char[] tenLetters = new char[] {
            'z'
    };

    /**
     * Upper-case alphabet passed to the base class in the constructor: 25 letters, including Ñ and
     * without K, W or '{'.
     */
    private char[] letters3 = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'L', 'M', 'N',
            'Ñ', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'X', 'Y', 'Z'
    };

    public TileScoring() {
        super();
        letters = letters3;
    }

    /**
     * Backed by the enabled field, which is initialised to true.
     */
    @Override
    public boolean hasTildeN() {
        return enabled;
    }

    private boolean enabled = true;
    /**
     * Flat bonus added after the word multipliers, so it is never multiplied.
     */
    private static int bingoBonus = 40;

    /**
     * Groups are tried in order and the first match sets the value, so a letter listed in two
     * groups gets the lower score. A char no group matches scores 0.
     */
    public static int letterValue(char ch) {
        int value = 0;
        if(contains2(ch, oneLetters)) {
            value = 1;
        } else if(contains2(ch, twoLetters)) {
            value = 2;
        } else if(contains2(ch, threeLetters)) {
            value = 3;
        } else if(contains2(ch, fourLetters)) {
            value = 4;
        } else if(contains2(ch, fiveLetters)) {
            value = 5;
        } else if(contains2(ch, eightLetters)) {
            value = 8;
        } else if(contains2(ch, tenLetters)) {
            value = 10;
        }
        return value;
    }

    /**
     * Walks each character position of word.text. TL and DL scale only that position's letter,
     * while DW and TW multiply a running word multiplier: two DW squares give x4, and DW plus TW
     * give x6. Positions listed in word.getTiles() add no letter points, yet a word bonus on them
     * still counts. Example: "casa" with bonuses none, DL, none, DW and no listed tiles scores 3 +
     * 1*2 + 1 + 1 = 7, times 2 = 14.
     */
    public static int wordScore(Word word, boolean bingo) {
        String myWord = word.text;
        int myScore = 0;
        int multiplier = 1;
        // Locale.ROOT keeps lower-casing independent of the device locale, so 'Ñ' becomes 'ñ' as
        // the point groups expect.
        myWord = myWord.toLowerCase(Locale.ROOT);
        for(int i = 0; i < myWord.length(); i++){
            BonusType bt = word.getBonus(i);
            int localMulti = 1;
            if(bt == BonusType.TL_BONUS) {
                localMulti = 3;
            } else if(bt == BonusType.DL_BONUS) {
                localMulti = 2;
            } else if(bt == BonusType.DW_BONUS) {
                multiplier *= 2;
            } else if(bt == BonusType.TW_BONUS) {
                multiplier *= 3;
            } else {
                localMulti = 1;
            }
            if(!word.getTiles().contains(i)) {
                myScore += (TileScoring.letterValue(myWord.charAt(i)) * localMulti);
            }
        }
        myScore *= multiplier;
        // The bonus needs both the bingo flag and word.index of at least 7; the 14-point example
        // above would then return 54.
        if(bingo && word.index >= 7){
                myScore += bingoBonus;
        }
        return myScore;
    }
}
