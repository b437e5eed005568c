/*
 * Settles an unknown board tile by checking which letter forms dictionary words with the filled
 * tiles next to it. Each method reads the run of letters touching the tile along the second board
 * index and along the first. It places a candidate letter between them and asks the dictionary
 * whether the result is a word. When exactly one letter wins, that letter is written into the
 * board tile and the tile is returned; otherwise the method returns null. In every case the tile's
 * blank flag is set from the unknown tile's isLast.
 */
package app.log;

import com.sytetor.zenrador.common.screenshot.UnknownTile;

import app.board2.BoardType;
import app.board2.Tile;
import dictionary.WordDictionary;

public abstract class WordSolver2 {
    
    
    /**
     * The board is indexed [column][row]. smallBoard means 11 cells a side, otherwise 15, and the
     * array must be at least that large.
     */
    public static Tile solveVertical(WordDictionary dictionary, UnknownTile t, char letter1, char letter2, Tile[][] board, boolean smallBoard){
        int x = t.column;
        int y = t.row;
        int n = smallBoard ? 11 : 15;
        
        //check horizontal and vertical neighbours
        boolean vertical = false;
        boolean horizontal = false;
        String prefixV = "";
        String postfixV = "";
        String prefixH = "";
        String postfixH = "";
        
        // Walks back along the row index while cells are filled, prepending each letter, so C at
        // y-2 and A at y-1 give prefixH "CA". The walk stops at the first space or at the board
        // edge.
        if (y > 0 && board[x][y-1].letter != ' '){
            horizontal = true;
            int i = y-1;
            while (i >= 0 && board[x][i].letter != ' '){
                prefixH = board[x][i].letter + prefixH;
                i--;
            }
        }
        // The forward walk appends each letter, keeping reading order, so the candidate word is
        // prefixH + letter + postfixH.
        if (y < n-1 && board[x][y+1].letter != ' '){
            horizontal = true;
            int i = y+1;
            while (i < n && board[x][i].letter != ' '){
                postfixH = postfixH + board[x][i].letter;
                i++;
            }
        }
        // Same collection along the first index, feeding the vertical word.
        if (x > 0 && board[x-1][y].letter != ' '){
            vertical = true;
            int i = x-1;
            while (i >= 0 && board[i][y].letter != ' '){
                prefixV = board[i][y].letter + prefixV;
                i--;
            }
        }
        if (x < n-1 && board[x+1][y].letter != ' '){
            vertical = true;
            int i = x+1;
            while (i < n && board[i][y].letter != ' '){
                postfixV = postfixV + board[i][y].letter;
                i++;
            }
        }
        
        // This is set before any decision, so the flag changes even when null is returned.
        board[x][y].blank = t.isLast;
        // The horizontal word is tried first, and it decides only when exactly one of the two
        // letters makes a valid word. If both letters are valid, or neither is, control falls
        // through to the vertical word.
        if (horizontal){ 
            boolean found1 = dictionary.isValidWord(prefixH + letter1 + postfixH);
            boolean found2 = dictionary.isValidWord(prefixH + letter2 + postfixH);
            if (found1 && !found2){
                board[x][y].letter = letter1;
                return board[x][y];
            }
            if (found2 && !found1){
                board[x][y].letter = letter2;
                return board[x][y];
            }
        }
        if (vertical){
            boolean found1 = dictionary.isValidWord(prefixV + letter1 + postfixV);
            boolean found2 = dictionary.isValidWord(prefixV + letter2 + postfixV);
            if (found1 && !found2){
                board[x][y].letter = letter1;
                return board[x][y];
            }
            if (found2 && !found1){
                board[x][y].letter = letter2;
                return board[x][y];
            }
        }
        // Null is also returned when the tile has no filled neighbours, since neither direction
        // flag is set.
        return null;
        
    }
    
