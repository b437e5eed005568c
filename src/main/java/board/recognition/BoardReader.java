/*
 * Reads a game screenshot into the inherited board, rack and pendingTiles fields, and keeps the
 * board's geometry. parseImage takes the display density from the context and hands off to
 * readScreenshot. readScreenshot builds the candidate letter samples from a fixed asset plus the
 * training samples for the dictionary chosen in preferences. It reads the board before the rack,
 * because the rack search needs the board's extent, and then copies the grid's edges and size.
 */
package board.recognition;

import app.scoring.GameType;
import app.scoring.LanguageRules;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.List;

import dictionary.WordDictionary;
import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;

public class BoardReader extends AbstractSolver
{
    protected TileRecognizer tileRecognizer = null;
    protected BoardGrid boardGrid = null;
    protected RackReader rackReader = null;
    protected int boardLeft = 0;
    protected int boardTop = 0;
    protected int boardGridWidth = 0;
    protected int boardGridHeight = 0;

    public BoardReader(Context ctx, LanguageRules rules) {
        super( ctx, rules );
        tileRecognizer = new TileRecognizer();
        boardGrid = new BoardGrid(ctx, tileRecognizer);
        rackReader = new RackReader(ctx, tileRecognizer);
    }

    @Override
    public void parseImage(Bitmap board, ScreenInsets insets) throws SolverException {
        float pixelDensity = context.getResources().getDisplayMetrics().density;
        readScreenshot(board, insets, pixelDensity);
    }

    public void readScreenshot(Bitmap screen, ScreenInsets insets, float pixelDensity) throws SolverException {
        // A 544x960 screenshot is cropped to 540x960.
        Bitmap havimage = screen;
        // Only this exact size is cropped, dropping the four rightmost columns. The incoming
        // bitmap is then recycled, so callers must not use it after this call.
        if ( screen.getWidth() == 544 && screen.getHeight() == 960 ) {
            havimage = Bitmap.createBitmap(screen, 0, 0, 540, 960);
            screen.recycle();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultDict = "0";
        String dict = sharedPref.getString("dictionary_v5", defaultDict);
        // The preference holds an index into DictionaryType as a string. A non-numeric value makes
        // parseInt throw, and an index past the enum's size makes the array lookup throw.
        int dictNum = Integer.parseInt(dict);
        WordDictionary.DictionaryType dictType = WordDictionary.DictionaryType.values()[dictNum];
        List candidates = BitmapUtils.loadAssetSamples(context, "crossplay_ratios.txt");

        // Add the training samples stored for this game type and dictionary.
        candidates.addAll(BitmapUtils.loadTrainingSamples(context, GameType.CROSSPLAY, dictType));

        // Board and rack recognition share the same candidate list and TileRecognizer instance.
        board = boardGrid.readBoard(havimage, insets, candidates, pixelDensity);
        pendingTiles.addAll(boardGrid.getUnknownTiles());

        int extent = boardGrid.getBoardExtent();
        rack = rackReader.readRack(havimage, extent, insets, candidates, pixelDensity);
        pendingTiles.addAll(rackReader.getUnknownTiles());

        // Copied after both reads, so they reflect the grid found in this screenshot.
        boardLeft = boardGrid.left;
        boardTop = boardGrid.top;
        boardGridWidth = boardGrid.gridWidth;
        boardGridHeight = boardGrid.gridHeight;

        // Checked only after all fields are assigned, so the fields hold this call's results even
        // when the exception is thrown.
        if (board == null || rack == null) {
            throw new SolverException();
        }
    }

}
