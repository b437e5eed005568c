package dictionary;

import app.board2.BoardType;
import app.board2.SavedBoard;
import app.board2.Tile;
import app.scoring.BonusType;
import app.scoring.ScoreCalculator;

import com.sytetor.zenrador.common.Word;

import java.util.ArrayList;

public class BoardSolver2 {
    private WordTrie dictionary;
    private ScoreCalculator scorer;
    private int minLength, maxLength;
    ArrayList results;

    private class TileScore {
        int points;
        int letterBonus;
        char letter;

        public TileScore() {
            this.points = 0;
            this.letterBonus = 0;
            this.letter = ' ';
        }
    }

    private class CellInfo {
        Tile tile;
        boolean hasNeighbor;
        boolean crossable;
        BonusType bonus;
        ArrayList letterOptions;

        public CellInfo() {
            this.tile = new Tile();
            this.hasNeighbor = false;
            this.crossable = false;
            this. bonus = BonusType.NO_BONUS;
            this.letterOptions = new ArrayList();
        }
    }

    public BoardSolver2(WordTrie dictionary, ScoreCalculator scorer, int minLength, int maxLength) {
        this.dictionary = dictionary;
        this.scorer = scorer;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.results = new ArrayList();
    }

    private void searchLeft(Word currentWord, ArrayList rack, ArrayList neighbors, TrieNode node, int anchor, int row, int col, boolean flipped, int maxLeft, BoardType board) {
        char letter;
        CellInfo cell;

        //If the cell to the left is free, try extending the current prefix rightwards from the anchor
        if (col == 0 || ((CellInfo)neighbors.get(col-1)).tile.isEmpty()) {
            searchRight(currentWord, rack, neighbors, node, row, anchor, true,0, flipped, board);
        }
        //Loop over the current node's children and if the current tile is empty and the rack holds a matching tile, try that choice
        if (maxLeft > 0) {
            cell = (CellInfo)neighbors.get(col);
            if (cell.tile.isEmpty()) {
                for (TrieNode child = node.child; child != null; child = child.sibling) {

                    if (rack.contains(child.character)) {
                        //Take a tile out of the available tiles
                        letter = child.character;
                        rack.remove(rack.indexOf(letter));

                        //Place the tile on the board
                        currentWord.text += letter;
                        currentWord.index++;

                        //Try other options
                        this.searchLeft(currentWord, rack, neighbors, child, anchor, row, col-1, flipped, maxLeft-1, board);

                        //Return the tile back to the available tiles and remove it from the board
                        currentWord.index--;
                        currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
                        rack.add(letter);
                    }

                    if (rack.contains('.')) {
                        //Take a tile out of the available tiles
                        letter = child.character;
                        rack.remove(rack.indexOf('.'));

                        //Place the tile on the board
                        currentWord.text += letter;
                        currentWord.index++;
                        currentWord.addTile(currentWord.text.length()-1);

                        //Try other options
                        this.searchLeft(currentWord, rack, neighbors, child, anchor, row, col-1, flipped, maxLeft-1, board);

                        //Return the tile back to the available tiles and remove it from the board
                        currentWord.removeTile(currentWord.text.length()-1);
                        currentWord.index--;
                        currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
                        rack.add('.');
                    }
                }
            }
            else {
                for (TrieNode child = node.child; child != null; child = child.sibling) {
                    if (child.character == cell.tile.getLowerLetter()) {

                        //Use the letter already on the board
                        currentWord.text += child.character;

                        //Try other options
                        this.searchLeft(currentWord, rack, neighbors, child, anchor, row, col-1, flipped, maxLeft-1, board);

                        //Remove the letter from the word again
                        currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
                    }
                }
            }

        }

    }

