package app.board;

import app.log.Tile;

import java.util.Comparator;

public final class TileComparator implements Comparator
{
    @Override
    public final int compare(Object first, Object second)
    {
        // Casts to app.log.Tile; any other argument type throws ClassCastException.
        return (RackScanner.compareByScore((Tile)first, (Tile)second));
    }
}
