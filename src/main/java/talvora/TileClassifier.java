/*
 * Classifies one 32x32 tile image as a rack gap, an empty square or a letter. A letter is found by
 * nearest-neighbour matching of pixel features against the supplied samples. Dot probes then
 * switch A, O, U or N to an accented form when the rules allow it. The features of the latest
 * match are kept in a field so the caller can read them right after classify returns.
 */
package talvora;

import java.util.Iterator;
import java.util.List;

import android.graphics.Bitmap;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.LetterCandidate;
import app.scoring.LanguageRules;

public class TileClassifier {
	private LanguageRules rules;
    /**
     * Reset to null at the start of each classify; only the letter-matching path fills it.
     */
    private int[] features;
	
	public TileClassifier(LanguageRules rules) {
		this.rules = rules;
	}
	
	/**
	 * The search starts at a distance of 20000, so an empty list, or candidates all at distance
	 * 20000 or more, gives '?'. With equal distances, the earlier candidate in the list wins.
	 */
	private char matchLetter(int[] features, List testDataList) {
		int minDist = 20000, currDist;
		char currentLetter = '?';
		
        for (Iterator listIt = testDataList.iterator(); listIt.hasNext(); ) {
			LetterCandidate candidate = (LetterCandidate) listIt.next();
			currDist = candidate.distanceTo(features);
			
			if (currDist < minDist) {
				minDist = currDist;
				currentLetter = candidate.getLetter();
			}
		}
		
		return currentLetter;
	}

    protected int[] getFeatures() {
        return features;
    }

	
	/**
	 * The result is ' ' when row 28 has no near-white or near-black pixel, '.' when the binarized
	 * middle row is all light, otherwise the matched letter or '?'.
	 */
	public Tile classify(Bitmap bmp32, int deviceWidth, List templates) {
		Tile t = new Tile();
		features = null;
		t.letter = '?';
		
		if (TileImageUtils.isBlankRow(bmp32)) {
			t.letter = ' ';
		} else {
        Bitmap binarized = TileImageUtils.cropAndBinarize(bmp32, 0, 0, 32, 32);
        if (TileImageUtils.isEmptyTile(binarized)) {
			t.letter = '.';
		} else {
			features = BitmapUtils.getPixelFeatures(binarized, 5);
			t.letter = matchLetter(features, templates);
		}

		if (this.rules.hasUmlauts()) {
			if (t.letter == 'A' && TileImageUtils.hasUmlautDots(bmp32)) t.letter = '\u00C4';
			else if (t.letter == 'O' && TileImageUtils.hasUmlautDots(bmp32)) t.letter = '\u00D6';
			else if (t.letter == 'U' && TileImageUtils.hasUmlautDots(bmp32)) t.letter = '\u00DC';
		}
		// The tilde over N is detected with the same dark-pixel probe of rows 3-4 that is used for
		// umlauts.
		if (this.rules.hasTildeN() && t.letter == 'N' && TileImageUtils.hasUmlautDots(bmp32)) {
			t.letter = '\u00D1';
		}
		
		binarized.recycle();
		}
		
		// Every non-gap result gets a blank flag, including '.' and '?': a tile with no dark pixel
		// in its top-right corner is marked blank.
		if (t.letter != ' ') {
			//Check for anything in the top right corner to indicate a blank tile
			t.blank = !TileImageUtils.hasTopRightInk(bmp32);
		}
			
		return t;
	}
}