    private void scanRow(int row, Tile[][] tiles, Tile[] rack, boolean flipped, BoardType board) {
        if (hasAdjacentTile(row, tiles)) {
            //Create CellInfo objects for each cell in the row being anchor scanned
            ArrayList rackCopy = new ArrayList();
            ArrayList neighbors = new ArrayList();
            int lastAnchor = -1;

            for (int i = 0; i < rack.length; i++) {
                rackCopy.add( rack[i].getLowerLetter() );
            }

            for ( int r = 0; r < tiles[row].length; r++) {
                neighbors.add(analyzeCell(row, r, tiles, flipped, board));
            }

            for ( int r = 0; r < tiles[row].length; r++) {
                if (((CellInfo)neighbors.get(r)).hasNeighbor) {
                    if( r > 0 && !((CellInfo)neighbors.get(r-1)).tile.isEmpty() ) {
                        //If the current tile is occupied by a crossword-bound tile
                        //Find the full word and continue the anchor scan from that node rightwards
                        Word currentWord = new Word("");
                        int left = r - 1;
                        //First build the cross word
                        while (left >= 0 && !((CellInfo)neighbors.get(left)).tile.isEmpty() ) {
                            currentWord.text = ((CellInfo)neighbors.get(left)).tile.getLowerLetter() + currentWord.text;
                            left--;
                        }
                        for (int ln = r - currentWord.text.length(); ln < r; ln++) {
                            if ( ((CellInfo)neighbors.get(ln)).tile.blank ) {
                                currentWord.addTile(ln - (r - currentWord.text.length()));
                            }
                        }
                        //Start searching rightwards
                        if (dictionary.containsPrefix(currentWord.text)) {
                            this.searchRight(currentWord,rackCopy,neighbors,dictionary.findNode(currentWord.text),row,r,true,0, flipped, board);
                        }
                    }
                    else {
                        //If the current tile isn't occupied by a crossword-bound tile
                        //Search leftwards with searchLeft, so long as there is room for the hypothetical prefix
                        this.searchLeft(new Word(""),rackCopy,neighbors,dictionary.root,r,row,r,flipped, r-lastAnchor-1, board);
                    }
                    lastAnchor = r;
                }
            }


        }
    }

    private void searchRight(Word currentWord, ArrayList rack, ArrayList neighbors, TrieNode node, int row, int col, boolean justStarted, int runningScore, boolean flipped, BoardType board) {
        char letter;
        CellInfo cell;
        //Check if we have a word and if we should add it to the list
        if(node.endOfWord && !justStarted && (col == neighbors.size() || col < neighbors.size() && ((CellInfo)neighbors.get(col)).tile.isEmpty()) && currentWord.text.length() >= minLength && currentWord.text.length() <= maxLength) {
            //Create a copy of the current word along with its attributes
            Word newWord = new Word(currentWord);

            //Set the bonus of each scored tile
            for (int i = 0; i < newWord.text.length(); i++) {
                if (((CellInfo)neighbors.get(col-newWord.text.length()+i)).tile.isEmpty()) {
                    //If the bonus was born on this word, set the bonus type
                    newWord.setBonus(((CellInfo)neighbors.get(col-newWord.text.length()+i)).bonus,i);
                }

                if ( ((CellInfo)neighbors.get(col-newWord.text.length()+i)).tile.blank ) {
                    newWord.addTile(i);
                }
            }

            //Get the word coordinates, which have been used to get bonus types
            if (flipped) {
                newWord.startRow = col - newWord.text.length();
                newWord.startCol = neighbors.size() - row - 1;
            }
            else {
                newWord.startRow = row;
                newWord.startCol = col - newWord.text.length();
            }

            //Record whether the word was found on the rotated board
            newWord.vertical = flipped;

            newWord.score = runningScore + scorer.scoreWord(newWord);

            results.add(newWord);
        }

        //Loop over the current node's children and if the current tile is empty and the rack holds a matching tile, try that choice
        if (col < neighbors.size()) {
            cell = (CellInfo)neighbors.get(col);
            if (cell.tile.isEmpty()) {
                int cellScore, tileScore;
                for (TrieNode child = node.child; child != null; child = child.sibling) {
                    if (rack.contains(child.character) || rack.contains('.')) {
                        BonusType bonus = BonusType.NO_BONUS;
                        boolean found = false;
                        cellScore = 0;
                        //Look up the cross word score for this letter
                        for (Object obj: cell.letterOptions) {
                            TileScore ts = (TileScore)obj;
                            if (ts.letter == child.character) {
                                //Get the l/w bonuses
                                if (flipped) {
                                    bonus = scorer.bonusAt(col, neighbors.size()-row-1, board);
                                } else {
                                    bonus = scorer.bonusAt(row, col, board);
                                }

                                //Get the tile score, but don't credit the bonus if using a blank space
                                cellScore = ts.points;
                                if (rack.contains(child.character)) {
                                    if (bonus == BonusType.DL_BONUS) {
                                        cellScore += ts.letterBonus;
                                    } else if (bonus == BonusType.TL_BONUS) {
                                        cellScore += ts.letterBonus*2;
                                    } else if (bonus == BonusType.QL_BONUS) {
                                        cellScore += ts.letterBonus*3;
                                    }
                                }
                                else {
                                    cellScore -= ts.letterBonus;
                                }

                                //Apply the word bonus to the cross word
                                if (bonus == BonusType.DW_BONUS) {
                                    cellScore *= 2;
                                } else if (bonus == BonusType.TW_BONUS) {
                                    cellScore *= 3;
                                } else if (bonus == BonusType.QW_BONUS) {
                                    cellScore *= 4;
                                }
                                found = true;
                            }
                        }

                        if (found || !cell.crossable) {
                            //If using the rack tile
                            if (rack.contains(child.character) ) {

                                //Get this cell's score and bonus value, which can be zeroed out if using a blank tile
                                //Take the tile out of the available tiles
                                tileScore = runningScore;
                                letter = child.character;
                                rack.remove(rack.indexOf(letter));

                                //Place the tile on the board
                                tileScore += cellScore;
                                currentWord.text += letter;
                                currentWord.index++;

                                //Try other options
                                this.searchRight(currentWord, rack, neighbors, child, row, col + 1, false, tileScore, flipped, board);

                                //Return the tile back to the available tiles and remove it from the board
                                currentWord.index--;
                                currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
                                tileScore -= cellScore;
                                rack.add(letter);
                            }

                            //If using a blank tile
                            if (rack.contains('.')) {

                                //Get this cell's score and bonus value, which can be zeroed out if using a blank tile
                                //Take the tile out of the available tiles
                                tileScore = runningScore;
                                letter = child.character;
                                rack.remove(rack.indexOf('.'));

                                //Place the tile on the board
                                currentWord.addTile(currentWord.text.length());

                                //Zero out the cell score if needed
                                if (rack.contains(child.character) && found) {
                                    int letterScore = scorer.getLetterScore(child.character);
                                    if (bonus == BonusType.DL_BONUS || bonus == BonusType.DW_BONUS) {
                                        letterScore *= 2;
                                    } else if (bonus == BonusType.TL_BONUS || bonus == BonusType.TW_BONUS) {
                                        letterScore *= 3;
                                    } else if (bonus == BonusType.QL_BONUS || bonus == BonusType.QW_BONUS) {
                                        letterScore *= 4;
                                    }
                                    cellScore -= letterScore;
                                }

                                tileScore += cellScore;
                                currentWord.text += letter;
                                currentWord.index++;

                                //Try other options
                                this.searchRight(currentWord, rack, neighbors, child, row, col + 1, false, tileScore, flipped, board);

                                //Return the tile back to the available tiles and remove it from the board
                                currentWord.index--;
                                currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
                                tileScore -= cellScore;
                                rack.add('.');
                                currentWord.removeTile(currentWord.text.length());
                            }
                        }
                    }

                }
            }
            else {
                for (TrieNode child = node.child; child != null; child = child.sibling) {
                    if (child.character == cell.tile.getLowerLetter()) {
                        //Use the letter already on the board
                        currentWord.text += cell.tile.getLowerLetter();

                        //Try other options
                        this.searchRight(currentWord, rack, neighbors, child, row, col + 1, false, runningScore, flipped, board);

                        //Remove the letter from the word again
                        currentWord.text = currentWord.text.substring(0, currentWord.text.length() - 1);
                    }
                }
            }
        }
    }

