package app.board;

import app.log.ColorTile;

import java.util.Comparator;

public final class TileComparator implements Comparator
{
    @Override
    public final int compare(Object first, Object second)
    {
        // Casts to app.log.ColorTile; any other argument type throws ClassCastException.
        return (RackScanner.compareByScore((ColorTile)first, (ColorTile)second));
    }
}
