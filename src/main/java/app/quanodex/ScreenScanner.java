/*
 * Turns a screenshot into a board grid and a seven-tile rack for the AbstractSolver base, whose
 * board, style, rack and pendingTiles fields it fills. parseImage takes the display density as the
 * crawl step and calls scanBoardAndRack. That method loads letter samples, scans the board, and
 * retries some unknown board cells against the dictionary with WordSolver2. It then scans the rack
 * below the board and collects every unresolved tile in pendingTiles.
 */
package app.quanodex;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.board2.BoardType;
import app.board2.Tile;
import app.log.AbstractSolver;
import app.log.BitmapUtils;
import app.log.ScreenInsets;
import app.log.WordSolver2;
import app.scoring.GameType;
import app.scoring.LanguageRules;

import com.sytetor.zenrador.common.ZenraDorApplication;
import com.sytetor.zenrador.common.screenshot.UnknownTile;

import dictionary.WordDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenScanner extends AbstractSolver {


    protected TileRecognizer boardRecognizer = null;
    protected ColorClusterer colorClusterer = null;
    protected BoardScanner boardScanner = null;
    protected RackScanner rackScanner = null;


    public ScreenScanner(Context context, LanguageRules rules) {
        super(context, rules);
        boardRecognizer = new TileRecognizer();
        colorClusterer = new ColorClusterer();
        boardScanner = new BoardScanner(context, boardRecognizer);

        rackScanner = new RackScanner(context, colorClusterer);

    }



    @Override
    public void parseImage(Bitmap screenshot, ScreenInsets insets) throws SolverException {

        // Display density, e.g. 3.0, becomes the pixel step used by the edge searches.
        float crawlStep =context.getResources().getDisplayMetrics().density;

        scanBoardAndRack(screenshot, insets,crawlStep);
    }


    public void scanBoardAndRack(Bitmap screenshot, ScreenInsets insets, float crawlStep) throws SolverException {

        // The stored preference is an index into DictionaryType.values(); it defaults to "0", and
        // a non-numeric value makes parseInt throw.
        final int selected = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences((Context) this.context).getString("dictionary_v5", "0"));
        final WordDictionary.DictionaryType type = WordDictionary.DictionaryType.values()[selected];
        // Asset samples come first, then training samples for the chosen dictionary type; the
        // board and the rack are both matched against this one list.
        final List dictionaryList = BitmapUtils.loadAssetSamples((Context) this.context, "scrabble_go_ratios.txt");
        dictionaryList.addAll(BitmapUtils.loadTrainingSamples((Context) this.context, GameType.SCRABBLEGO, type));

        board = boardScanner.scanBoard(screenshot,dictionaryList,crawlStep);
        boolean isFastPlay = boardScanner.isFastPlay();

        style = isFastPlay ? BoardType.FAST_PLAY : BoardType.CLASSIC;


        ArrayList<UnknownTile> unknownTiles = boardScanner.getUnknownTiles();

        Iterator<UnknownTile> unknownTileIterator = unknownTiles.iterator();

        while(unknownTileIterator.hasNext()) {
            UnknownTile unknownTile = unknownTileIterator.next();

            if(unknownTile.isSelected) {

                // solved stays null unless the cell's placeholder is one of the eight paired
                // letters below. Each pair is passed to solveVertical in a fixed order, e.g. 'L'
                // and 'I' both go as 'I' then 'L'.
                Tile solved = null;

                // Letters that are easily confused are checked against the dictionary in pairs.
                switch (board[unknownTile.column][unknownTile.row].placeholder) {

                    case 'R':
                    case 'P':
                        solved = WordSolver2.solveVertical(((ZenraDorApplication) context.getApplicationContext()).getDictionary(),unknownTile,'R','P',board,isFastPlay);
                        break;

                    case 'C':
                    case 'O':
                        solved = WordSolver2.solveVertical(((ZenraDorApplication) context.getApplicationContext()).getDictionary(),unknownTile,'C','O',board,isFastPlay);
                        break;

                    case 'L':
                    case 'I':
                        solved = WordSolver2.solveVertical(((ZenraDorApplication) context.getApplicationContext()).getDictionary(),unknownTile,'I','L',board,isFastPlay);
                        break;

                    case 'E':
                    case 'F':
                        solved = WordSolver2.solveVertical(((ZenraDorApplication) context.getApplicationContext()).getDictionary(), unknownTile, 'E', 'F', board, isFastPlay);
                        break;

                    default:
                        break;



                }

                // Unresolved selected tiles and all unselected ones go to pendingTiles, while a
                // solved tile replaces the board cell.
                if (solved == null) {
                    pendingTiles.add(unknownTile);
                }
                else {
                    board[unknownTile.column][unknownTile.row] = solved;
                }
            }
            else {
                pendingTiles.add(unknownTile);
            }
        }
        int boardTop = boardScanner.top;
        // scanRack receives top as its boardLeft argument and top plus boardSize as its boardTop
        // argument. tileLeft adds 1.0435 times boardSize to the first, and that sum becomes the
        // rack row.
        rack = rackScanner.scanRack(screenshot,dictionaryList,boardTop,boardTop+boardScanner.boardSize,boardScanner.boardSize,crawlStep);


        // Rack unknowns are added after the board unknowns in pendingTiles.
        pendingTiles.addAll(rackScanner.getUnknownTiles());

        if (board == null || rack == null) {
            throw new SolverException();
        }
    }

}
