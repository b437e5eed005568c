/*
 * Reads a word-game board and tile rack from a screenshot into the inherited board, rack, finished
 * and pendingTiles fields. recognizeBoard loads classification samples and lets BoardScanner cut
 * and classify the grid. It then tries to settle marked, unreadable cells through dictionary
 * checks. Cells it cannot settle, and every unreadable rack tile, are queued in pendingTiles for
 * the user.
 */
package app.vision;

import app.board2.Tile;
import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.log.WordSolver2;
import app.scoring.GameType;
import app.scoring.LanguageRules;
import dictionary.WordDictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

public class BoardReader extends AbstractSolver {

    protected TileClassifier templates = null;
    protected BoardScanner boardScanner = null;
    protected RackReader rackReader = null;

    /**
     * Both readers get the same classifier, so board cells and rack tiles are matched against one
     * set of letters from the language rules.
     */
    public BoardReader(Context context, LanguageRules resources) {
        super(context, resources);
        templates = new TileClassifier(resources);
        boardScanner = new BoardScanner(context, templates);
        rackReader = new RackReader(context, templates);

    }

    @Override
    public void parseImage(Bitmap bitmap, ScreenInsets insets) throws SolverException {
        float density = this.context.getResources().getDisplayMetrics().density;
        recognizeBoard(bitmap, insets, density);
    }

    public void recognizeBoard(Bitmap bitmap, ScreenInsets insets, float density) throws SolverException {
        // Tile images from a previous run are deleted first, because the scanner numbers its saved
        // files from zero on each call.
        BitmapUtils.deleteTileFiles(context);

        ArrayList alphabet = new ArrayList();
        char[] alphabetArray = resources.getLetters();
        for (char c : alphabetArray) {
            alphabet.add(c);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The dictionary choice is stored as a string holding an enum ordinal. The default "0"
        // selects the first DictionaryType. A non-numeric value makes parseInt throw, and an
        // ordinal past the last constant makes the array access throw.
        String level = prefs.getString("dictionary_v5", "0");
        int index = Integer.parseInt(level);
        WordDictionary.DictionaryType type = WordDictionary.DictionaryType.values()[index];

        // Asset samples and stored training samples are merged into one list, which both board and
        // rack recognition match against. addAll needs the first list to be modifiable.
        List wordList = BitmapUtils.loadAssetSamplesFiltered(context, "wwf2_ratios.txt", alphabet);
        List moreWords = BitmapUtils.loadFilteredTrainingSamples(context, GameType.WORDSWITHFRIENDS, type, alphabet);
        wordList.addAll(moreWords);

        // The dark-board result is kept as finished and passed to the scanner, where it also
        // switches from a 15 by 15 grid to an 11 by 11 one.
        finished = boardScanner.isDarkBoard(bitmap, insets);
        board = boardScanner.recognizeBoard(bitmap, insets, wordList, finished);
        ArrayList unknownTiles = boardScanner.getUnknownTiles();
        for (Object obj : unknownTiles) {
            UnknownTile tile = (UnknownTile) obj;
            // Only cells the scanner saw with a red mark are tried automatically.
            if (tile.isSelected) {
                WordDictionary dictionary = ((ZenraDorApplication) context.getApplicationContext()).getDictionary();
                // The cell's placeholder picks the letter pair to test; for example, 'P' tests 'R'
                // against 'P'. Any other placeholder, or a null answer from the solver, leaves the
                // cell pending.
                Tile letter;
                /* resolve letters that are easily confused with each other */
                switch (board[tile.column][tile.row].placeholder) {
                    case 'C':
                    case 'O':
                        letter = WordSolver2.solveVertical(dictionary, tile, 'C', 'O', board, finished);
                        break;
                    case 'R':
                    case 'P':
                        letter = WordSolver2.solveVertical(dictionary, tile, 'R', 'P', board, finished);
                        break;
                    case 'L':
                    case 'I':
                        letter = WordSolver2.solveVertical(dictionary, tile, 'I', 'L', board, finished);
                        break;
                    case 'E':
                    case 'F':
                        letter = WordSolver2.solveVertical(dictionary, tile, 'E', 'F', board, finished);
                        break;
                    default:
                        letter = null;
                        break;
                }
                if (letter == null) {
                    /* can't solve it, so have the user try */
                    pendingTiles.add(tile);
                } else {
                    board[tile.column][tile.row] = letter;
                }
            } else {
                /* the user has not selected this one */
                pendingTiles.add(tile);
            }
        }
        // The rack is read after the board, so its unreadable tiles come after the board's pending
        // cells.
        rack = rackReader.readRack(bitmap, insets, wordList);
        pendingTiles.addAll(rackReader.getUnknownTiles());

        // Either result being null ends the read with a SolverException.
        if (board == null || rack == null) {
            throw new SolverException();
        }
    }

}
