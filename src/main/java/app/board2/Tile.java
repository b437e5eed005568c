/*
 * A single board or rack cell holding a letter, a blank flag and a grid position; a space letter
 * means the cell is empty.
 */
package app.board2;

public class Tile
{
    public boolean blank = false;
    public char letter = ' ';
    public char placeholder = '?';
    public int row = -1, col = -1;

    public boolean isEmpty()
    {
        return letter == ' ';
    }

    public char getUpperLetter()
    {
        return Character.toUpperCase( letter );
    }

    public char getLowerLetter()
    {
        return Character.toLowerCase( letter );
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( !(o instanceof Tile) ) return false;

        Tile tile = (Tile) o;

        // Equality looks only at letter and blank, ignoring position and placeholder.
        return letter == tile.letter && blank == tile.blank;
    }

    @Override
    public String toString()
    {
        // SavedBoard builds its JSON letter strings from this.
        return String.valueOf( letter );
    }

    public Tile( char letter, boolean blank )
    {
        this.letter = letter;
        this.blank = blank;
    }

    /**
     * Copies the position too, but placeholder keeps its default '?'.
     */
    public Tile( Tile tile )
    {
        this.letter = tile.letter;
        this.blank = tile.blank;
        this.row = tile.row;
        this.col = tile.col;
    }

    public Tile()
    {
    }
}
