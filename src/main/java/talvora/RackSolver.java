/*
 * Turns a game screenshot into a board grid and a seven-tile rack. It loads letter samples once
 * and hands the same list to the board reader and to the rack scanner. The board is read first.
 * Unknown board tiles are then retried against the dictionary, and the rack is read last using
 * geometry taken from the board reader. Tiles that still cannot be identified are queued in
 * pendingTiles.
 */
package talvora;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

import app.board2.Tile;
import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.log.WordSolver2;
import app.scoring.GameType;
import app.scoring.LanguageRules;
import dictionary.WordDictionary;

public class RackSolver extends AbstractSolver {
	protected TileClassifier classifier = null;
	protected BoardReader rackAnalyzer = null;
	protected TileScanner tileScanner = null;

    public RackSolver(Context context, LanguageRules resources) {
        super(context, resources);

		classifier = new TileClassifier(resources);
		rackAnalyzer = new BoardReader(context, classifier);
		tileScanner = new TileScanner(context, classifier);
	}

	@Override
	public void parseImage(Bitmap image, ScreenInsets insets) throws SolverException {
		// Screen density is used as the scale factor for every pixel offset in the board and rack
		// scans.
		float RES_SCALE = context.getResources().getDisplayMetrics().density;

		solveScreenshot(image, insets, RES_SCALE);
	}

	public void solveScreenshot(Bitmap image, ScreenInsets insets, float scale) throws SolverException {
		Bitmap resImage;
		// A screenshot of exactly 544x960 is cut to its leftmost 540 columns, and the original
		// bitmap is recycled; any other size is used unchanged.
		if (image.getWidth() == 544 && image.getHeight() == 960) {
            resImage = Bitmap.createBitmap(image, 0, 0, 540, 960);
            image.recycle();
        } else {
			resImage = image;
		}

        BitmapUtils.deleteTileFiles(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string; a non-numeric value makes parseInt throw, and an
        // index past the enum's end makes values() throw.
        int dictIndex = Integer.parseInt(prefs.getString("dictionary_v5", "0"));

        WordDictionary.DictionaryType lang = WordDictionary.DictionaryType.values()[dictIndex];

        //Convert the list of letters in the current ruleset to a list of characters.
        char chars[] = resources.getLetters();
        ArrayList textRules = new ArrayList();
        for (int i = 0; i < chars.length; i++) {
            textRules.add(Character.valueOf(chars[i]));
        }

        // Asset samples come before the saved training samples, so on equal distances the
        // classifier keeps an asset sample, because it only replaces a match on a strictly smaller
        // distance.
        List assetSamples = BitmapUtils.loadAssetSamplesFiltered(context, "wordfeud_ratios.txt", textRules);
        //Add the saved training samples at the end, from the file the selected game's answers go to.
        GameType game = GameType.values()[Integer.parseInt(prefs.getString("game_select", "0"))];
        assetSamples.addAll(BitmapUtils.loadFilteredTrainingSamples(context, game, lang, textRules));

        // The board reader is later asked for unknown tiles and geometry, so this call has to come
        // before those queries.
        board = rackAnalyzer.readBoard(resImage, insets, assetSamples, scale);

        /*
         * Now go back and whittle down the list of unknown tiles.
         */
        try {
            WordDictionary dictionary = ((ZenraDorApplication) context.getApplicationContext()).getDictionary();
            ArrayList<UnknownTile> unknownTiles = rackAnalyzer.getUnknownTiles();
            for (UnknownTile ut : unknownTiles) {
                // A null result means the dictionary could not settle the letter, so the tile
                // stays pending instead of being written into the board.
                Tile solvedTile = WordSolver2.solveWithLetters(dictionary, ut, board, resources.getLetters(), false);
                if (solvedTile == null) {
                    pendingTiles.add(ut);
                } else {
                    // The board is indexed column first, then row.
                    board[ut.column][ut.row] = solvedTile;
                }
            }
        } catch (Exception x) { }

        /*
         * Now solve for the tiles in the rack.
         */
        rack = tileScanner.readRack(resImage, rackAnalyzer.edgeWidth,
                rackAnalyzer.getBoardSpan(), rackAnalyzer.cellSize, insets, assetSamples, scale);

        // Rack unknowns are appended after any board unknowns already in pendingTiles.
        pendingTiles.addAll(tileScanner.getUnknownTiles());

        if (board == null || rack == null) throw new SolverException();
    }
}
