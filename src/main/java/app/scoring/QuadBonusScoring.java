/*
 * Holds the board layouts and letter scoring for a variant with quadruple squares. letterValue
 * maps a..z to tile values through seven disjoint groups. score walks a Word's positions, applies
 * double, triple and quadruple letter and word bonuses, and then adds a 35-point bingo amount.
 * Four public static grids (15x15, two at 11x11, and 13x13) and the letterCounts, letterValues and
 * blankValues tables are exposed for other code. This class reads none of them and changes no
 * static state.
 */
package app.scoring;

import com.sytetor.zenrador.common.Word;

import java.util.Locale;

/**
 * score follows the same steps as the other scoring classes in this package and adds the QL_BONUS
 * and QW_BONUS cases; the letter groups and bingo amount are its own.
 */
public class QuadBonusScoring extends LanguageRules {

    /**
     * The main 15x15 layout, with START_NO_BONUS at bonusGrid[7][7]. The layouts below also put
     * START_NO_BONUS at the centre: [5][5] in both 11x11 grids and [6][6] in the 13x13
     * quadBonusGrid. quadBonusGrid puts QW_BONUS on its four corners, QL_BONUS at the middle of
     * each edge, and eight MYSTERY_BONUS squares around the centre. score itself treats
     * MYSTERY_BONUS like a square with no bonus.
     */
    public static BonusType [][] bonusGrid = {
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
    };

    // 11x11 board layout
    public static BonusType[][] secondaryBonusGrid = {
            {BonusType.TL_BONUS,  BonusType.NO_BONUS,  BonusType.TW_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS},
            {BonusType.NO_BONUS,  BonusType.DW_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS,  BonusType.NO_BONUS,  BonusType.DL_BONUS,  BonusType.NO_BONUS,  BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.TL_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  BonusType.NO_BONUS},
            {BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.DL_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS,  BonusType.DW_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS,  BonusType.NO_BONUS},
            {BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.DL_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.TL_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS},
            {BonusType.TW_BONUS,  BonusType.NO_BONUS,  BonusType.DL_BONUS,  BonusType.NO_BONUS,  BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS},
            {BonusType.NO_BONUS,  BonusType.DW_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.DW_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS,  BonusType.NO_BONUS},
            {BonusType.TL_BONUS,  BonusType.NO_BONUS,  BonusType.TW_BONUS,  BonusType.NO_BONUS,  BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS,  BonusType.NO_BONUS, BonusType.TL_BONUS},
    };

