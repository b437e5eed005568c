/*
 * Reads the seven rack slots below the board. scanRack derives slot geometry from the board size,
 * runs one RackTileTask per slot on a thread pool and waits for all of them. It then passes the
 * per-slot cluster lists through resolveOverlaps and picks each slot's lowest-scoring letter.
 * Tasks write to their own index of shared arrays and lock on the scanner around unknownCount and
 * unknownTiles. Unreadable slots are saved as PNG files and collected in unknownTiles, which each
 * scanRack call clears.
 */
package app.quanodex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.board2.Tile;
import app.log.BitmapUtils;
import app.log.ColorTile;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class RackScanner  {

    protected ColorClusterer clusterer;

    protected Context context;


    private int unknownCount = 0;

    protected ArrayList unknownTiles = new ArrayList();
    private int pendingTiles;
    private boolean mIsSmallBoard;
    private boolean mIsLandscape;

    private float density;

    /**
     * Slot n starts at startX + n*(spacing+tileSize) on the row given by boardSize and is a square
     * of tileSize. For example, startX 100, spacing 8 and tileSize 140 put slot 2 at x 396. On
     * success the cluster list goes to rackLists[index]. Only failures after the crop is made are
     * handled here, and they give the slot a '?' tile.
     */
    public static void scanRackSlot(RackScanner rackScanner,double startX, int index, double spacing, double tileSize, Bitmap board,
                                    int boardSize, Bitmap[] bitmaps,List dictionaryList, List[] rackLists,
                                    Tile[] rackTiles) {

        int x = (int) (startX + index * (spacing + tileSize));
        int y = boardSize;
        int w = (int) tileSize;
        int h = (int) tileSize;

        final Bitmap rackSlotBitmap = Bitmap.createBitmap(board, x, y, w, h);
        bitmaps[index]=rackSlotBitmap;
        int unknownIndex=0;
        try {
            List recognized = rackScanner.clusterer.recognizeTiles(rackSlotBitmap,dictionaryList);

            // An empty result lowers pendingTiles by one, but the empty list is still stored.
            if (recognized.size() == 0) {
                rackScanner.pendingTiles--;
            }


            rackLists[index]=recognized;

        }catch(Exception e)
        {
            Tile unknown = new Tile();
            unknown.letter = '?';
            rackTiles[index] = unknown;
            // Locked because tasks for different slots run at the same time and share this counter
            // and the unknown list.
            synchronized (rackScanner) {
                unknownIndex = rackScanner.unknownCount++;
            }


            String filename = Integer.toString(unknownIndex)+ "URackTile.png";
            // save a separate copy; the slot bitmap is still used below
            Bitmap copy = Bitmap.createBitmap(board, x, y, w, h);

            BitmapUtils.savePng(rackScanner.context, filename, copy);
            copy.recycle();

            Bitmap scaled = BitmapUtils.scaleBitmap(rackSlotBitmap, 32, 32);

            boolean hasTile = !BoardDetector.isBlankCrop(scaled);
            int[] pixels = null;

            // Row 0 and column index; no pixel data, since clustering failed.
            UnknownTile unknownTile = new UnknownTile(filename, 0, index,false,hasTile,false,pixels);
            synchronized (rackScanner) {
                rackScanner.unknownTiles.add(unknownTile);
            }
            scaled.recycle();

            rackScanner.pendingTiles--;
            // An empty list rather than null, because isUnknownMajority and resolveOverlaps
            // iterate every slot's list.
            rackLists[index] = new ArrayList();
        }
    }
    public RackScanner(Context context, ColorClusterer clusterer) {
        this.context = context;

        this.clusterer = clusterer;
    }

    // Space between two rack tiles, proportional to the tile size
    private double spacingFor(final double tSize) {
        // For example, a tile size of 140 gives a gap of about 8.02.
        return 0.057261651555239 * tSize;
    }




    // 1/2 the width minus three spaces and 3-1/2 tiles.
    private double startXFor(final Bitmap image, final double tileSize) {
        // For example, width 1080 and tileSize 140 give 540 - (24.05 + 490) = 25.95.
        return image.getWidth() / 2.0 - (this.spacingFor(tileSize) * 3.0 + tileSize * 3.5);
    }


    /**
     * Counts from x 0 along the middle row until a pixel has a channel at 250 or more, stopping at
     * the last column. scanRack passes the result to tileSpacing and tileLeft, and neither one in
     * this class uses it.
     */
    private int measureLeftMargin(final Bitmap image) {
        final int yMid = image.getHeight() / 2;
        int xMid = 0;
        int rgb = image.getPixel(xMid, yMid);
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);
        while (xMid < image.getWidth() - 1 && red < 250 && green < 250 && blue < 250) {
            ++xMid;
            rgb = image.getPixel(xMid, yMid);
            red = Color.red(rgb);
            green = Color.green(rgb);
            blue = Color.blue(rgb);
        }
        return xMid;
    }

    /**
     * Groups the given cluster with every cluster near its colour in slots startIndex onward; a
     * slot can add more than one. Each matched cluster is marked used, so resolveOverlaps will not
     * test it again. Returns true when at least half the group reads '?': with 3 members, 2
     * unknowns give 2 >= (3+1)/2 and return true, while 1 unknown returns false.
     */
    private boolean isUnknownMajority(ColorTile tile, List[] rackLists, int startIndex) {
        // count colors and letters in all slots going in, and including original
        int unknownCount = 0;
        int letterCount=1;
        int bestScore = tile.getScore();
        if(tile.getLetter()=='?')
            unknownCount++;
        int x=tile.getX();
        int y=tile.getY();
        int z=tile.getZ();
        for(int connectIn=startIndex;connectIn<rackLists.length;connectIn++) {
            List nextList = rackLists[connectIn];
            Iterator<?> nextIterator = nextList.iterator();
            while (nextIterator.hasNext()) {
                ColorTile nextTile = (ColorTile) nextIterator.next();
                if (nextTile.isNear(x, y, z)) {
                    nextTile.markUsed();
                    bestScore = nextTile.getScore();
                    letterCount++;
                    if(nextTile.getLetter()=='?')
                        unknownCount++;
                }
            }
        }
        return unknownCount>=(letterCount+1)/2;
    }

    /**
     * Only boardLeft and boardSize affect the result; e.g. boardLeft 300 and boardSize 1000 give
     * 1343.
     */
    protected int tileLeft(Bitmap board, int boardLeft, int boardTop, int boardSize, int leftMargin, double tileSpacing) {
        return (int) (boardLeft + boardSize * 1.0435313F);
    }

    protected double tileSpacing(Bitmap board, int leftMargin, int boardSize) {
        // For example, boardSize 1000 gives 137.73; scanRack uses this value as the slot tile
        // size.
        return boardSize * 0.1377253875;
    }

    public ArrayList getUnknownTiles() {
        return unknownTiles;
    }

    @SneakyThrows
    public Tile[] scanRack(final Bitmap board, List dictionaryList, final int boardLeft, final int boardTop, final int boardSize, float density) {

        this.density = density;

        Tile[] rack = new Tile[7];

        mIsSmallBoard = BoardDetector.hasContentAtEdge(board);
        mIsLandscape = board.getWidth()>board.getHeight();
        final int leftMargin = this.measureLeftMargin(board);
        double tileSpacing = tileSpacing(board, leftMargin, boardSize);
        final int tileLeft=tileLeft(board, boardLeft,boardTop,boardSize,leftMargin, tileSpacing);
        unknownTiles.clear();
        pendingTiles = 5;

        List[] rackLists = new ArrayList[7];
        final Bitmap[] bitmaps = new Bitmap[7];
        // Reset before the tasks start, because both the tasks and the final loop number their
        // saved files from it.
        this.unknownCount = 0;
        // Both calls take tileSpacing as the tile size, so the gap works out to about 5.7% of it.
        double startX = this.startXFor(board, tileSpacing);
        final double spacing = this.spacingFor(tileSpacing);

        final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        try {
            for (int j = 0; j < 7; ++j) {
                executor.submit(new RackTileTask(this, startX, j, spacing, tileSpacing, board, tileLeft, bitmaps, dictionaryList, rackLists, rack));
            }
        }
        catch (Exception ex) {
            throw new Exception();
        }
        finally {
            executor.shutdown();
        }
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException e) {
            throw new Exception();
        }


        // Clusters that show up near each other in several slots are checked once;
        // those judged mostly unknown are left out of the later slots.
        List[] connected = resolveOverlaps(rackLists);

        // set the tiles in the right slots
        for(int s=0;s<connected.length;s++) {
            // A slot that a task already set to '?' keeps that tile.
            if (rack[s] == null) {

                Tile tile = new Tile();

                // A blank slot reads as a space, a slot with no remaining clusters as '.', and any
                // other slot takes its best cluster's letter.
                if (BoardDetector.isBlankCrop(bitmaps[s])) {
                    tile.letter = ' ';
                } else if (connected[s].size() == 0) {
                    // No matching colors
                    tile.letter = '.';
                } else {

                    List<ColorTile> tileList = connected[s];


                    // The subtraction orders clusters by ascending score, so index 0 has the
                    // smallest distance.
                    Collections.sort(tileList, new Comparator<ColorTile>() {
                        public int compare(ColorTile o1, ColorTile o2) {
                            return o1.getScore() - o2.getScore();
                        }

                    });

                    ColorTile best = tileList.get(0);

                    tile.letter = best.getLetter();

                    if(tile.letter=='?') {

                        // Numbering continues from where the tasks left the shared counter, so
                        // these files get indexes after any saved by failed slots.
                        String filename = Integer.toString(unknownCount) + "URackTile.png";
                        BitmapUtils.savePng(context, filename, bitmaps[s]);
                        unknownCount++;

                        boolean hasTile = !BoardDetector.isBlankCrop(bitmaps[s]);

                        int[] pixels = best.getPixels();

                        UnknownTile unknownTile = new UnknownTile(filename, 0, s, false,hasTile,false,pixels);
                        unknownTiles.add(unknownTile);
                    }



                }
                rack[s] = tile;
            }
        }

        return rack;
    }


    /**
     * Walks the slots in order. An unused cluster is marked used and tested against later slots; a
     * mostly-unknown group goes to the shared connected list and leaves this slot, while any other
     * group stays. A cluster already marked by an earlier slot is dropped only if it is near a
     * connected entry, so later copies of a mostly-unknown colour vanish while copies of a
     * recognised one remain. The result always has seven entries.
     */
    public List[] resolveOverlaps(List[] inputList) {
        List[] iter = inputList;

        List connected = new ArrayList();

        List[] results = new ArrayList[7];

        for(int z=0;z<iter.length;z++) {
            List list = iter[z];
            List rackList = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                ColorTile currentTile = (ColorTile) list.get(i);
                if (!currentTile.isUsed()) {
                    currentTile.markUsed();
                    if (isUnknownMajority(currentTile, iter, z+1)) {
                        connected.add(currentTile);

                    } else {
                        rackList.add(currentTile);
                    }
                } else {
                    boolean foundConnected = false;
                    for (int j = 0; j < connected.size(); j++) {
                        ColorTile nextTile = (ColorTile) connected.get(j);
                        if (nextTile.isNear(currentTile.getX(), currentTile.getY(), currentTile.getZ())) {
                            foundConnected = true;
                            break;
                        }
                    }
                    if (!foundConnected)
                        rackList.add(currentTile);
                }

            }
            results[z] = rackList;
        }
        return results;
    }



}
