/*
 * Turns a game screenshot into a board grid and a rack of tiles. scanBoard builds one list of
 * letter samples and lets BoardReader read the grid with it. It then asks WordSolver2 and the
 * dictionary to settle tiles whose letter was marked ambiguous. Tiles that are unselected or
 * unsettled are added to pendingTiles, and so are the rack's unknown tiles after RackScanner reads
 * the rack. The board, rack, pendingTiles and finished fields come from AbstractSolver and are
 * filled here.
 */
package app.scan;

import app.scoring.GameType;
import app.scoring.LanguageRules;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import dictionary.WordDictionary;
import app.board2.Tile;
import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.LetterCandidate;
import app.log.ScreenInsets;
import app.log.WordSolver2;

/**
 * Uses color information to process the game board and the user's rack
 * of tiles.
 */
public class BoardScanner extends AbstractSolver {

    protected TileClassifier classifier = null;
    protected BoardReader gridAnalyzer = null;
    protected RackScanner edgeAnalyzer = null;

    /**
     * One TileClassifier is built from the rules and shared by the board and rack readers, so both
     * match tiles in the same way.
     */
    public BoardScanner(Context context, LanguageRules rules) {
        super(context, rules);
        this.classifier = new TileClassifier(rules);
        this.gridAnalyzer = new BoardReader(context, classifier);
        this.edgeAnalyzer = new RackScanner(context, classifier);
    }

    @Override
    public void parseImage(Bitmap image, ScreenInsets cropMargins) throws SolverException {
        // The display density of the context's resources is passed on to the board and rack
        // readers.
        scanBoard(image, cropMargins, context.getResources().getDisplayMetrics().density);
    }

    public void scanBoard(Bitmap image, ScreenInsets cropMargins, float density) throws SolverException {
        BitmapUtils.deleteTileFiles(context);
        ArrayList<Character> charList = new ArrayList<>();
        for (char c : this.resources.getLetters()) {
            charList.add(c);
        }
        // The preference holds the dictionary's index in the DictionaryType enum as a string. When
        // it is unset, "0" picks the first value; a non-number or an index past the end throws.
        WordDictionary.DictionaryType dictionaryType = WordDictionary.DictionaryType.values()[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("dictionary_v5", "0"))];
        List<LetterCandidate> letterCandidates = BitmapUtils.loadAssetSamples(context, "wwf3_ratios.txt");
        // Training samples filtered by dictionary and by the rule set's letters follow the asset
        // samples. TileClassifier keeps only a strictly smaller distance, so an asset sample wins
        // a tie.
        letterCandidates.addAll(BitmapUtils.loadFilteredTrainingSamples(context, GameType.WORDSWITHFRIENDS, dictionaryType, charList));

        // Read the board.
        boolean emptyBoard = finished = gridAnalyzer.detectBoard(image, cropMargins, density);
        // The result of detectBoard, also stored in finished, tells readBoard and the dictionary
        // solver whether the board is empty.
        board = gridAnalyzer.readBoard(image, cropMargins, letterCandidates, emptyBoard, density);

        // Resolve ambiguous tiles with the dictionary; the rest stay pending.
        ArrayList<UnknownTile> unknownTiles = gridAnalyzer.getUnknownTiles();
        for (UnknownTile unknownTile : unknownTiles) {
            // Unselected tiles skip the dictionary and stay pending.
            if (!unknownTile.isSelected) {
                pendingTiles.add(unknownTile);
                continue;
            }
            Tile tile = null;
            char placeholder = board[unknownTile.column][unknownTile.row].placeholder;
            // The application context must be a ZenraDorApplication, or the cast throws
            // ClassCastException.
            WordDictionary dictionary = ((ZenraDorApplication)context.getApplicationContext()).getDictionary();
            // Either letter of a pair is resolved with the same two choices. A '?' or any
            // placeholder not listed leaves tile null, so the tile stays pending.
            switch (placeholder) {
                case '?':
                    tile = null;
                    break;
                case 'R':
                case 'P':
                    // R = R|P, P|R
                    tile = WordSolver2.solveVertical(dictionary, unknownTile, 'R', 'P', board, emptyBoard);
                    break;
                case 'I':
                case 'L':
                    // I = I|L
                    tile = WordSolver2.solveVertical(dictionary, unknownTile, 'I', 'L', board, emptyBoard);
                    break;
                case 'C':
                case 'O':
                    tile = WordSolver2.solveVertical(dictionary, unknownTile, 'C', 'O', board, emptyBoard);
                    break;
                case 'E':
                case 'F':
                    // E = E|F, F|E
                    tile = WordSolver2.solveVertical(dictionary, unknownTile, 'E', 'F', board, emptyBoard);
                    break;
            }
            if (tile != null) {
                // The board is indexed by column first, then row.
                board[unknownTile.column][unknownTile.row] = tile;
            } else {
                pendingTiles.add(unknownTile);
            }
        }

        // Read the rack.
        rack = edgeAnalyzer.readRack(image, cropMargins, letterCandidates, density);
        pendingTiles.addAll(edgeAnalyzer.getUnknownTiles());

        if (null == board || null == rack) {
            throw new SolverException();
        }
    }
}
