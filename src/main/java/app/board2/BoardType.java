/*
 * Lists board layouts with their side lengths and maps a length back to a layout.
 */
package app.board2;

public enum BoardType
{
    CLASSIC( 15 ),
    FAST_PLAY,
    SUPER_SCORE(13),
    CUSTOM;

    private int boardSize;

    /**
     * Picks the first constant in declaration order with that size, so 11 gives FAST_PLAY;
     * unmatched sizes give CLASSIC.
     */
    public static BoardType forSize( int boardSize )
    {
        BoardType result = BoardType.CLASSIC;

        for ( BoardType value : values() )
        {
            if ( value.getBoardSize() == boardSize )
            {
                result = value;
                break;
            }
        }

        return result;
    }

    public int getBoardSize()
    {
        // FAST_PLAY and CUSTOM always report 11.
        return (this == FAST_PLAY || this == CUSTOM) ? 11 : boardSize;
    }

    BoardType()
    {

    }

    BoardType( int boardSize )
    {
        this.boardSize = boardSize;
    }
}
