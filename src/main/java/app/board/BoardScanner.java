/*
 * Turns a game screenshot into a board grid and a rack of tiles, plus a list of tiles still
 * unread. scanWithDensity drives the work. It builds letter samples, has the board reader detect
 * the board style and read the board, clears blank tiles, and runs dictionary checks on ambiguous
 * tiles. It then has the rack scanner read the rack. Both readers first run in fast mode and fall
 * back to a slower full pass when a step throws or the result looks poor. The inherited fields
 * board, rack, style and pendingTiles carry the state between these steps.
 */
package app.board;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.board2.Tile;
import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.LetterCandidate;
import app.log.ScreenInsets;
import app.log.WordSolver2;
import app.scoring.GameType;
import app.scoring.LanguageRules;
import dictionary.WordDictionary;

/**
 * Reads the board tiles and the rack tiles from a screenshot of the game.
 *
 */
public class BoardScanner extends AbstractSolver {

    /** Reads individual tiles */
    protected LetterReader letterReader = null;

    /**
     * Reads rack tiles; the constructor hands it to the rack scanner.
     */
    protected TileExtractor wordReader = null;

    /** Scans the board for letter tiles */
    protected BoardReader tileDetector = null;

    /** Scans the rack for letter tiles */
    protected RackScanner tileScanner = null;

    /**
     * The board reader wraps the letter reader and the rack scanner wraps the tile extractor, both
     * built from the same language rules, so each helper is created before the reader that uses
     * it.
     */
    public BoardScanner(Context context, LanguageRules rules) {
        super(context,rules);
        letterReader = new LetterReader(rules);
        wordReader = new TileExtractor(rules);
        tileDetector = new BoardReader(context, letterReader);
        tileScanner = new RackScanner(context, wordReader);
    }

    /**
     * Returns true if all the racktiles in the array are empty, or if the
     * array is null.
     *
     * @param tiles the racktiles to check
     * @return true if all racktiles are empty
     */
    private boolean allTilesKnown(Tile[] tiles) {
        if (tiles == null) return true;
        for (int i = 0; i < tiles.length; i++) {
            if (!tiles[i].isEmpty()) return false;
        }
        return true;
    }

