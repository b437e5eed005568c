package app.board;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.LetterCandidate;
import app.scoring.BonusType;
import app.scoring.LanguageRules;

/**
 * Interprets individual tiles on a slide of the board.  Determines whether
 * a tile contains a letter, and if so, which letter.
 *
 */
public class LetterReader {
    /**
     * Cleared on each read and set when it reaches signature matching, so after a call it holds
     * that tile's signature, or null.
     */
    private LanguageRules settings;
    private int[] signature;

    public LetterReader(LanguageRules rules) {
        settings = rules;
    }

    /**
     * Success listener for text recognition. The text is trimmed before it is stored. Any
     * exception while reading the result is dropped, which leaves the reference unchanged, so the
     * caller sees null.
     */
    public static void onRecognized(long startTime, AtomicReference text, Text results) {
        try
        {
            long delta = System.currentTimeMillis() - startTime;
            // results arriving after the wait in recognizeText has given up are ignored
            if (delta < 2000)
            {
                Log.e("STOCK", "Text is " + results.getText().trim());
                text.set(results.getText().trim());
            }
        }
        catch (Exception exc)
        {

        }
    }

    public static void onRecognitionError(Exception e)
    {
        Log.e("STOCK" , "Error is " + e.getMessage());
    }

    /**
     * Runs after both success and failure. It recycles the background-removed bitmap and raises
     * the flag that ends the polling in recognizeText, so that bitmap must not be used afterwards.
     */
    public static void onRecognitionComplete(Bitmap source, boolean[] finishedFlag, Task<Text> task)
    {
        source.recycle();
        synchronized (finishedFlag) {
            finishedFlag[0] = true;
        }
    }

    /**
     * Returns the letter of the candidate nearest to the signature. The result is '?' for an empty
     * list or when no distance is below 20000. The comparison is strict, so among equal distances
     * the earliest candidate wins.
     */
    private char matchLetter(int[] signature, List<LetterCandidate> prescoredLetters) {
        char letter = '?';
        int lowestScore = 20000;
        for (LetterCandidate candidate : prescoredLetters) {
            int score = candidate.distanceTo(signature);
            if (score < lowestScore) {
                lowestScore = score;
                letter = candidate.getLetter();
            }
        }
        return letter;
    }

    /**
     * Recognizes text on a background-removed copy of the tile and polls until the complete
     * listener fires or 2000 ms pass. Returns null when recognition failed or gave no result in
     * time.
     */
    private String recognizeText(Bitmap original)
    {
        TextRecognizer detector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        Bitmap source = BoardImageAnalyzer.removeBackground(original);
        InputImage rawImage = InputImage.fromBitmap(source, 0);
        AtomicReference text = new AtomicReference();
        // A one-element array lets the complete listener change a flag that this method keeps
        // reading.
        boolean[] finishedFlag = new boolean[1];
        finishedFlag[0] = false;
        long beginScan = System.currentTimeMillis();
        detector.process(rawImage)
                .addOnSuccessListener(new OcrSuccessListener(beginScan, text ))
                .addOnFailureListener(new OcrFailureListener())
                .addOnCompleteListener(new OcrCompleteListener(source,finishedFlag));
        // wait at most 2 seconds for the recognition to finish
        while (true) {
            synchronized (finishedFlag) {
                if (finishedFlag[0]) break;
            }
            if ((System.currentTimeMillis() - beginScan) >= 2000) break;
        }
        detector.close();
        return (String) text.get();
    }

    protected int[] getSignature() { return signature; }

    /**
     * Scans a tile for any letter.  If blanks are swapped and the tile is empty,
     * returns a tile with a blank letter.  Otherwise, determines the letter by
     * comparing the tile with each letter candidate.  The closest match is
     * considered to be the letter.
     *
     * @param rawTileImage the raw tile bitmap
     * @param prescoredLetters the letter candidates to compare the tile with
     * @return the tile with letter filled in.  Letter will be '?' if
     * no letter could be matched
     */