    private boolean hasAdjacentTile(int i, Tile[][] tiles) {
        //Checks if the row, or the row above or below it, holds any tile
        //Check the row above
        if (i > 0) {
            for (int j = 0; j < tiles[i-1].length; j++) {
                if (!tiles[i-1][j].isEmpty()) {
                    return true;
                }
            }
        }
        //Check the row itself
        for (int j=0; j < tiles[i].length; j++) {
            if ( !tiles[i][j].isEmpty() ) {
                return true;
            }
        }
        //Check the row below
        if (i < tiles[i].length-1) {
            for (int j = 0; j < tiles[i+1].length; j++) {
                if (!tiles[i+1][j].isEmpty()) {
                    return true;
                }
            }
        }

        //If no adjacent tiles were found
        return false;
    }

    private CellInfo analyzeCell(int row, int col, Tile[][] tiles, boolean flipped, BoardType board) {
        CellInfo newCell = new CellInfo();
        boolean hasAbove = false, hasBelow = false;
        String aboveWord = "", belowWord = "";
        int aboveScore, belowScore;
        aboveScore = 0;
        belowScore = 0;

        newCell.tile = tiles[row][col];
        if (flipped) {
            newCell.bonus = scorer.bonusAt(col, tiles.length-row-1, board);
        }
        else {
            newCell.bonus = scorer.bonusAt(row, col, board);
        }

        if (tiles[row][col].isEmpty()) {
            //The cell is empty

            //Check for neighbors
            if(row > 0 && !tiles[row-1][col].isEmpty()) {
                //Has an above neighbor
                newCell.hasNeighbor = true;
                newCell.crossable = true;
                hasAbove = true;
            }
            if(row < tiles.length-1 && !tiles[row + 1][col].isEmpty()) {
                //Has a below neighbor
                newCell.hasNeighbor = true;
                newCell.crossable = true;
                hasBelow = true;
            }
            if(col > 0 && !tiles[row][col-1].isEmpty()) {
                //Has a behind neighbor
                newCell.hasNeighbor = true;
            }
            else if(col < tiles[row].length-1 && !tiles[row][col+1].isEmpty()) {
                //Has a forward neighbor
                newCell.hasNeighbor = true;
            }

            //Get the above/below cross-words and scores
            if (hasAbove) {
                if (flipped) {
                    int up = row-1;
                    while (up >= 0 && !tiles[up][col].isEmpty() ) {
                        aboveWord += tiles[up][col].getLowerLetter();
                        if (!tiles[up][col].blank) {
                            aboveScore += scorer.getLetterScore(tiles[up][col].getLowerLetter());
                        }
                        up--;
                    }
                }
                else {
                    //Start searching from the beginning
                    int up = row-1;
                    while (up >= 0 && !tiles[up][col].isEmpty()) {
                        up--;
                    }
                    up++;
                    while (up < row) {
                        aboveWord += tiles[up][col].getLowerLetter();
                        if (!tiles[up][col].blank) {
                            aboveScore += scorer.getLetterScore(tiles[up][col].getLowerLetter());
                        }
                        up++;
                    }
                }
            }
            if(hasBelow) {
                if (flipped) {
                    //Start searching from the end
                    int down = row+1;
                    while(down < tiles.length && !tiles[down][col].isEmpty()) {
                        down++;
                    }
                    down--;
                    while(down > row) {
                        belowWord += tiles[down][col].getLowerLetter();
                        if (!tiles[down][col].blank) {
                            belowScore += scorer.getLetterScore(tiles[down][col].getLowerLetter());
                        }
                        down--;
                    }
                }
                else {
                    //Search left to right
                    int down = row+1;
                    while(down < tiles.length && !tiles[down][col].isEmpty()) {
                        belowWord += tiles[down][col].getLowerLetter();
                        if (!tiles[down][col].blank) {
                            belowScore += scorer.getLetterScore(tiles[down][col].getLowerLetter());
                        }
                        down++;
                    }
                }
            }

            //Determine which letters form valid cross words at this cell
            if (hasAbove || hasBelow) {
                for (char c = 'a'; c - 'a' <= WordDictionary.boardSize; c++) {
                    String option = "";
                    if (flipped) {
                        if (hasBelow) {
                            option += belowWord;
                        }
                        option += c;
                        if (hasAbove) {
                            option += aboveWord;
                        }
                    } else {
                        if (hasAbove) {
                            option += aboveWord;
                        }
                        option += c;
                        if (hasBelow) {
                            option += belowWord;
                        }
                    }

                    if (dictionary.containsWord(option)) {
                        TileScore option_ts = new TileScore();
                        option_ts.letter = c;
                        option_ts.points = aboveScore + belowScore + scorer.getLetterScore(c);
                        option_ts.letterBonus = scorer.getLetterScore(c);
                        newCell.letterOptions.add(option_ts);
                    }

                }
            }
        }
        return newCell;
    }

