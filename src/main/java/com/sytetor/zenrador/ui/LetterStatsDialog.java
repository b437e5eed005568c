/*
 * Shows, for each letter of the current language plus one trailing cell for blank tiles, how many
 * tiles of that letter are still unseen and what share of all unseen tiles they make up. The
 * constructor first calls countUnplayed to get the denominator, then builds rows of five cells and
 * calls computeLetterStats for each cell. Both methods pick the per-letter totals array from the
 * saved board's game type and the dictionary index stored in shared preferences, using the same
 * switch. Both also count tiles on the board grid and the rack, so they must stay in step or the
 * percentages stop agreeing.
 */
package com.sytetor.zenrador.ui;

import app.scoring.BasicScoring;
import app.scoring.ReducedScoring;
import app.scoring.QuadBonusScoring;
import app.scoring.GermanWordsWithFriendsLetters;
import app.scoring.ItalianWordsWithFriendsLetters;
import app.scoring.PortugueseWordsWithFriendsLetters;
import app.scoring.SpanishWordsWithFriendsLetters;
import app.scoring.WwfClassicScorer;
import app.scoring.GameType;
import app.scoring.WordScorerSetOne;
import app.scoring.WordScorerSetTwo;
import app.scoring.WordScorerSetThree;
import app.scoring.UmlautWordScorer;
import app.scoring.TileScoring;
import app.scoring.WwfScorer;
import app.scoring.Wwf2Scorer;
import app.scoring.GermanScorer;
import app.scoring.ItalianTiles;
import app.scoring.FrenchTiles;
import app.scoring.SpanishTiles;
import app.scoring.EnglishTiles;
import app.scoring.LetterScoringStandard;
import app.scoring.LetterScoringExtended;
import app.scoring.LetterScoringUmlaut;
import app.scoring.LetterScoringGrouped;
import app.scoring.LetterScoringV1;
import app.scoring.LetterScoringV2;
import app.scoring.LetterScoringV3;
import app.scoring.LetterScoringV4;
import app.scoring.FacebookScorer;
import app.scoring.LanguageProvider;
import dictionary.WordDictionary.DictionaryType;
import app.board2.BoardType;
import app.board2.SavedBoard;
import app.board2.Tile;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sytetor.zenrador.R;

public class LetterStatsDialog extends Dialog {
    /**
     * The position being counted; supplies the game type, the grid, the rack and the fast-play
     * flag.
     */
    SavedBoard board;
    private SharedPreferences prefs;

    /**
     * Result for one cell: total is the letter's entry in the chosen totals array, remaining is
     * total minus the matching tiles seen on the board and rack, and percent is remaining as a
     * share of all unseen tiles.
     */
    private class LetterStats {
        public int total = 0;
        public int remaining = 0;
        public double percent = 0;
    }

    public LetterStatsDialog(final Context context, final SavedBoard board) {
        super(context);

        this.board = board;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.letter_stats_dialog);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        TableLayout gridLayout = (TableLayout) findViewById(R.id.stats_table);
        Button cancelButton = (Button) findViewById(R.id.btn_close);

        // Computed once and passed to every cell as the shared denominator for the percentages.
        int totalRemaining = countUnplayed(board.isFastPlay());

