/*
 * Turns a 32x32 tile image into a Tile: ' ' for an empty square, '.' when the binarized middle row
 * is blank, else the nearest training letter. Some letters drawn in red become '?' with the guess
 * kept in placeholder. The features field holds the last call's feature vector, or null when none
 * was computed.
 */
package solbeto;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.LetterCandidate;

public class TileClassifier {
	private int[] features;
	
	private char nearestLetter(int[] f, List<LetterCandidate> letters) {
		// Candidates at distance 20000 or more never win, so the result stays '?' if nothing is
		// closer; ties keep the first candidate.
		int smallest = 20000;
		int distance;
		char bestLetter = '?';

		Iterator<LetterCandidate> lcIt= letters.iterator();

		while (lcIt.hasNext()) {
			LetterCandidate lc = lcIt.next();
			distance = lc.distanceTo(f);
			if (distance < smallest) {
				smallest = distance;
				bestLetter = lc.getLetter();
			}
		}
		return bestLetter;
	}
	
	protected int[] getFeatures() {
		return features;
	}
	
	public Tile classifyTile(Bitmap b, int screenWidth, boolean isRackTile, List localLetters) {
		Tile t = new Tile();
		features = null;
		Bitmap img;
		
		t.letter = '?';
		if (ImageUtils.isEmptyTile(b, isRackTile)) {
			t.letter = ' ';
		} else {
			img = ImageUtils.binarizeRegion(b, 0,  0,  TileClassifier.IMAGE_WIDTH, TileClassifier.IMAGE_WIDTH);
			if (ImageUtils.isBlankRow(img)) {
				t.letter = '.';
			} else {
				features = BitmapUtils.getPixelFeatures(img, 5);
				t.letter = nearestLetter(features, localLetters);
			}
			// These letters, when a red letter shows in the tile's corner, are held back as '?'
			// with the guess in placeholder, which ScreenReader then tries to resolve with the
			// dictionary.
			if ((t.letter == 'C') || (t.letter == 'F') || (t.letter == 'I') || (t.letter == 'L') || 
					(t.letter == 'P') || (t.letter == 'V')) {
				if (ImageUtils.hasRedLetter(b)) {	
					t.placeholder = t.letter;
					t.letter = '?';
				}
			}
			img.recycle();
		}
		if (t.letter != ' ') {
			t.blank = !ImageUtils.hasTrailingTile(b);
		}
		return t;
	}
	
	
	public static final int IMAGE_WIDTH = 32;
	
}
