/*
 * Base type for a game's letter rules, together with the static table of which dictionaries each
 * game may be played with. Each instance carries a letter set, A through Z unless a subclass
 * replaces letters, and three accent flags read through the has methods. The static contains
 * helpers let subclasses test whether a letter is in an array. supportsDictionary answers whether
 * one game and dictionary pairing is allowed, and it does this separately from the choice
 * LanguageProvider makes when building a rules object.
 */
package app.scoring;

import dictionary.WordDictionary.DictionaryType;

public abstract class LanguageRules {

    /**
     * Plain uppercase Latin letters; letters starts out pointing at this same array.
     */
    private char[] alphabet = { 'A','B','C','D','E','F','G','H','I','J','K','L','M',
            'N','O','P','Q','R','S','T','U','V','W','X','Y','Z' };
    /**
     * These three flags are private and start false; they are reported by hasUmlauts, hasTildeN
     * and hasCedilla.
     */
    private boolean umlauts = false;
    private boolean tildeN = false;
    private boolean cedilla = false;
    /**
     * Protected so that subclasses can assign their own letter set. getLetters returns this array
     * reference itself, so a caller that writes into it changes the instance's letters.
     */
    protected char[] letters = alphabet;

    /**
     * Compares each element with == and returns true if any element matches. An empty array gives
     * false and a null array throws NullPointerException. The scan continues past a match, so it
     * always visits the whole array.
     */
    protected static boolean contains(char value, char[] array)
    {
        boolean result = false;

        for (int index = 0; index < array.length; index++)
            if (value == array[index]) result = true;

        return result;
    }

    /**
     * Delegates to contains and gives the same answer for the same arguments, as does
     * containsLetter below.
     */
    protected static boolean contains2(char value, char[] array) {
        return contains(value, array);
    }

    protected static boolean containsLetter(char value, char[] array) {
        return contains(value, array);
    }

    /**
     * Starts from false, and each case sets true only for the games it allows, so a dictionary
     * with no case here is refused for every game. A null dictionary throws NullPointerException
     * at the switch.
     */
    public static boolean supportsDictionary(GameType game, DictionaryType dictionary) {
        boolean result = false;

        switch (dictionary) {
            // ENABLE is an allow-list of nine game types; Words With Friends, Wordfeud and the
            // Scrabble types are not on it.
            case ENABLE:
                if (game == GameType.WORDSMITHFREE ||
                        game == GameType.WORDSMITHPAID ||
                        game == GameType.WORDSBYPOSTFREE ||
                        game == GameType.WORDSBYPOSTPAID ||
                        game == GameType.CLASSICWORDSFREE ||
                        game == GameType.CLASSICWORDSPAID ||
                        game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID ||
                        game == GameType.WORDCHUMS)
                    result = true;
                break;
            // SOWPODS and TWL are written as exclusions: every game passes except the ones listed.
            // For example, CROSSPLAY is refused with SOWPODS but allowed with TWL, because TWL
            // leaves it off its list.
            case SOWPODS:
                if (game != GameType.WORDSWITHFRIENDS &&
                        game != GameType.WORDCHUMS &&
                        game != GameType.SCRABBLEGO &&
                        game != GameType.CROSSPLAY)
                    result = true;
                break;
            case TWL:
                if (game != GameType.WORDSWITHFRIENDS &&
                        game != GameType.WORDCHUMS &&
                        game != GameType.SCRABBLEGO)
                    result = true;
                break;
            case DUTCH:
                if (game == GameType.WORDFEUDFREE ||
                        game == GameType.WORDFEUDPAID ||
                        game == GameType.CLASSICWORDSFREE ||
                        game == GameType.CLASSICWORDSPAID ||
                        game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID)
                    result = true;
                break;
            case FRENCH:
                if (game == GameType.WORDFEUDFREE ||
                        game == GameType.WORDFEUDPAID ||
                        game == GameType.CLASSICWORDSFREE ||
                        game == GameType.CLASSICWORDSPAID ||
                        game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID)
                    result = true;
                break;
            // PORTUGUESE is allowed only for the two Angry Words game types.
            case PORTUGUESE:
                if (game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID)
                    result = true;
                break;
            case ITALIAN:
                if (game == GameType.WORDSWITHFRIENDS ||
                        game == GameType.CLASSICWORDSFREE ||
                        game == GameType.CLASSICWORDSPAID ||
                        game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID)
                    result = true;
                break;
            case GERMAN:
                if (game == GameType.WORDSWITHFRIENDS ||
                        game == GameType.WORDFEUDFREE ||
                        game == GameType.WORDFEUDPAID ||
                        game == GameType.CLASSICWORDSFREE ||
                        game == GameType.CLASSICWORDSPAID ||
                        game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID)
                    result = true;
                break;
            case SPANISH:
                if (game == GameType.WORDSWITHFRIENDS ||
                        game == GameType.WORDFEUDFREE ||
                        game == GameType.WORDFEUDPAID ||
                        game == GameType.CLASSICWORDSFREE ||
                        game == GameType.CLASSICWORDSPAID ||
                        game == GameType.ANGRYWORDSFREE ||
                        game == GameType.ANGRYWORDSPAID)
                    result = true;
                break;
            // Each of the three _WWF dictionaries pairs only with WORDSWITHFRIENDS, and
            // ENGLISH_SGO pairs only with SCRABBLEGO.
            case ENGLISH_WWF:
                if (game == GameType.WORDSWITHFRIENDS)
                    result = true;
                break;
            case FRENCH_WWF:
                if (game == GameType.WORDSWITHFRIENDS)
                    result = true;
                break;
            case PORTUGUESE_WWF:
                if (game == GameType.WORDSWITHFRIENDS)
                    result = true;
                break;
            case ENGLISH_SGO:
                if (game == GameType.SCRABBLEGO)
                    result = true;
                break;
            default:
                break;
        }

        return result;
    }

    public char[] getLetters() {
        return letters;
    }

    public boolean hasCedilla() {
        return cedilla;
    }

    public boolean hasTildeN() {
        return tildeN;
    }

    public boolean hasUmlauts() {
        return umlauts;
    }
}
