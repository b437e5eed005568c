/*
 * Keeps named saved boards and the current board's name in the default shared preferences. The
 * constructor reads both, and changes are written back as a JSON array under saved_boards and a
 * string under current_board. Public methods change the list or the name, then fan out to
 * registered BoardListener objects asking them to start, save or load a board. The list runs from
 * oldest to newest saved or selected.
 */
package app.board2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class BoardStore
{
    private Context context;
    /**
     * Notifications iterate this list directly, so adding or removing a listener from inside a
     * callback would throw ConcurrentModificationException.
     */
    private ArrayList<BoardListener> listeners;
    private ArrayList<SavedBoard> savedBoards;
    private SharedPreferences prefs;
    private boolean ready = false;
    /**
     * Null until something is stored, the empty string after a new or reopened board, otherwise
     * the last saved or selected name.
     */
    private String currentBoard = null;

    private void removeSavedBoard( String boardName )
    {
        ListIterator<SavedBoard> iter = savedBoards.listIterator();
        while ( iter.hasNext() )
        {
            SavedBoard savedBoard = iter.next();

            if ( savedBoard.getName().equals( boardName ) )
                iter.remove();
        }
    }

    private void notifyLoadBoard( SavedBoard savedBoard )
    {
        for ( BoardListener listener : listeners )
            listener.loadBoard( savedBoard );
    }

    private void notifyNewBoard()
    {
        for ( BoardListener listener : listeners )
            listener.newBoardRequest();
    }

    private void notifySaveBoard( String name )
    {
        for ( BoardListener listener : listeners )
            listener.saveBoardRequest( name );
    }

    /**
     * The whole list is rewritten on every change, and commit writes synchronously.
     */
    private void persistSavedBoards()
    {
        JSONArray jsonArray = new JSONArray();
        for ( SavedBoard savedBoard : savedBoards )
            jsonArray.put( savedBoard.toJson() );

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "saved_boards", jsonArray.toString() );
        editor.commit();
    }

    private void persistCurrentBoard()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "current_board", currentBoard );
        editor.commit();
    }

    public void clearCurrentBoard()
    {
        currentBoard = "";
        persistCurrentBoard();
    }

    public void deleteSavedBoard( String boardName )
    {
        removeSavedBoard( boardName );
        persistSavedBoards();
    }

    public String getCurrentBoard()
    {
        return currentBoard;
    }

    public String[] getSavedBoardNames()
    {
        // Reverses the list order so the newest board comes first: for the list [A, B, C] the
        // result is {"C", "B", "A"}.
        String[] savedBoardNames = new String[savedBoards.size()];
        for ( int i = 0; i < savedBoards.size(); ++i )
            savedBoardNames[i] = savedBoards.get( savedBoards.size() - i - 1 ).getName();

        return savedBoardNames;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void reopenBoard( SavedBoard savedBoard )
    {
        // Listeners get a tile-by-tile copy, so edits never touch the stored entry, and the
        // current name is then cleared.
        notifyLoadBoard( new SavedBoard( savedBoard ) );
        clearCurrentBoard();
    }

    public void selectBoard( String boardName )
    {
        ListIterator<SavedBoard> iterator = savedBoards.listIterator();
        SavedBoard juggleSavedBoard = null;
        while ( iterator.hasNext() )
        {
            juggleSavedBoard = iterator.next();
            if ( juggleSavedBoard.getName().equals( boardName ) )
            {
                currentBoard = boardName;
                iterator.remove();
                break;
            }
            juggleSavedBoard = null;
        }

        // The loop resets juggleSavedBoard to null after each miss, so it is non-null here only on
        // a match. Re-adding the match at the end makes it newest: selecting A in [A, B, C] gives
        // [B, C, A]. Only the current name is persisted here; the new order is written by the next
        // saveBoard or deleteSavedBoard.
        if ( juggleSavedBoard != null )
        {
            savedBoards.add( juggleSavedBoard );
            persistCurrentBoard();
            notifyLoadBoard( new SavedBoard( juggleSavedBoard ) );
        }
    }

    public void newBoard()
    {
        notifyNewBoard();
        clearCurrentBoard();
    }

    public void addListener( BoardListener boardListener )
    {
        listeners.add( boardListener );
    }

    public void saveBoard( SavedBoard savedBoard )
    {
        // Dropping any entry of the same name first keeps names unique and moves a re-saved board
        // to the newest position; the object itself is stored, not a copy.
        removeSavedBoard( savedBoard.getName() );

        savedBoards.add( savedBoard );

        currentBoard = savedBoard.getName();

        persistCurrentBoard();

        persistSavedBoards();
    }

    public void requestSave( String boardName )
    {
        notifySaveBoard( boardName );
    }

    public void setReady( boolean ready )
    {
        this.ready = ready;
    }

    public void removeListener( BoardListener boardListener )
    {
        listeners.remove( boardListener );
    }

    public BoardStore( Context context )
    {
        this.context = context;
        listeners = new ArrayList<>();

        savedBoards = new ArrayList<>();

        prefs = PreferenceManager.getDefaultSharedPreferences( this.context );
        currentBoard = prefs.getString( "current_board", null );

        String savedBoardStr = prefs.getString( "saved_boards", null );
        // Entries that fromJson rejects are skipped; a malformed array or a non-object entry stops
        // loading, keeping the entries read before it.
        if ( savedBoardStr != null )
        {
            try
            {
                JSONArray jsonArray = new JSONArray( savedBoardStr );

                for ( int i = 0; i < jsonArray.length(); ++i )
                {
                    SavedBoard savedBoard = SavedBoard.fromJson( jsonArray.getJSONObject( i ) );

                    if ( savedBoard != null )
                        savedBoards.add( savedBoard );
                }
            }
            catch ( JSONException e )
            {
                Log.e( "ZenraDor", "Error loading saved boards" );
            }
        }
    }
}
