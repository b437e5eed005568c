/*
 * Callbacks a store fires to request a new, saved or loaded board.
 */
package app.board2;

public interface BoardListener
{
    void newBoardRequest();

    void saveBoardRequest( String saveBoardName );

    void loadBoard( SavedBoard savedBoard );
}
