/*
 * Carries one rack slot's arguments to a pool thread, and run passes every field unchanged to
 * RackScanner.scanRackSlot. The arrays are shared with the other tasks and with scanRack, and each
 * task writes only at its own index. scanRackSlot uses the boardSize field as the row of the slot
 * crop.
 */
package app.quanodex;

import android.graphics.Bitmap;

import app.board2.Tile;

import java.util.List;

public final class RackTileTask implements Runnable {
    public final RackScanner scanner;
    public final double startX;
    public final int index;
    public final double spacing;
    public final double tileSize;
    public final Bitmap board;
    public final int boardSize;
    public final Bitmap[] bitmaps;
    public final List dictionaryList;
    public final List[] rackLists;
    public final Tile[] rackTiles;



    public RackTileTask(RackScanner scanner, double startX, int index, double spacing, double tileSize, Bitmap board, int boardSize, Bitmap[] bitmaps, List dictionaryList, List[] rackLists, Tile[] rackTiles) {
        this.scanner = scanner;
        this.startX = startX;
        this.index = index;
        this.spacing = spacing;
        this.tileSize = tileSize;
        this.board = board;
        this.boardSize = boardSize;
        this.bitmaps = bitmaps;
        this.dictionaryList = dictionaryList;
        this.rackLists = rackLists;
        this.rackTiles = rackTiles;
    }

    @Override
    public final void run() {
        RackScanner.scanRackSlot(this.scanner,this.startX,this.index,this.spacing,this.tileSize,this.board,this.boardSize,this.bitmaps,this.dictionaryList,this.rackLists,this.rackTiles);
    }
}
