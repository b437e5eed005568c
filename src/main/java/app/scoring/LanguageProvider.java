/*
 * Builds the LanguageRules object for the game and dictionary currently chosen in the app's
 * default shared preferences. The one static method reads both settings and turns each into an
 * enum constant by position. It then picks a rules class in two steps: first by game, then, for
 * games that vary by language, by dictionary. For each game and dictionary pair it picks the same
 * class that ScoreCalculator uses, so the two switches must be changed together.
 */
package app.scoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dictionary.WordDictionary.DictionaryType;

/**
 * Holds only a static factory and, being abstract, cannot itself be instantiated.
 */
public abstract class LanguageProvider {

    public static LanguageRules createRules(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is stored as a string and used as an ordinal, so "0" selects
        // WORDSWITHFRIENDS and "3" selects WORDSMITHFREE. A non-numeric value throws
        // NumberFormatException and a number past the last constant throws
        // ArrayIndexOutOfBoundsException. Reordering GameType changes which game a saved setting
        // means.
        int gameTypeNum = Integer.parseInt(settings.getString("game_select", "0"));
        GameType gameType = GameType.values()[gameTypeNum];
        // The dictionary setting, stored under dictionary_v5, is looked up by ordinal in the same
        // way.
        int dict = Integer.parseInt(settings.getString("dictionary_v5", "0"));
        DictionaryType dictionary = DictionaryType.values()[dict];

        // This fallback survives only through the default branch, since every GameType constant
        // has a case below.
        LanguageRules result = new QuadBonusScoring();

        switch (gameType) {
            // Angry Words picks a tile set per dictionary. For example, ANGRYWORDSPAID with GERMAN
            // yields GermanScorer, and any dictionary not named here yields FacebookScorer.
            case ANGRYWORDSFREE:
            case ANGRYWORDSPAID:
                if (dictionary == DictionaryType.SPANISH)
                    result = new SpanishTiles();
                else if (dictionary == DictionaryType.DUTCH)
                    result = new WwfScorer();
                else if (dictionary == DictionaryType.FRENCH)
                    result = new Wwf2Scorer();
                else if (dictionary == DictionaryType.ITALIAN)
                    result = new ItalianTiles();
                else if (dictionary == DictionaryType.PORTUGUESE)
                    result = new FrenchTiles();
                else if (dictionary == DictionaryType.GERMAN)
                    result = new GermanScorer();
                else
                    result = new FacebookScorer();
                break;
            case CLASSICWORDSFREE:
            case CLASSICWORDSPAID:
                if (dictionary == DictionaryType.SPANISH)
                    result = new LetterScoringV1();
                else if (dictionary == DictionaryType.DUTCH)
                    result = new EnglishTiles();
                else if (dictionary == DictionaryType.FRENCH)
                    result = new LetterScoringStandard();
                else if (dictionary == DictionaryType.ITALIAN)
                    result = new LetterScoringGrouped();
                else if (dictionary == DictionaryType.GERMAN)
                    result = new LetterScoringUmlaut();
                else
                    result = new LetterScoringExtended();
                break;
            case WORDCHUMS:
                result = new LetterScoringV4();
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                result = new LetterScoringV3();
                break;
            case CROSSPLAY:
                result = new LetterScoringV2();
                break;
            case WORDSMITHFREE:
            case WORDSMITHPAID:
                result = new WwfClassicScorer();
                break;
            case WORDSBYPOSTFREE:
            case WORDSBYPOSTPAID:
                result = new BasicScoring();
                break;
            // Words With Friends treats PORTUGUESE and PORTUGUESE_WWF alike and tests FRENCH_WWF,
            // not FRENCH. Any other dictionary gets the same QuadBonusScoring as the fallback.
            case WORDSWITHFRIENDS:
                if (dictionary == DictionaryType.SPANISH)
                    result = new SpanishWordsWithFriendsLetters();
                else if (dictionary == DictionaryType.FRENCH_WWF)
                    result = new ReducedScoring();
                else if (dictionary == DictionaryType.ITALIAN)
                    result = new ItalianWordsWithFriendsLetters();
                else if (dictionary == DictionaryType.PORTUGUESE ||
                         dictionary == DictionaryType.PORTUGUESE_WWF)
                    result = new PortugueseWordsWithFriendsLetters();
                else if (dictionary == DictionaryType.GERMAN) {
                    result = new GermanWordsWithFriendsLetters();
                }
                else
                    result = new QuadBonusScoring();
                break;
            case WORDFEUDFREE:
            case WORDFEUDPAID:
                if (dictionary == DictionaryType.SPANISH)
                    result = new TileScoring();
                else if (dictionary == DictionaryType.DUTCH)
                    result = new WordScorerSetOne();
                else if (dictionary == DictionaryType.FRENCH)
                    result = new WordScorerSetTwo();
                else if (dictionary == DictionaryType.GERMAN)
                    result = new UmlautWordScorer();
                else
                    result = new WordScorerSetThree();
                break;
            default:
                break;
        }

        return result;
    }

}