    /**
     * Clears unknown board tiles whose colour sits far from both reference colours, marking them
     * as blanks and dropping them from the list returned by getUnknownTiles.
     */
    private void removeBlankTiles()
    {
        try {
            // Called ahead of the loop, which reads firstGroupColor and secondGroupColor for every
            // tile.
            computeAverageColor();

            Iterator<UnknownTile> unknowns = tileDetector.getUnknownTiles().iterator();
            while (unknowns.hasNext())
            {
                UnknownTile tile = unknowns.next();
                // The row field holds the tile's background colour, as the letter reader fills it
                // in, not a grid position.
                int tileColor = board[tile.column][tile.row].row;
                int redTile = (tileColor & 0x00ff0000) >> 16;
                int greenTile = (tileColor & 0x0000ff00) >> 8;
                int blueTile = tileColor & 0x000000ff;
                int redBack = (firstGroupColor & 0x00ff0000) >> 16;
                int greenBack = (firstGroupColor & 0x0000ff00) >> 8;
                int blueBack = firstGroupColor & 0x000000ff;
                int redEdge = (secondGroupColor & 0x00ff0000) >> 16;
                int greenEdge = (secondGroupColor & 0x0000ff00) >> 8;
                int blueEdge = secondGroupColor & 0x000000ff;

                // Each distance is the sum of absolute channel differences, from 0 to 765; e.g.
                // tile (200,180,160) against (240,240,240) gives 40+60+80 = 180, which reaches the
                // 120 threshold.
                int distBack = Math.abs(redTile-redBack) + Math.abs(greenTile-greenBack) + Math.abs(blueTile-blueBack);
                int distEdge = Math.abs(redTile-redEdge) + Math.abs(greenTile-greenEdge) + Math.abs(blueTile-blueEdge);

                // a tile far from both reference colors is taken as a blank tile
                if ((distBack >= 120) && (distEdge >= 120))
                {
                    board[tile.column][tile.row].letter = ' ';
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    unknowns.remove();
                }

            }
        }
        catch (Exception e)
        {
            // Any failure is only logged; tiles not yet handled stay in the unknown list, and
            // String.valueOf keeps a null message from breaking the log call.
            Log.e("Word Breaker", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Tries to resolve selected unknown board tiles that may be one of two similar
     * letters by checking the words they form against the dictionary.  Tiles that
     * stay unresolved are added to the pending tiles.
     */
    private void resolveAmbiguousTiles() {
        // Each unknown tile ends up either replaced on the board or added to pendingTiles, never
        // both.
        ArrayList<UnknownTile> unknowns = tileDetector.getUnknownTiles();
        for (UnknownTile tile : unknowns)
        {
            if (tile.isSelected)
            {
                Tile callBack = null;
                // The guessed letter picks which pair of look-alike letters the dictionary check
                // chooses between; '?' or any letter outside these pairs leaves callBack null, so
                // the tile goes to pendingTiles.
                char disambiguate = board[tile.column][tile.row].placeholder;
                WordDictionary dict = ((ZenraDorApplication) context.getApplicationContext()).getDictionary();
                switch (disambiguate)
                {
                    case 'L' :
                    case 'I' :
                        callBack = WordSolver2.solveHorizontal(dict,tile,'I','L',board,style);
                        break;
                    case 'C' :
                    case 'O' :
                        callBack = WordSolver2.solveHorizontal(dict,tile,'C','O',board,style);
                        break;
                    case 'F' :
                    case 'E' :
                        callBack = WordSolver2.solveHorizontal(dict,tile,'E','F',board,style);
                        break;
                    case 'P' :
                    case 'R' :
                        callBack = WordSolver2.solveHorizontal(dict,tile,'R','P',board,style);
                        break;
                    case '?' :
                        break;
                }
                if (callBack == null)
                {
                    pendingTiles.add(tile);
                }
                else
                {
                    // The solver's tile replaces the unreadable one in place in the grid.
                    board[tile.column][tile.row] = callBack;
                }
            }
            else
            {
                pendingTiles.add(tile);
            }
        }
    }
    /**
     * Scans the board and rack in the given screenshot using the display density
     * of the device.
     *
     * @throws SolverException if the board or the rack could not be read
     */
    @Override
    public void parseImage(Bitmap source, ScreenInsets elements) throws SolverException
    {
        // Passes the device's own density; callers of scanWithDensity can supply another.
        float appDensity = context.getResources().getDisplayMetrics().density;
        scanWithDensity(source, elements, appDensity);
    }

    public void scanWithDensity(Bitmap rawBitmap, ScreenInsets adjustedInsets, float appDensity) throws SolverException
    {
        // Old tile files are cleared before any new tile is read.
        BitmapUtils.deleteTileFiles(context);

        ArrayList<Character> prescoredLetters = new ArrayList<>();
        char[] letters = this.resources.getLetters();
        for (char letter : letters)
        {
            prescoredLetters.add(letter);
        }


        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored preference is an index into DictionaryType; a non-numeric value throws
        // NumberFormatException and an out-of-range index throws ArrayIndexOutOfBoundsException,
        // and both leave this method.
        String value = manager.getString("dictionary_v5", "0");
        int dictionaryIndex = Integer.parseInt(value);
        WordDictionary.DictionaryType type = WordDictionary.DictionaryType.values()[dictionaryIndex];
        List<LetterCandidate> wwfLetters = BitmapUtils.loadAssetSamples(context, "wwf3_ratios.txt");
        List<LetterCandidate> savedLetters = BitmapUtils.loadFilteredTrainingSamples(context, GameType.WORDSWITHFRIENDS, type,
                prescoredLetters);
        // Asset samples and saved training samples form one candidate list, used for the board and
        // the rack alike.
        wwfLetters.addAll(savedLetters);

        boolean fastMode = true;
        // A failing fast analysis is retried once in full mode; an exception from that retry
        // leaves the method.
        try {
            style = tileDetector.analyzeBoard(rawBitmap,adjustedInsets, appDensity, fastMode);
        }
        catch (Exception e)
        {
            fastMode = false;
            style = tileDetector.analyzeBoard(rawBitmap,adjustedInsets,appDensity,fastMode);
        }

        try {
            board = tileDetector.readBoard(rawBitmap, adjustedInsets, wwfLetters, style, appDensity, fastMode);
        }
        catch (Exception e)
        {
            // Only a fast-mode read gets a second chance, with the style re-analysed in full mode
            // so board and style come from the same pass.
            if (!fastMode)
            {
                throw e;
            }
            fastMode = false;
            style = tileDetector.analyzeBoard(rawBitmap,adjustedInsets,appDensity,fastMode);
            board = tileDetector.readBoard(rawBitmap,adjustedInsets,wwfLetters,style,appDensity,fastMode);
        }

        removeBlankTiles();

        resolveAmbiguousTiles();

        // In fast mode a failed rack scan is ignored and rack keeps its earlier value; the full
        // rescan below can still replace it.
        try {
            rack = tileScanner.scanRack(rawBitmap, adjustedInsets, wwfLetters, appDensity, fastMode);
        }
        catch (Exception e)
        {
            if (!fastMode)
            {
                throw new SolverException();

            }
        }
        // Rack unknowns join the board's pending tiles, so one count covers both.
        pendingTiles.addAll(tileScanner.getUnknownTiles());

        // rescan without fast mode; keep the earlier result if the rescan turns out worse
        if ((allTilesKnown(rack) && fastMode) || (pendingTiles.size() > 2))
        {
            Tile[][] tempBoard = board;
            Tile[] tempRack = rack;
            ArrayList<UnknownTile> tempUnknown = new ArrayList<>();
            // The copy is made before clear(), so the earlier pending list survives for a restore.
            tempUnknown.addAll(pendingTiles);
            try
            {
                pendingTiles.clear();
                fastMode = false;
                style = tileDetector.analyzeBoard(rawBitmap,adjustedInsets,appDensity,fastMode);
                board = tileDetector.readBoard(rawBitmap, adjustedInsets, wwfLetters,style,appDensity,fastMode);
                rack = tileScanner.scanRack(rawBitmap, adjustedInsets, wwfLetters, appDensity, fastMode);

                removeBlankTiles();

                resolveAmbiguousTiles();
                pendingTiles.addAll(tileScanner.getUnknownTiles());

                // With a rack that is still null or empty, the rescan is kept only if it leaves no
                // more unread tiles: 4 pending before and 3 after keeps it, while 5 after restores
                // the old board, rack and list. A rack with any non-empty tile keeps the rescan
                // outright.
                if (allTilesKnown(rack)) {
                    if (pendingTiles.size() <= tempUnknown.size())
                    {
                        // keep rescan values
                    }
                    else
                    {
                        board = tempBoard;
                        rack = tempRack;
                        pendingTiles = tempUnknown;
                    }
                }
            }
            catch (Exception e)
            {
                // A failed rescan restores the earlier results, unless there was no earlier rack
                // to fall back to.
                if (tempRack == null)
                {
                    throw new SolverException();
                }

                board = tempBoard;
                rack = tempRack;
                pendingTiles = tempUnknown;
            }
        }

        // Final guard: both must be present, whichever path was taken.
        if ((board == null) || (rack == null))
        {
            throw new SolverException();
        }
    }
}