    public Tile readTile(Bitmap rawTileImage, List<LetterCandidate> prescoredLetters, boolean swapBlanks, boolean checksSpecialEdges, BonusType bonusType) {

        // The tile starts as unknown; each later step may replace the letter.
        Tile foundTile = new Tile();
        signature = null;
        foundTile.letter = '?';

        // scale
        int tileSize = 32;
        // The 32x32 copy serves only the blank test below. All other steps read the raw tile, and
        // only this copy is recycled at the end.
        Bitmap tileImage = BitmapUtils.scaleBitmap(rawTileImage, tileSize, tileSize);

        // check for empty tile
        if (swapBlanks && BoardImageAnalyzer.isMiddleRowWhite(tileImage)) {
            // A blank is written as a space. On this path no colour fields and no blank flag are
            // set.
            foundTile.letter = ' ';
        }
        else {

            int rawTileWidth = rawTileImage.getWidth();
            int rawTileHeight = rawTileImage.getHeight();
            int[] rawColors = new int[rawTileWidth*rawTileHeight];
            rawTileImage.getPixels(rawColors, 0, rawTileWidth, 0, 0, rawTileWidth, rawTileHeight);

            int tileColor = BoardImageAnalyzer.findBackgroundColor(rawColors,rawTileWidth, rawTileHeight);
            int letterColor = BoardImageAnalyzer.findSquareEdgeColor(rawColors, rawTileWidth, rawTileHeight,tileColor,bonusType);
            // These fields carry colours, not positions: row holds the tile background and col
            // the letter colour. They are read back as colours later.
            foundTile.row = tileColor;
            foundTile.col = letterColor;
            int[] binarized = BoardImageAnalyzer.binarizeRegion(rawColors,rawTileWidth, rawTileHeight,0,0, rawTileWidth, rawTileHeight, letterColor);

            // No letter-coloured pixel means an empty square, marked '.' rather than '?'.
            if (BoardImageAnalyzer.isFreeOfBlack(binarized,rawTileWidth,rawTileHeight)) {
                foundTile.letter = '.';
            }
            else
            {

            // compute the signature of the tile
            signature = BitmapUtils.computeGridDensities(binarized,rawTileWidth, rawTileHeight, 5);

            // compare with each letter
            foundTile.letter = matchLetter(signature,prescoredLetters);

            // Signature matching failed, so text recognition runs on the binarized tile. Only the
            // exact result "CT" changes the tile, to a space. Anything else leaves '?' and logs
            // the signature values.
            if (foundTile.letter == '?')
            {
                Bitmap tileImageOcr;
                try
                {
                  tileImageOcr = BitmapUtils.createBitmapFromPixels(binarized,rawTileWidth, rawTileHeight);
                }
                catch (Exception e)
                {
                    // If rebuilding a bitmap from the pixels throws, a copy of the raw tile is
                    // recognized instead.
                    tileImageOcr = Bitmap.createBitmap(rawTileImage);
                }
                String result = recognizeText(tileImageOcr);
                if (result != null && result.equals("CT"))
                {
                    foundTile.letter = ' ';
                }
                else
                {
                    String base = "Unknown Tile [";
                    for ( int i = 0; i < signature.length; i++)
                    {
                        base += signature[i];
                        if (i < signature.length-1) base += ", ";
                    }
                    Log.w("ratio",base + "]");
                }
            }
            }
            // The accent checks run after every non-blank path, including '.' and '?', but only A,
            // O, U, N and C can change. Each change needs letter-coloured pixels in the upper
            // area, or at the bottom for C.
            if (settings.hasUmlauts()) {
                if ((foundTile.letter == 'A') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                {
                    foundTile.letter = '\u00C4';    // Umlaut A
                }
                else if ((foundTile.letter == 'O') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                {
                    foundTile.letter = '\u00D6';    // Umlaut O
                }
                else if ((foundTile.letter == 'U') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                {
                    foundTile.letter = '\u00DC';    // Umlaut U
                }
            }
            if (settings.hasTildeN()) {
                if ((foundTile.letter == 'N') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                {
                    foundTile.letter = '\u00D1';    // Tilde N
                }

            }
            if (settings.hasCedilla())
            {
                if ((foundTile.letter == 'C') && BoardImageAnalyzer.hasColorAtBottom(rawTileImage, letterColor))
                {
                    foundTile.letter = '\u00C7';    // Cedilla C
                }
            }

            // The tile is flagged blank when no bonus marker is found. This is set for '.' and '?'
            // tiles too.
            foundTile.blank = !BoardImageAnalyzer.hasBonusMarker(rawTileImage, tileColor, letterColor);

        }

        // The caller keeps ownership of rawTileImage, which is not recycled here.
        tileImage.recycle();

        // return
        return foundTile;
    }

    /**
     * Like readTile, but the caller supplies the letter colour and there is no blank swap, no '.'
     * marker and no text recognition. If every binarized pixel is white, the tile stays '?'. The
     * loop only looks for the first non-white pixel, and the break makes matching run at most
     * once.
     */
    public Tile readTileSimple(Bitmap rawTileImage, List<LetterCandidate> prescoredLetters, int letterColor) {

        Tile foundTile = new Tile();
        signature = null;
        foundTile.letter = '?';

        int rawTileWidth = rawTileImage.getWidth();
        int rawTileHeight = rawTileImage.getHeight();
        int[] rawColors = new int[rawTileWidth*rawTileHeight];
        rawTileImage.getPixels(rawColors, 0, rawTileWidth, 0, 0, rawTileWidth, rawTileHeight);

        int tileColor = BoardImageAnalyzer.findBackgroundColor(rawColors,rawTileWidth, rawTileHeight);
        foundTile.row = tileColor;
        foundTile.col = letterColor;
        int[] binarized = BoardImageAnalyzer.binarizeRegion(rawColors,rawTileWidth, rawTileHeight,0,0, rawTileWidth, rawTileHeight, letterColor);


        // If tile is empty, do nothing -- the letter stays unknown
        for( int pixel : binarized)
        {
            if (pixel != Color.WHITE) {

                // compute the signature of the tile
                signature = BitmapUtils.computeGridDensities(binarized,rawTileWidth, rawTileHeight, 5);

                // compare with each letter
                foundTile.letter = matchLetter(signature,prescoredLetters);

                if (settings.hasUmlauts()) {
                    if ((foundTile.letter == 'A') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                    {
                        foundTile.letter = '\u00C4';    // Umlaut A
                    }
                    else if ((foundTile.letter == 'O') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                    {
                        foundTile.letter = '\u00D6';    // Umlaut O
                    }
                    else if ((foundTile.letter == 'U') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                    {
                        foundTile.letter = '\u00DC';    // Umlaut U
                    }
                }
                if (settings.hasTildeN()) {
                    if ((foundTile.letter == 'N') && BoardImageAnalyzer.hasColorInUpperArea(rawTileImage, letterColor))
                    {
                        foundTile.letter = '\u00D1';    // Tilde N
                    }

                }
                if (settings.hasCedilla())
                {
                    if ((foundTile.letter == 'C') && BoardImageAnalyzer.hasColorAtBottom(rawTileImage, letterColor))
                    {
                        foundTile.letter = '\u00C7';    // Cedilla C
                    }
                }

                // Passes the same background and letter colours that readTile passes.
                foundTile.blank = !BoardImageAnalyzer.hasBonusMarker(rawTileImage, foundTile.row, foundTile.col);

                break;
            }
        }

        // return
        return foundTile;
    }

}
