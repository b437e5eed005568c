/*
 * Holds a named board snapshot and converts it to and from the JSON objects that BoardStore keeps
 * in preferences. The snapshot is a square grid of tiles, a rack, the game type and the board
 * layout. Letters are stored as strings with one character per tile. Blank tiles are marked by a
 * parallel string for the board and by the '.' letter in the rack. The copy constructor and
 * copyBoards copy tiles one by one, while the setters keep the arrays they are given.
 */
package app.board2;

import app.scoring.GameType;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedBoard
{
    private String name;
    private GameType game;
    private boolean fastPlay;
    private BoardType boardType = BoardType.CLASSIC;
    private Tile[][] board;
    private Tile[] rack;

    /**
     * Returns null on a missing or mistyped key so the caller can skip the record.
     */
    public static SavedBoard fromJson( JSONObject jsonObject )
    {
        SavedBoard savedBoard = new SavedBoard();

        try
        {
            String name = jsonObject.getString( "board_saved_name" );
            // board_game holds the GameType ordinal and board_type_key the BoardType constant
            // name, so reordering GameType or renaming BoardType constants changes how stored
            // records are read.
            GameType game = GameType.values()[jsonObject.getInt( "board_game" )];
            String rackStr = jsonObject.getString( "board_rack" );
            String boardStr = jsonObject.getString( "board_letters" );
            String blankStr = jsonObject.getString( "blank_letters" );
            boolean fastPlay = jsonObject.has( "fast_play" ) && jsonObject.getBoolean( "fast_play" );
            // Records without board_type_key take the type from fast_play, which counts as false
            // when absent.
            BoardType boardType = fastPlay ? BoardType.FAST_PLAY : BoardType.CLASSIC;
            if ( jsonObject.has( "board_type_key" ) )
                boardType = BoardType.valueOf( jsonObject.getString( "board_type_key" ) );

            Tile[] rack = new Tile[rackStr.length()];
            for ( int i = 0; i < rackStr.length(); ++i )
            {
                char letter = rackStr.charAt( i );
                // In the rack, '.' is both the letter and the blank marker.
                rack[i] = new Tile( letter, letter == '.' );
            }

            // The board is square, so its side is the rounded root of the letter count
            int boardSize = (int) (0.5 + Math.sqrt( boardStr.length() ));
            // For example, 225 letters give a side of 15 and 121 give 11; blank_letters needs one
            // character per cell.
            Tile[][] board = new Tile[boardSize][boardSize];
            for ( int y = 0; y < boardSize; ++y )
            {
                for ( int x = 0; x < boardSize; ++x )
                {
                    // Row-major: on a 15 board, cell (y 2, x 3) is index 33.
                    int index = y * boardSize + x;
                    char letter = boardStr.charAt( index );
                    char blank = blankStr.charAt( index );

                    // Only '.' in blank_letters marks a blank; any other character, including
                    // space, means a normal tile.
                    board[y][x] = new Tile( letter, blank == '.' );
                }
            }

            savedBoard.setName( name );
            savedBoard.setGame( game );
            savedBoard.setRack( rack );
            savedBoard.setBoard( board );
            savedBoard.setFastPlay( fastPlay );
            savedBoard.setBoardType( boardType );
        }
        catch ( JSONException e )
        {
            savedBoard = null;

            Log.e( "Word Breaker", "Error loading saved boards" );
        }

        return savedBoard;
    }

    public JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put( "board_saved_name", getName() );
            jsonObject.put( "board_game", getGame().ordinal() );

            Tile[] rackTiles = getRack();
            String rack = "";
            for ( Tile tile : rackTiles )
                rack += tile;
            jsonObject.put( "board_rack", rack );

            String board = "";
            String blankBoard = "";
            Tile[][] boardTiles = this.board;
            int boardSize = boardTiles.length;
            for ( int row = 0; row < boardSize; ++row )

                for ( int col = 0; col < boardSize; ++col )
                {
                    board += boardTiles[row][col];

                    if ( boardTiles[row][col].blank )
                        blankBoard += ".";
                    else
                        blankBoard += " ";
                }

            jsonObject.put( "board_letters", board );
            jsonObject.put( "blank_letters", blankBoard );
            jsonObject.put( "fast_play", fastPlay );
            // On a JSONException the returned object holds only the keys put before it.
            jsonObject.put( "board_type_key", boardType.name() );
        }
        catch ( JSONException e )
        {
            Log.e( "ZenraDor", "Error saving saved boards" );
        }

        return jsonObject;
    }

    private void copyBoards( Tile[] rack, Tile[][] board )
    {
        // A null rack or board yields an empty rack and a 0x0 board rather than nulls.
        if ( rack == null || board == null )
        {
            this.rack = new Tile[0];
            this.board = new Tile[0][0];
        }
        else
        {
            this.rack = new Tile[rack.length];
            // The board is taken to be square: its first dimension sizes both axes.
            this.board = new Tile[board.length][board.length];
            for ( int i = 0; i < rack.length; ++i )
                this.rack[i] = new Tile( rack[i] );
            for ( int row = 0; row < board.length; ++row )
                for ( int col = 0; col < board.length; ++col )
                    this.board[row][col] = new Tile( board[row][col] );
        }
    }

    public BoardType getBoardType()
    {
        return boardType;
    }

    public GameType getGame()
    {
        return game;
    }

    public Tile[][] getBoard()
    {
        return board;
    }

    public Tile[] getRack()
    {
        return rack;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEmpty()
    {
        // True when every tile's letter is a space, including a board with no cells.
        for ( int y = 0; y < board.length; ++y )
            for ( int x = 0; x < board[y].length; ++x )
                if ( !board[y][x].isEmpty() )
                    return false;

        return true;
    }

    public boolean isFastPlay()
    {
        return fastPlay;
    }

    public void setBoardType( BoardType boardType )
    {
        this.boardType = boardType;
    }

    public void setFastPlay( boolean fastPlay )
    {
        this.fastPlay = fastPlay;
    }

    public void setGame( GameType game )
    {
        this.game = game;
    }

    public void setBoard( Tile[][] board )
    {
        // Stores the given array itself, so later changes by the caller show through.
        this.board = board;
    }

    public void setRack( Tile[] rack )
    {
        this.rack = rack;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public SavedBoard( String name, GameType game, Tile[] rack, Tile[][] board, BoardType boardType )
    {
        this.name = name;
        this.game = game;
        this.boardType = boardType;
        // fastPlay is derived from the type, keeping the two consistent for toJson.
        this.fastPlay = boardType == BoardType.FAST_PLAY;

        copyBoards( rack, board );
    }

    public SavedBoard( SavedBoard savedBoard )
    {
        this.name = savedBoard.getName();
        this.game = savedBoard.getGame();
        this.fastPlay = savedBoard.isFastPlay();
        this.boardType = savedBoard.boardType;

        // Each tile is cloned with its row and column, so changes to the copy leave the source
        // untouched.
        rack = new Tile[savedBoard.getRack().length];
        board = new Tile[savedBoard.getBoard().length][savedBoard.getBoard().length];

        for ( int i = 0; i < savedBoard.getRack().length; ++i )
            rack[i] = new Tile( savedBoard.getRack()[i] );
        for ( int row = 0; row < savedBoard.getBoard().length; ++row )
            for ( int col = 0; col < savedBoard.getBoard().length; ++col )
                board[row][col] = new Tile( savedBoard.getBoard()[row][col] );
    }

    public SavedBoard()
    {
    }
}