    public ArrayList findMoves(SavedBoard savedBoard) {
        this.results.clear();

        Tile[][] tiles = savedBoard.getBoard();
        Tile[][] tiles_flip = new Tile[tiles.length][tiles[0].length];

        if (savedBoard.isEmpty()) {
            //On the first move, only search the center row from the center cell
            int center = (int) Math.ceil(tiles.length / 2);
            ArrayList rackCopy = new ArrayList();
            ArrayList neighbors = new ArrayList();

            for (int i = 0; i < savedBoard.getRack().length; i++) {
                rackCopy.add( savedBoard.getRack()[i].getLowerLetter() );
            }

            for (int c = 0; c < tiles[center].length; c++) {
                neighbors.add(analyzeCell(center, c, tiles, false, savedBoard.getBoardType()));
            }

            //The center cell is the only anchor
            ((CellInfo)neighbors.get(center)).hasNeighbor = true;
            this.searchLeft(new Word(""), rackCopy, neighbors, dictionary.root, center, center, center, false, center - 1, savedBoard.getBoardType());
        }
        else {
            //1. Find horizontal plays
            for (int i = 0; i < tiles.length; i++) {
                this.scanRow(i, tiles, savedBoard.getRack(), false, savedBoard.getBoardType());
            }

            //2. Find vertical plays
            //Rotate the board so that its columns become rows
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles.length; j++) {
                    tiles_flip[tiles.length-j-1][i] = tiles[i][j];
                }
            }
            for (int i = tiles.length - 1; i >= 0; i--) {
                this.scanRow(i, tiles_flip, savedBoard.getRack(), true, savedBoard.getBoardType());
            }
        }

        return this.results;
    }
}
