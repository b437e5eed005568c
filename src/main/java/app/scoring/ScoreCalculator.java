/*
 * Scores letters and words, and looks up premium squares, for the game and dictionary selected in
 * the default shared preferences. The game, the Words With Friends variant, the dictionary and the
 * bingo setting are cached in fields. They are loaded once from the constructor and reloaded
 * together whenever any preference changes, because the instance registers itself as the change
 * listener. Each query then makes the same two-step choice, by game and then by dictionary, to
 * reach one rules class's static tables or methods. letterScore, scoreWordWithBingo and bonusAt
 * choose the same class for each pairing, and that class also matches what LanguageProvider
 * builds.
 */
package app.scoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sytetor.zenrador.common.Word;

import app.board2.BoardType;
import dictionary.WordDictionary.DictionaryType;

/**
 * Implements the listener so that preference edits made after construction reach the cached fields
 * without creating a new object.
 */
public class ScoreCalculator implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Every instance method reads these cached settings, so they must be loaded before any scoring
	 * call; the constructor does this.
	 */
	private GameType gameType;
    /**
     * Read only by bonusAt, and only for Words With Friends with a dictionary outside its named
     * languages.
     */
    private WwfVariant wwfVersion;
	private DictionaryType dictionary;
    /**
     * The default bingo choice that scoreWord passes on.
     */
    private boolean bingoBonus;
	private Context context;
	/**
	 * The listener is registered on, and settings are read from, this one preferences object.
	 */
	private SharedPreferences preferences;

    /**
     * Static, so a letter can be scored without an instance, and it takes the game and dictionary
     * as arguments instead of reading the cached fields. The letter is lowercased first, so 'Q'
     * and 'q' give the same value.
     */
    public static int letterScore(char originalLetter, GameType gameType, 
    		DictionaryType dictionary) {
        int result = 0;
        char l = Character.toLowerCase(originalLetter);

        switch (gameType) {
            case CROSSPLAY:
                result = LetterScoringV2.letterScore(l);
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                result = LetterScoringV3.letterScore(l);
                break;
            case WORDCHUMS:
                result = LetterScoringV4.letterScore(l);
                break;
            case CLASSICWORDSFREE:
            case CLASSICWORDSPAID:
                // Classic Words uses a different class per dictionary. For example,
                // CLASSICWORDSFREE with DUTCH reads EnglishTiles, and any dictionary not named
                // here falls to LetterScoringExtended.
                if (dictionary == DictionaryType.SPANISH)
                    result = LetterScoringV1.letterScore(l);
                else if (dictionary == DictionaryType.DUTCH)
                    result = EnglishTiles.letterValue(l);
                else if (dictionary == DictionaryType.GERMAN)
                    result = LetterScoringUmlaut.letterValue(l);
                else if (dictionary == DictionaryType.ITALIAN)
                    result = LetterScoringGrouped.letterValue(l);
                else if (dictionary == DictionaryType.FRENCH)
                    result = LetterScoringStandard.letterValue(l);
                else
                    result = LetterScoringExtended.letterValue(l);
                break;
            case WORDSMITHFREE:
            case WORDSMITHPAID:
                result = WwfClassicScorer.letterValue(l);
                break;
            case WORDSBYPOSTFREE:
            case WORDSBYPOSTPAID:
                result = BasicScoring.letterValue(l);
                break;
            // Words With Friends groups PORTUGUESE with PORTUGUESE_WWF and tests FRENCH_WWF, not
            // FRENCH, the same way the other two lookups do.
            case WORDSWITHFRIENDS:
                if (dictionary == DictionaryType.SPANISH)
                    result = SpanishWordsWithFriendsLetters.letterValue(l);
                else if (dictionary == DictionaryType.FRENCH_WWF)
                    result = ReducedScoring.letterValue(l);
                else if (dictionary == DictionaryType.ITALIAN)
                    result = ItalianWordsWithFriendsLetters.letterValue(l);
                else if (dictionary == DictionaryType.PORTUGUESE ||
                        dictionary == DictionaryType.PORTUGUESE_WWF)
                    result = PortugueseWordsWithFriendsLetters.letterValue(l);
                else if (dictionary == DictionaryType.GERMAN)
                    result = GermanWordsWithFriendsLetters.letterValue(l);
                else
                    result = QuadBonusScoring.letterValue(l);
                break;
            // Wordfeud free and paid share one mapping; any dictionary other than the four named
            // reads WordScorerSetThree.
            case WORDFEUDPAID:
            case WORDFEUDFREE:
                if (dictionary == DictionaryType.SPANISH)
                    result = TileScoring.letterValue(l);
                else if (dictionary == DictionaryType.DUTCH)
                    result = WordScorerSetOne.letterValue(l);
                else if (dictionary == DictionaryType.FRENCH)
                    result = WordScorerSetTwo.letterValue(l);
                else if (dictionary == DictionaryType.GERMAN)
                    result = UmlautWordScorer.letterValue(l);
                else
                    result = WordScorerSetThree.letterValue(l);
                break;
            // Angry Words tests the dictionaries here in a different order from LanguageProvider,
            // but each dictionary still reaches the same class; for example, PORTUGUESE reads
            // FrenchTiles.
            case ANGRYWORDSFREE:
            case ANGRYWORDSPAID:
                if (dictionary == DictionaryType.DUTCH)
                    result = WwfScorer.letterValue(l);
                else if (dictionary == DictionaryType.SPANISH)
                    result = SpanishTiles.letterValue(l);
                else if (dictionary == DictionaryType.FRENCH)
                    result = Wwf2Scorer.letterValue(l);
                else if (dictionary == DictionaryType.PORTUGUESE)
                    result = FrenchTiles.letterValue(l);
                else if (dictionary == DictionaryType.GERMAN)
                    result = GermanScorer.letterValue(l);
                else if (dictionary == DictionaryType.ITALIAN)
                    result = ItalianTiles.letterValue(l);
                else
                    result = FacebookScorer.letterValue(l);
                break;
            // A game with no case leaves the score at 0, while a null gameType throws
            // NullPointerException at the switch instead.
            default:
                break;
        }
        return result;
    }

    /**
     * Instance form of letterScore that uses the settings loaded from preferences.
     */
    public int getLetterScore(char originalLetter) {
        return letterScore(originalLetter, gameType, dictionary);
    }

    /**
     * Registers the listener first and then calls the handler directly with an empty key. The
     * handler ignores the key and rereads every setting, so all cached fields are filled before
     * any scoring method can run. Without this call gameType would stay null, and the first switch
     * on it would throw NullPointerException.
     */
    public ScoreCalculator(Context ctx) {
    	context = ctx;
    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	preferences.registerOnSharedPreferenceChangeListener(this);
    	onSharedPreferenceChanged(preferences, "");
    }

	/**
	 * Uses the bingo_bonus setting from preferences; to decide bingo for a single call, use
	 * scoreWordWithBingo instead.
	 */
	public int scoreWord(Word word) {
    	return scoreWordWithBingo(word, bingoBonus);
    }

    /**
     * Passes the word and the bingo flag to the chosen rules class's static word scorer and
     * returns that total unchanged. For Words With Friends, FRENCH_WWF goes to ReducedScoring,
     * while plain FRENCH falls to QuadBonusScoring like any other unnamed dictionary.
     */
    public int scoreWordWithBingo(Word word, boolean bingo) {
        int result = 0;

        switch (gameType) {
            case WORDSWITHFRIENDS:
                if (dictionary == DictionaryType.SPANISH)
                    result = SpanishWordsWithFriendsLetters.wordScore(word, bingo);
                else if (dictionary == DictionaryType.FRENCH_WWF)
                    result = ReducedScoring.score(word, bingo);
                else if (dictionary == DictionaryType.ITALIAN)
                    result = ItalianWordsWithFriendsLetters.wordScore(word, bingo);
                else if (dictionary == DictionaryType.PORTUGUESE ||
                        dictionary == DictionaryType.PORTUGUESE_WWF)
                    result = PortugueseWordsWithFriendsLetters.wordScore(word, bingo);
                else if (dictionary == DictionaryType.GERMAN)
                    result = GermanWordsWithFriendsLetters.wordScore(word, bingo);
                else
                    result = QuadBonusScoring.score(word, bingo);
                break;
            case WORDFEUDPAID:
            case WORDFEUDFREE:
                if (dictionary == DictionaryType.SPANISH)
                    result = TileScoring.wordScore(word, bingo);
                else if (dictionary == DictionaryType.DUTCH)
                    result = WordScorerSetOne.wordScore(word, bingo);
                else if (dictionary == DictionaryType.FRENCH)
                    result = WordScorerSetTwo.wordScore(word, bingo);
                else if (dictionary == DictionaryType.GERMAN)
                    result = UmlautWordScorer.wordScore(word, bingo);
                else
                    result = WordScorerSetThree.wordScore(word, bingo);
                break;
            case ANGRYWORDSFREE:
            case ANGRYWORDSPAID:
                if (dictionary == DictionaryType.DUTCH)
                    result = WwfScorer.score(word, bingo);
                else if (dictionary == DictionaryType.SPANISH)
                    result = SpanishTiles.wordScore(word, bingo);
                else if (dictionary == DictionaryType.FRENCH)
                    result = Wwf2Scorer.score(word, bingo);
                else if (dictionary == DictionaryType.PORTUGUESE)
                    result = FrenchTiles.wordScore(word, bingo);
                else if (dictionary == DictionaryType.GERMAN)
                    result = GermanScorer.score(word, bingo);
                else if (dictionary == DictionaryType.ITALIAN)
                    result = ItalianTiles.wordScore(word, bingo);
                else
                    result = FacebookScorer.score(word, bingo);
                break;
            case WORDSMITHFREE:
            case WORDSMITHPAID:
                result = WwfClassicScorer.score(word, bingo);
                break;
            case WORDSBYPOSTFREE:
            case WORDSBYPOSTPAID:
                result = BasicScoring.score(word, bingo);
                break;
            case CLASSICWORDSFREE:
            case CLASSICWORDSPAID:
                // The Classic Words dictionaries map to the same classes as in letterScore, so a
                // word's total and its letter values come from one table.
                if (dictionary == DictionaryType.SPANISH)
                    result = LetterScoringV1.wordScore(word, bingo);
                else if (dictionary == DictionaryType.DUTCH)
                    result = EnglishTiles.wordScore(word, bingo);
                else if (dictionary == DictionaryType.GERMAN)
                    result = LetterScoringUmlaut.scoreWord(word, bingo);
                else if (dictionary == DictionaryType.ITALIAN)
                    result = LetterScoringGrouped.scoreWord(word, bingo);
                else if (dictionary == DictionaryType.FRENCH)
                    result = LetterScoringStandard.scoreWord(word, bingo);
                else
                    result = LetterScoringExtended.scoreWord(word, bingo);
                break;
            case WORDCHUMS:
                result = LetterScoringV4.wordScore(word, bingo);
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                result = LetterScoringV3.wordScore(word, bingo);
                break;
            case CROSSPLAY:
                result = LetterScoringV2.wordScore(word, bingo);
                break;
            // Reached only by a game with no case above; it logs a warning and the result stays 0.
            default:
                Log.w("ZenraDor", "Unknown Value Type");
        }

        return result;
    }

    /**
     * Returns the premium square at row and col by indexing directly into the chosen class's grid,
     * so coordinates outside that grid throw ArrayIndexOutOfBoundsException. Only the Words With
     * Friends and Scrabble branches read boardType, and a game with no case gets NO_BONUS.
     */
    public BonusType bonusAt(int row, int col, BoardType boardType) {
        BonusType result = BonusType.NO_BONUS;

        switch (gameType) {
            case WORDSWITHFRIENDS:
                // For the dictionaries not named in this chain, the variant is checked before the
                // board. WWF_FACEBOOK takes tertiaryBonusGrid whatever boardType is; otherwise
                // FAST_PLAY takes secondaryBonusGrid, SUPER_SCORE takes quadBonusGrid, and any
                // other board takes bonusGrid.
                if (dictionary == DictionaryType.SPANISH)
                    result = SpanishWordsWithFriendsLetters.premiumSquares[row][col];
                else if (dictionary == DictionaryType.FRENCH_WWF)
                    result = ReducedScoring.bonusGrid[row][col];
                else if (dictionary == DictionaryType.ITALIAN)
                    result = ItalianWordsWithFriendsLetters.premiumSquares[row][col];
                else if (dictionary == DictionaryType.PORTUGUESE ||
                        dictionary == DictionaryType.PORTUGUESE_WWF)
                    result = PortugueseWordsWithFriendsLetters.premiumSquares[row][col];
                else if (dictionary == DictionaryType.GERMAN)
                    result = GermanWordsWithFriendsLetters.premiumSquares[row][col];
                else if (wwfVersion == WwfVariant.WWF_FACEBOOK) {
                    result = QuadBonusScoring.tertiaryBonusGrid[row][col];
                } else if (boardType == BoardType.FAST_PLAY) {
                    result = QuadBonusScoring.secondaryBonusGrid[row][col];
                } else if (boardType == BoardType.SUPER_SCORE) {
                    result = QuadBonusScoring.quadBonusGrid[row][col];
                } else
                    result = QuadBonusScoring.bonusGrid[row][col];
                break;
            case WORDFEUDPAID:
            case WORDFEUDFREE:
                if (dictionary == DictionaryType.SPANISH)
                    result = TileScoring.bonusGrid[row][col];
                else if (dictionary == DictionaryType.DUTCH)
                    result = WordScorerSetOne.bonusGrid[row][col];
                else if (dictionary == DictionaryType.FRENCH)
                    result = WordScorerSetTwo.bonusGrid[row][col];
                else if (dictionary == DictionaryType.GERMAN) {
                    result = UmlautWordScorer.bonusGrid[row][col];
                } else
                    result = WordScorerSetThree.bonusGrid[row][col];
                break;
            case ANGRYWORDSFREE:
            case ANGRYWORDSPAID:
                // These branches return straight away instead of breaking, which gives the same
                // result, since only the return of result follows the switch.
                if (dictionary == DictionaryType.DUTCH)
                    return WwfScorer.bonusGrid[row][col];
                else if (dictionary == DictionaryType.SPANISH)
                    return SpanishTiles.bonusGrid[row][col];
                else if (dictionary == DictionaryType.FRENCH)
                    return Wwf2Scorer.bonusGrid[row][col];
                else if (dictionary == DictionaryType.PORTUGUESE)
                    return FrenchTiles.bonusGrid[row][col];
                else if (dictionary == DictionaryType.GERMAN)
                    return GermanScorer.bonusGrid[row][col];
                else if (dictionary == DictionaryType.ITALIAN)
                    return ItalianTiles.bonusGrid[row][col];
                else
                    return FacebookScorer.bonusGrid[row][col];
            case CLASSICWORDSFREE:
            case CLASSICWORDSPAID:
                if (dictionary == DictionaryType.SPANISH)
                    return LetterScoringV1.bonusGrid[row][col];
                else if (dictionary == DictionaryType.DUTCH)
                    return EnglishTiles.bonusGrid[row][col];
                else if (dictionary == DictionaryType.GERMAN)
                    return LetterScoringUmlaut.bonusGrid[row][col];
                else if (dictionary == DictionaryType.ITALIAN)
                    return LetterScoringGrouped.bonusGrid[row][col];
                else if (dictionary == DictionaryType.FRENCH)
                    return LetterScoringStandard.bonusGrid[row][col];
                else
                    return LetterScoringExtended.bonusGrid[row][col];
            case WORDSMITHFREE:
            case WORDSMITHPAID:
                result = WwfClassicScorer.bonusGrid[row][col];
                break;
            case WORDSBYPOSTFREE:
            case WORDSBYPOSTPAID:
                result = BasicScoring.bonusGrid[row][col];
                break;
            case WORDCHUMS:
                result = LetterScoringV4.bonusGrid[row][col];
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                // The Scrabble types use the smaller bonusGridSmall on FAST_PLAY boards and the
                // full bonusGrid on any other board type.
                if (boardType == BoardType.FAST_PLAY)
                    result = LetterScoringV3.bonusGridSmall[row][col];
                else
                    result = LetterScoringV3.bonusGrid[row][col];
                break;
            case CROSSPLAY:
                result = LetterScoringV2.bonusGrid[row][col];
                break;
            default:
                break;
        }

        return result;
    }

	/**
	 * Ignores both parameters and rereads every setting from the preferences field, so a change to
	 * any key, even one unrelated to scoring, refreshes all four fields. Each stored string is
	 * parsed as an ordinal: a non-numeric value throws NumberFormatException and an out-of-range
	 * one throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {
        int gameTypeNum = Integer.parseInt(preferences.getString("game_select", "0"));
        gameType = GameType.values()[gameTypeNum];
        // wwf_version defaults to "1", the second WwfVariant constant, while game_select and
        // dictionary_v5 default to their first constant.
        int ver = Integer.parseInt(preferences.getString("wwf_version", "1"));
        wwfVersion = WwfVariant.values()[ver];
        int dict = Integer.parseInt(preferences.getString("dictionary_v5", "0"));
        dictionary = DictionaryType.values()[dict];
        // A missing bingo_bonus counts as true, so scoreWord passes true to the scorers unless the
        // user has turned it off.
        bingoBonus = preferences.getBoolean("bingo_bonus", true);
	}
}