        LayoutInflater inflater = LayoutInflater.from(context);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) context.getResources().getDimension(com.sytetor.galleryui.R.dimen.large_margin));

        char[] letters = loadLetters();
        // Runs to letters.length inclusive, so one extra cell follows the letters; that cell uses
        // '.' and stands for blank tiles.
        for (int x = 0; x < letters.length + 1; ) {
            TableRow row = new TableRow(context);
            row.setLayoutParams(lp);
            for (int y = 0; y < 5 && x < letters.length + 1; y++, x++) {
                // '.' is the marker that computeLetterStats matches against blank tiles; the blank
                // cell sets no letter and keeps the layout's default text.
                char character = '.';
                if (x < letters.length) {
                    character = letters[x];
                }

                // The cell index doubles as the index into the totals array, so that array needs
                // letters.length + 1 entries, with the blank count last.
                LetterStats stats = computeLetterStats(x, totalRemaining, board.isFastPlay());

                View cellContents = inflater.inflate(R.layout.large_button_tile, row, false);
                if (character != '.') {
                    SquareTextView cellButton = (SquareTextView) cellContents.findViewById(R.id.text);
                    cellButton.setText(String.valueOf(character));
                }

                TextView countRemainingText = (TextView) cellContents.findViewById(R.id.count_remaining);
                // Shows remaining over total, for example 6/9.
                countRemainingText.setText(String.format("%01d/%d", stats.remaining, stats.total));

                TextView percentRemainingText = (TextView) cellContents.findViewById(R.id.percent_remaining);
                // Rounds to a whole number; for example, 6 of 60 unseen tiles gives 10.0, shown as
                // 10%.
                percentRemainingText.setText(String.format("%.0f%%", stats.percent));

                row.addView(cellContents);
            }
            gridLayout.addView(row);
        }

        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        LetterStatsDialog.this.dismiss();
                    }
                });

        setCanceledOnTouchOutside(true);
    }

    /**
     * The index selects both the letter, or '.' when index equals letters.length, and the entry in
     * the totals array. Example: a letter with total 9, two tiles on the board and one on the rack
     * has remaining 6; with 60 unseen tiles overall, percent is 10.
     */
    private LetterStats computeLetterStats(int index, int totalRemaining, boolean isFastPlay) {
        LetterStats letterStats = new LetterStats();

        // The preference holds an enum ordinal as a string. A missing key falls back to the first
        // DictionaryType, a non-numeric value throws NumberFormatException, and an out-of-range
        // number throws ArrayIndexOutOfBoundsException.
        int dictionaryVal = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        DictionaryType dictionary = DictionaryType.values()[dictionaryVal];
        GameType gameType = board.getGame();

        int[] totals;

        // Selects the totals array by game type and, for several types, also by dictionary. This
        // switch must match the one in countUnplayed so that the per-letter totals and the overall
        // denominator come from the same array.
        switch (gameType) {
            case CLASSICWORDSFREE:
            case CLASSICWORDSPAID:
                if (dictionary == DictionaryType.DUTCH) {
                    totals = EnglishTiles.letterCounts;
                } else if (dictionary == DictionaryType.FRENCH) {
                    totals = LetterScoringStandard.letterValues;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = LetterScoringUmlaut.letterValues;
                } else if (dictionary == DictionaryType.ITALIAN) {
                    totals = LetterScoringGrouped.letterValues;
                } else if (dictionary == DictionaryType.SPANISH) {
                    totals = LetterScoringV1.tileCounts;
                } else {
                    totals = LetterScoringExtended.letterValues;
                }
                break;
            case WORDCHUMS:
                totals = LetterScoringV4.tileCounts;
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                // For these game types the fast-play flag picks between two arrays.
                if (isFastPlay) {
                    totals = LetterScoringV3.altTileCounts;
                } else {
                    totals = LetterScoringV3.tileCounts;
                }
                break;
            case CROSSPLAY:
                totals = LetterScoringV2.tileCounts;
                break;
            case WORDSMITHFREE:
            case WORDSMITHPAID:
                totals = WwfClassicScorer.letterValues;
                break;
            case WORDSWITHFRIENDS:
                if (dictionary == DictionaryType.SPANISH) {
                    totals = SpanishWordsWithFriendsLetters.tileCounts;
                } else if (dictionary == DictionaryType.FRENCH_WWF) {
                    totals = ReducedScoring.letterValues;
                } else if (dictionary == DictionaryType.ITALIAN) {
                    totals = ItalianWordsWithFriendsLetters.tileCounts;
                } else if (dictionary == DictionaryType.PORTUGUESE || dictionary == DictionaryType.PORTUGUESE_WWF) {
                    totals = PortugueseWordsWithFriendsLetters.tileCounts;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = GermanWordsWithFriendsLetters.tileCounts;
                } else if (board.getBoard()[0].length == BoardType.FAST_PLAY.getBoardSize()) {
                    totals = QuadBonusScoring.letterCounts;
                } else {
                    totals = QuadBonusScoring.letterValues;
                }
                break;
            case WORDSBYPOSTFREE:
            case WORDSBYPOSTPAID:
                totals = BasicScoring.letterCounts;
                break;
            case ANGRYWORDSFREE:
            case ANGRYWORDSPAID:
                if (dictionary == DictionaryType.DUTCH) {
                    totals = WwfScorer.letterValues;
                } else if (dictionary == DictionaryType.FRENCH) {
                    totals = Wwf2Scorer.letterValues;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = GermanScorer.letterValues;
                } else if (dictionary == DictionaryType.ITALIAN) {
                    totals = ItalianTiles.letterCounts;
                } else if (dictionary == DictionaryType.PORTUGUESE) {
                    totals = FrenchTiles.letterCounts;
                } else if (dictionary == DictionaryType.SPANISH) {
                    totals = SpanishTiles.letterCounts;
                } else {
                    totals = FacebookScorer.letterValues;
                }
                break;
            case WORDFEUDFREE:
            case WORDFEUDPAID:
                if (dictionary == DictionaryType.SPANISH) {
                    totals = TileScoring.tileCounts;
                } else if (dictionary == DictionaryType.DUTCH) {
                    totals = WordScorerSetOne.letterValues;
                } else if (dictionary == DictionaryType.FRENCH) {
                    totals = WordScorerSetTwo.letterValues;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = UmlautWordScorer.letterValues;
                } else {
                    totals = WordScorerSetThree.letterValues;
                }
                break;
            // Unlisted game types fall back to the same array as the last branch above.
            default:
                totals = QuadBonusScoring.letterValues;
                break;
        }
        // Throws if index lies beyond the chosen array, which happens when the array is shorter
        // than the letters plus the blank slot.
        letterStats.total = totals[index];

        char[] letters = loadLetters();
        char character = '.';
        if (index < letters.length) {
            character = letters[index];
        }

        int seenCount = 0;

        // Count matching tiles already on the board
        for (int x = 0; x < board.getBoard().length; x++) {
            for (int y = 0; y < board.getBoard()[x].length; y++) {
                Tile letter = board.getBoard()[x][y];
                // A tile counts for a letter only if it is not blank and shows that letter. Every
                // blank tile counts for the '.' cell whatever letter it stands for, so a blank
                // played as E is never subtracted from E's total.
                if ((letter.blank == false && letter.letter == character) ||
                        (letter.blank == true && character == '.')) {
                    seenCount += 1;
                }
            }
        }

        // Count matching tiles on the rack
        for (int x = 0; x < board.getRack().length; x++) {
            Tile letter = board.getRack()[x];
            if ((letter.blank == false && letter.letter == character) ||
                    (letter.blank == true && character == '.')) {
                seenCount += 1;
            }
        }

        letterStats.remaining = letterStats.total - seenCount;
        // With no unseen tiles every cell shows 0% instead of an infinite or NaN value from the
        // division.
        if (totalRemaining > 0) {
            letterStats.percent = (double) letterStats.remaining / totalRemaining * 100d;
        } else {
            letterStats.percent = 0;
        }
        return letterStats;
    }

    /**
     * Called once by the constructor and again for every cell by computeLetterStats.
     */
    private char[] loadLetters() {
        return LanguageProvider.createRules(getContext()).getLetters();
    }

    /**
     * Returns the number of tiles not yet visible: the sum of every entry in the totals array,
     * minus every non-empty tile on the rack and the board. With totals summing to 100, 7 rack
     * tiles and 33 board tiles, it returns 60.
     */
    private int countUnplayed(boolean isFastPlay) {
        int dictionaryVal = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
        DictionaryType dictionary = DictionaryType.values()[dictionaryVal];
        GameType gameType = board.getGame();

        int[] totals;

        switch (gameType) {
            case CLASSICWORDSFREE:
            case CLASSICWORDSPAID:
                if (dictionary == DictionaryType.DUTCH) {
                    totals = EnglishTiles.letterCounts;
                } else if (dictionary == DictionaryType.FRENCH) {
                    totals = LetterScoringStandard.letterValues;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = LetterScoringUmlaut.letterValues;
                } else if (dictionary == DictionaryType.ITALIAN) {
                    totals = LetterScoringGrouped.letterValues;
                } else if (dictionary == DictionaryType.SPANISH) {
                    totals = LetterScoringV1.tileCounts;
                } else {
                    totals = LetterScoringExtended.letterValues;
                }
                break;
            case WORDCHUMS:
                totals = LetterScoringV4.tileCounts;
                break;
            case SCRABBLEFREE:
            case SCRABBLEPAID:
            case SCRABBLEGO:
                if (isFastPlay) {
                    totals = LetterScoringV3.altTileCounts;
                } else {
                    totals = LetterScoringV3.tileCounts;
                }
                break;
            case CROSSPLAY:
                totals = LetterScoringV2.tileCounts;
                break;
            case WORDSMITHFREE:
            case WORDSMITHPAID:
                totals = WwfClassicScorer.letterValues;
                break;
            case WORDSWITHFRIENDS:
                if (dictionary == DictionaryType.SPANISH) {
                    totals = SpanishWordsWithFriendsLetters.tileCounts;
                } else if (dictionary == DictionaryType.FRENCH_WWF) {
                    totals = ReducedScoring.letterValues;
                } else if (dictionary == DictionaryType.ITALIAN) {
                    totals = ItalianWordsWithFriendsLetters.tileCounts;
                } else if (dictionary == DictionaryType.PORTUGUESE || dictionary == DictionaryType.PORTUGUESE_WWF) {
                    totals = PortugueseWordsWithFriendsLetters.tileCounts;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = GermanWordsWithFriendsLetters.tileCounts;
                } else if (board.getBoard()[0].length == BoardType.FAST_PLAY.getBoardSize()) {
                    totals = QuadBonusScoring.letterCounts;
                } else {
                    totals = QuadBonusScoring.letterValues;
                }
                break;
            case WORDSBYPOSTFREE:
            case WORDSBYPOSTPAID:
                totals = BasicScoring.letterCounts;
                break;
            case ANGRYWORDSFREE:
            case ANGRYWORDSPAID:
                if (dictionary == DictionaryType.DUTCH) {
                    totals = WwfScorer.letterValues;
                } else if (dictionary == DictionaryType.FRENCH) {
                    totals = Wwf2Scorer.letterValues;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = GermanScorer.letterValues;
                } else if (dictionary == DictionaryType.ITALIAN) {
                    totals = ItalianTiles.letterCounts;
                } else if (dictionary == DictionaryType.PORTUGUESE) {
                    totals = FrenchTiles.letterCounts;
                } else if (dictionary == DictionaryType.SPANISH) {
                    totals = SpanishTiles.letterCounts;
                } else {
                    totals = FacebookScorer.letterValues;
                }
                break;
            case WORDFEUDFREE:
            case WORDFEUDPAID:
                if (dictionary == DictionaryType.SPANISH) {
                    totals = TileScoring.tileCounts;
                } else if (dictionary == DictionaryType.DUTCH) {
                    totals = WordScorerSetOne.letterValues;
                } else if (dictionary == DictionaryType.FRENCH) {
                    totals = WordScorerSetTwo.letterValues;
                } else if (dictionary == DictionaryType.GERMAN) {
                    totals = UmlautWordScorer.letterValues;
                } else {
                    totals = WordScorerSetThree.letterValues;
                }
                break;
            default:
                totals = QuadBonusScoring.letterValues;
                break;
        }

        int count = 0;
        // Sums the whole array, so the blank count in the last slot is part of the total.
        for (int x = 0; x < totals.length; x++) {
            count += totals[x];
        }

        // Counts by isEmpty rather than by letter, so blanks and letters alike reduce the unseen
        // count.
        int filledCount = 0;
        for (int x = 0; x < board.getRack().length; x++) {
            if (!board.getRack()[x].isEmpty()) {
                filledCount += 1;
            }
        }
        for (int x = 0; x < board.getBoard().length; x++) {
            for (int y = 0; y < board.getBoard()[x].length; y++) {
                if (!board.getBoard()[x][y].isEmpty()) {
                    filledCount += 1;
                }
            }
        }

        return count - filledCount;
    }
}