    // 11x11 board layout with triple letters in the inner corners
    public static BonusType[][] tertiaryBonusGrid = {
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS,  },
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,  },
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS,  },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS,  },
            {BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, },
            {BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS },
    };

    // 13x13 board layout with quad and mystery squares
    public static BonusType[][] quadBonusGrid = {
            {BonusType.QW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.QL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.QW_BONUS, },
            {BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,  },
            {BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.QL_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.START_NO_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.QL_BONUS, },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, },
            {BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.MYSTERY_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS,  },
            {BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.TW_BONUS, BonusType.NO_BONUS,  },
            {BonusType.QW_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.QL_BONUS, BonusType.NO_BONUS, BonusType.DL_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.NO_BONUS, BonusType.QW_BONUS, },
    };

    // letters grouped by tile value
    private static char[] oneLetters = new char[] {'a','e','i','o','r','s','t'};
    /**
     * The values differ from BasicScoring: 'l', 'n' and 'u' are worth 2 here and 'b' is worth 4.
     * The seven arrays still cover each letter a..z exactly once, so every letter has one value.
     */
    private static char[] twoLetters = new char[] {'d','l','n','u'};
    private static char[] threeLetters = new char[] {'g','h','y'};
    private static char[] fourLetters = new char[] {'b','c','f','m','p','w'};
    private static char[] fiveLetters = new char[] {'k','v'};
    private static char[] eightLetters = new char[] {'x'};
    private static char[] tenLetters = new char[] {'j','q','z'};

    //
    // per-letter tables, indexed a..z plus one extra entry
    //
    public static int[] letterCounts = {5,1,1,2,7,1,1,1,4,1,
            1,2,1,2,4,1,1,2,4,2,
            1,1,1,1,1,1,2};
    /**
     * Neither letterValue nor score reads this table; points come from the character groups above.
     * Like letterCounts it has 27 entries, one per letter a..z plus the extra slot. Its entries
     * total 104, against 52 for letterCounts.
     */
    public static int[] letterValues = {9,2,2,5,13,2,3,4,8,1,
            1,4,2,5,8,2,1,6,5,7,
            4,2,2,1,2,1,2};
    /**
     * Twenty-seven zeros, the same length as the other per-letter tables; nothing in this class
     * reads it.
     */
    public static int[] blankValues = {0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0};


    /**
     * Added after the word factor, so quadruple word squares do not multiply it.
     */
    private static int bingoBonus = 35;

    // compute letter value based on default letter value
    public static int letterValue(char c) {
        // Tests the groups from lowest value to highest and returns at the first hit. No letter is
        // in two groups, so the order changes only how many checks run: seven letters return after
        // one check, while 'j', 'q' and 'z' need seven.
        if (LanguageRules.contains2(c, oneLetters)) {
            return 1;
        } else if (LanguageRules.contains2(c, twoLetters)) {
            return 2;
        } else if (LanguageRules.contains2(c, threeLetters)) {
            return 3;
        } else if (LanguageRules.contains2(c, fourLetters)) {
            return 4;
        } else if (LanguageRules.contains2(c, fiveLetters)) {
            return 5;
        } else if (LanguageRules.contains2(c, eightLetters)) {
            return 8;
        } else if (LanguageRules.contains2(c, tenLetters)) {
            return 10;
        }
        // A character in no group scores 0, so it adds nothing even on a QL_BONUS square.
        return 0;
    }

    /**
     * Returns the sum over positions of letter value times letter bonus, times the product of all
     * word bonuses, plus 35 for a confirmed bingo. Example, "quiz" with 'q' on QW_BONUS and 'z' on
     * QL_BONUS: 10 + 2 + 1 + 10*4 = 53, times 4 = 212, and 247 when isBingo is true and w.index is
     * at least 7. An empty text gives 0, or 35 for a bingo.
     */
    public static int score(Word w, boolean isBingo) {
        // Locale.ROOT lowercasing lets the all-lowercase groups match whatever the case of the
        // stored text, and no locale rule can alter a letter.
        String text = w.text.toLowerCase(Locale.ROOT);
        int letterSum = 0;
        int wordMultiplier = 1;

        for (int i=0; i<text.length(); i++) {
            int iLetterMultiplier = 1;
            // getBonus gives one value per index, so a position on QL_BONUS never also adds a word
            // factor.
            BonusType bonus = w.getBonus(i);
            if (bonus == BonusType.DL_BONUS) {
                iLetterMultiplier = 2;
            } else if (bonus == BonusType.TL_BONUS) {
                iLetterMultiplier = 3;
            } else if (bonus == BonusType.QL_BONUS) {
                    iLetterMultiplier = 4;
                } else {
                if (bonus == BonusType.DW_BONUS) {
                    wordMultiplier *= 2;
                } else if (bonus == BonusType.TW_BONUS) {
                    wordMultiplier *= 3;
                } else if (bonus == BonusType.QW_BONUS) {
                    wordMultiplier *= 4;
                }
            }
            // Positions listed in w.getTiles() add no letter points. A QW_BONUS or other word
            // bonus at that position has already been multiplied in above.
            if (!w.getTiles().contains(i)) {
                // Calls this class's own letterValue explicitly, so the groups above set the
                // points, not the groups of another scoring class.
                letterSum += QuadBonusScoring.letterValue(text.charAt(i)) * iLetterMultiplier;
            }
        }

        // Letter bonuses are applied before this point, so they are multiplied by the word factor:
        // 53 * 4 = 212 in the example.
        letterSum *= wordMultiplier;

        // Both conditions are needed; a true isBingo with w.index below 7 adds nothing.
        boolean isConfirmedBingo = isBingo && (w.index >= 7);
        if (isConfirmedBingo) {
            letterSum += QuadBonusScoring.bingoBonus;
        }

        // Never negative, because every added or multiplied term is zero or positive.
        return letterSum;
    }

}
