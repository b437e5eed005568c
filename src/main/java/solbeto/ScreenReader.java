/*
 * Reads a whole screenshot into the inherited board, rack and pendingTiles. It trims one
 * screenshot size, loads training samples, and reads the board. Selected unknown board tiles are
 * passed to a dictionary-based solver, and the rack is read last. The rack must come after the
 * board because its reader starts from boardReader.getBoardBottom(). Both readers share one
 * TileClassifier, whose getFeatures reflects only the most recent classification, so each reader
 * reads it straight after classifying a tile.
 */
package solbeto;

import app.scoring.GameType;
import app.scoring.LanguageRules;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import dictionary.WordDictionary;
import app.board2.Tile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.log.WordSolver2;

public class ScreenReader extends AbstractSolver {
	protected TileClassifier classifier = null;
	protected BoardReader boardReader = null;
	protected RackReader rackReader = null;	

	public ScreenReader(Context context, LanguageRules rules) {
		super(context, rules);
		classifier = new TileClassifier();
		boardReader = new BoardReader(context, classifier);
		rackReader = new RackReader(context, classifier);
	}
	
	@Override
	public void parseImage(Bitmap b, ScreenInsets insets)  throws AbstractSolver.SolverException {
		// Uses the device's own density; readWithDensity is public so a caller can pass a
		// different one.
		float density = context.getResources().getDisplayMetrics().density;
		
		readWithDensity(b, insets, density);
	}
	
	public void readWithDensity(Bitmap b, ScreenInsets insets, float density) throws AbstractSolver.SolverException  {
		ArrayList<Character> letters;
		Bitmap resized = null;
		
		// crop 544x960 screenshots to 540x960
		if ((b.getWidth() == 544) && (b.getHeight() == 960)) {
			resized = Bitmap.createBitmap(b,  0, 0, 540, 960);
		} 
		
		// When a crop was made, the caller's bitmap is recycled and replaced, so the caller must
		// not use b after this call.
		if (resized != null) {
			b.recycle();
			b = resized;
		}
		// delete existing unknown tile image files
		BitmapUtils.deleteTileFiles(context);
		
		letters = new ArrayList<Character>();
		for (char c : resources.getLetters()) {
			letters.add(c);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string index into DictionaryType.values(); the default "0"
		// picks the first type, and a non-numeric value throws NumberFormatException.
		int dictionaryNumber = Integer.parseInt(prefs.getString("dictionary_v5", "0"));
		WordDictionary.DictionaryType dictionary = WordDictionary.DictionaryType.values()[dictionaryNumber];
		
		// Asset samples and saved training samples for this game type and dictionary are merged
		// into one list, filtered to the language's letters, and shared by the board and rack
		// reads.
		List trainings = BitmapUtils.loadAssetSamplesFiltered(context, "wwf_ratios.txt", letters);		
		trainings.addAll(BitmapUtils.loadFilteredTrainingSamples(context, GameType.WORDSWITHFRIENDS, dictionary, letters));
		
		board = boardReader.readBoard(b, insets, trainings);
		
		ArrayList unknownTiles = boardReader.getUnknownTiles();
		Iterator iterator = unknownTiles.iterator();
		while (iterator.hasNext()) {
			UnknownTile unknownTile = (UnknownTile) iterator.next();
			// Only tiles flagged as selected (a red letter was found) get a dictionary attempt;
			// the rest wait in pendingTiles.
			if (!unknownTile.isSelected) {
				pendingTiles.add(unknownTile);
			} else {
				UnknownTile t = unknownTile;
				Tile cTile = board[t.column][t.row];
				Tile replacement = null;
				
				char padTile = cTile.placeholder;
				
				ZenraDorApplication app = (ZenraDorApplication) context.getApplicationContext();
				WordDictionary dict = app.getDictionary();
				
				// The placeholder is the letter the classifier first matched; each case asks
				// solveVertical to choose between that letter and its look-alike. For C/O and E/F,
				// a non-null result is checked again against G or P. A '?' placeholder, or any
				// letter without a case, leaves replacement null, so the tile is kept as pending.
				switch (padTile) {
				case 'C':
				case 'O':
					replacement = WordSolver2.solveVertical(dict, unknownTile, 'C', 'O', board, false);
					if (replacement != null) {
						replacement = WordSolver2.solveVertical(dict, unknownTile, replacement.letter, 'G', board, false);
					}
					break;

				case 'R':
				case 'P':
					replacement = WordSolver2.solveVertical(dict, unknownTile, 'R', 'P', board, false);
					break;
					
				case 'I':
				case 'L':
					replacement = WordSolver2.solveVertical(dict, unknownTile, 'I', 'L', board, false);
					break;
					
				case 'E':
				case 'F':
					replacement = WordSolver2.solveVertical(dict, unknownTile, 'E', 'F', board, false);
					if (replacement != null) {
						replacement = WordSolver2.solveVertical(dict, unknownTile, replacement.letter, 'P', board, false);
					} 
					break;					
					
				case 'V':
				case 'Y':
					replacement = WordSolver2.solveVertical(dict, unknownTile, 'V', 'Y', board, false);
					break;					
					
				case '?':
					break;
				}

				if (replacement == null) {
					pendingTiles.add(unknownTile);
				} else {
					board[t.column][t.row] = replacement;
				}
			}
		}
		int bottom = boardReader.getBoardBottom();
		// The board bottom gives the rack reader its starting row; on extra-large screens the rack
		// top is a fixed offset from it.
		rack = rackReader.readRack(b, bottom, insets, trainings);
		unknownTiles = rackReader.getUnknownTiles();
		pendingTiles.addAll(unknownTiles);
		
		if ((board == null) || (rack == null)) {
			throw new AbstractSolver.SolverException();
		}
	}

}
