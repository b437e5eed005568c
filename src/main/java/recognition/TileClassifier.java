package recognition;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import app.board2.Tile;
import app.log.LetterCandidate;

/**
 * Labels a tile as ' ' (blank square), '.' (empty slot), '?' (unknown) or the nearest sample
 * letter. It keeps the last tile's feature vector (null if it was not matched) for getFeatures.
 */
public class TileClassifier
{
    private int[] features;

    private char bestMatch(int features[], List letterSamples)
    {
        // Samples at distance 20000 or more never match, and an empty sample list gives '?'. On a
        // tie the earlier sample wins.
        int bestDistance = 20000;
        char bestLetter = '?';
        for (Iterator i = letterSamples.iterator(); i.hasNext(); ) {
            LetterCandidate letter = (LetterCandidate) i.next();
            int distance = letter.distanceTo(features);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestLetter = letter.getLetter();
            }
        }
        return (bestLetter);
    }

    protected int[] getFeatures() { return(features); }

    public Tile classifyTile(Bitmap tile, List letterSamples)
    {
        char	letter = '?';
        Tile t = new Tile();
        features = null;
        t.letter = letter;

        Bitmap scaled = app.log.BitmapUtils.scaleBitmap(tile, 32, 32);
        if (BitmapUtils.isBlankSquare(scaled)) {
            letter = ' ';     // blank square
        }
        else {
            Bitmap bitmap = tile;
            int scale = 5;

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Binarizes the full-size tile; the 32 × 32 copy serves only the colour tests.
            Bitmap alt = BitmapUtils.binarizeRegion(bitmap, 0,0,w,h);
            if (BitmapUtils.isEmptyRack(alt)) {
                letter = '.';		// empty rack slot
            }
            else
            {
                features = app.log.BitmapUtils.getPixelFeatures(alt, scale);
                letter = bestMatch(features, letterSamples);
                if (letter == '?') {
                    String info = "Unknown Tile [";
                    for (int i = 0; i < features.length; ++i) {
                        info += features[i];
                        if (i < (features.length - 1)) {
                            info += ", ";
                        }
                    }
                    Log.w("ratio", info + "]");
                }
            }
            // With a red corner, the match moves to placeholder and '?' is reported, so
            // ScreenshotRecognizer can resolve it against the dictionary.
            if ((letter == 'C' || letter == 'F' || letter == 'I' || letter == 'L' || letter == 'P') && BitmapUtils.hasRedCorner(scaled)) {
                t.placeholder = letter;
                letter = '?';
            }

            alt.recycle();
        }
        t.letter = letter;
        // Blank squares never get the blank flag set.
        if (t.letter != ' ') {
            // check for letter mark
            t.blank = !BitmapUtils.hasLetterMark(scaled);
        }
        scaled.recycle();
        return (t);
    }
}