    /**
     * Rack variant: instead of two candidates, each rack letter is tested, and it must make valid
     * words in every direction that has neighbours.
     */
    public static Tile solveWithLetters(WordDictionary dictionary, UnknownTile t, Tile[][] board, char[] rack, boolean smallBoard) {
        int x = t.column;
        int y = t.row;
        int n = smallBoard ? 11 : 15;
        
        //check horizontal and vertical neighbours
        boolean vertical = false;
        boolean horizontal = false;
        String prefixV = "";
        String postfixV = "";
        String prefixH = "";
        String postfixH = "";
        
        if (y > 0 && board[x][y-1].letter != ' '){
            horizontal = true;
            int i = y-1;
            while (i >= 0 && board[x][i].letter != ' '){
                prefixH = board[x][i].letter + prefixH;
                i--;
            }
        }
        if (y < n-1 && board[x][y+1].letter != ' '){
            horizontal = true;
            int i = y+1;
            while (i < n && board[x][i].letter != ' '){
                postfixH = postfixH + board[x][i].letter;
                i++;
            }
        }
        if (x > 0 && board[x-1][y].letter != ' '){
            vertical = true;
            int i = x-1;
            while (i >= 0 && board[i][y].letter != ' '){
                prefixV = board[i][y].letter + prefixV;
                i--;
            }
        }
        if (x < n-1 && board[x+1][y].letter != ' '){
            vertical = true;
            int i = x+1;
            while (i < n && board[i][y].letter != ' '){
                postfixV = postfixV + board[i][y].letter;
                i++;
            }
        }
        
        // Zero marks that no letter has been accepted yet. A second acceptable letter resets it to
        // zero and ends the loop, so two matches give null. A letter listed twice in the rack
        // counts as two matches. With no neighbours every letter passes, so a rack of two or more
        // letters gives null.
        char found = 0;
        for (int i = 0; i < rack.length; i++){
            char c = rack[i];
            boolean ok = true;
            if (horizontal){ 
                ok = ok && dictionary.isValidWord(prefixH + c + postfixH);
            }
            if (ok && vertical){
                ok = ok && dictionary.isValidWord(prefixV + c + postfixV);
            }
            if (ok){
                if (found != 0){//not unique solution
                    found = 0;
                    break; 
                }
                found = c;
            }
        }
        board[x][y].blank = t.isLast;
        if (found != 0){
            board[x][y].letter = found;
            return board[x][y];
        }
        else {
            return null;
        }
        
        
    }
    
    /**
     * Same decision as solveVertical, except the side length comes from style.getBoardSize()
     * rather than an 11/15 flag.
     */
    public static Tile solveHorizontal(WordDictionary dictionary, UnknownTile t, char letter1, char letter2, Tile[][] board, BoardType style){
        int x = t.column;
        int y = t.row;
        int n = style.getBoardSize();
        
        //check horizontal and vertical neighbours
        boolean vertical = false;
        boolean horizontal = false;
        String prefixV = "";
        String postfixV = "";
        String prefixH = "";
        String postfixH = "";
        
        if (y > 0 && board[x][y-1].letter != ' '){
            horizontal = true;
            int i = y-1;
            while (i >= 0 && board[x][i].letter != ' '){
                prefixH = board[x][i].letter + prefixH;
                i--;
            }
        }
        if (y < n-1 && board[x][y+1].letter != ' '){
            horizontal = true;
            int i = y+1;
            while (i < n && board[x][i].letter != ' '){
                postfixH = postfixH + board[x][i].letter;
                i++;
            }
        }
        if (x > 0 && board[x-1][y].letter != ' '){
            vertical = true;
            int i = x-1;
            while (i >= 0 && board[i][y].letter != ' '){
                prefixV = board[i][y].letter + prefixV;
                i--;
            }
        }
        if (x < n-1 && board[x+1][y].letter != ' '){
            vertical = true;
            int i = x+1;
            while (i < n && board[i][y].letter != ' '){
                postfixV = postfixV + board[i][y].letter;
                i++;
            }
        }
        
        // As in the other methods, the blank flag is set whether or not a letter is found.
        board[x][y].blank = t.isLast;
        if (horizontal){ 
            boolean found1 = dictionary.isValidWord(prefixH + letter1 + postfixH);
            boolean found2 = dictionary.isValidWord(prefixH + letter2 + postfixH);
            if (found1 && !found2){
                board[x][y].letter = letter1;
                return board[x][y];
            }
            if (found2 && !found1){
                board[x][y].letter = letter2;
                return board[x][y];
            }
        }
        // The vertical word is consulted only when the horizontal word was absent or left both
        // letters tied.
        if (vertical){
            boolean found1 = dictionary.isValidWord(prefixV + letter1 + postfixV);
            boolean found2 = dictionary.isValidWord(prefixV + letter2 + postfixV);
            if (found1 && !found2){
                board[x][y].letter = letter1;
                return board[x][y];
            }
            if (found2 && !found1){
                board[x][y].letter = letter2;
                return board[x][y];
            }
        }
        return null;
        
    }
}
