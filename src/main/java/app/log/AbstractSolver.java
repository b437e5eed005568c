package app.log;

import app.scoring.LanguageRules;

import app.board2.BoardType;
import app.board2.Tile;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public abstract class AbstractSolver {
    
    /**
     * Not static, so each instance belongs to an enclosing solver.
     */
    public class SolverException extends Exception
    {
        private static final long serialVersionUID = -3809682120884263670L;
    }
    
    protected Tile[][] board = null;
    protected Tile[] rack = null;
    
    protected ArrayList pendingTiles = new ArrayList();
    protected Context context = null;
    protected LanguageRules resources = null;
    protected boolean finished = false;
    protected BoardType style = BoardType.CLASSIC;
    protected int firstGroupColor, secondGroupColor;
    
    public AbstractSolver(Context context, LanguageRules resources) {
        this.context = context;
        this.resources = resources;
    }
    
    public abstract void parseImage(Bitmap screenshot, ScreenInsets insets) throws SolverException;
    
    /**
     * Splits filled board tiles into two colour groups. The first holds tiles within a summed RGB
     * distance under 120 of the first filled tile, the second holds the rest. Each group's mean is
     * packed as opaque ARGB into firstGroupColor and secondGroupColor. The board is walked as a
     * square, using board.length for both indices.
     */
    protected void computeAverageColor() {
        boolean firstColor = true;
        
        int rgbColor = 0;
        int ref_red = 0; //reference color, taken from the first tile
        int ref_green = 0;
        int ref_blue = 0;
        int t1_red = 0; //average color for tiles
        int t1_green = 0; //average color for tiles
        int t1_blue = 0; //average color for tiles
        int f1_red = 0; //red for fields
        int f1_green = 0; //green for fields
        int f1_blue = 0; //blue for fields
        int firstGroupSize = 0;
        int secondGroupSize = 0;
        
        for (int i = 0; i < board.length; i++){
            for (int j = 0; j < board.length; j++){
                if (board[i][j].letter != ' '){
                    // The row field is read here as a 0xRRGGBB colour.
                    rgbColor = board[i][j].row;
                    int red = (rgbColor & 0xff0000) >> 16;
                    int green = (rgbColor & 0xff00) >> 8;
                    int blue = rgbColor & 0xff;
                    // For the first tile this distance is against zeros and goes unused, since the
                    // firstColor branch wins.
                    int dist = Math.abs(ref_red-red) + Math.abs(ref_green-green)+ Math.abs(ref_blue-blue);
                    if (firstColor){
                        t1_red = red;
                        t1_green = green;
                        t1_blue = blue;
                        ref_red = red;
                        ref_green = green;
                        ref_blue = blue;
                        firstColor = false;
                        firstGroupSize++;
                    } else if (dist < 120){ //todo: is that good enough??
                        t1_red += red;
                        t1_green += green;
                        t1_blue += blue;
                        firstGroupSize++;
                    } else {
                        f1_red += red;
                        f1_green += green;
                        f1_blue += blue;
                        secondGroupSize++;
                    }
                }
            }
        }
        // With no filled tiles, firstGroupColor and secondGroupColor keep their previous values.
        if (firstGroupSize == 0 && secondGroupSize == 0){//none found?
            return;
        }
        // An empty group stays 0 and packs to 0xff000000, opaque black.
        if (firstGroupSize > 0){
            t1_red /= firstGroupSize;
            t1_green /= firstGroupSize;
            t1_blue /= firstGroupSize;
        }
        if (secondGroupSize > 0) {
            f1_red /= secondGroupSize;
            f1_green /= secondGroupSize;
            f1_blue /= secondGroupSize;
        }
        // pack as opaque ARGB
        firstGroupColor = t1_red << 16 | t1_green << 8 | t1_blue | 0xff000000;
        secondGroupColor = f1_red << 16 | f1_green << 8 | f1_blue | 0xff000000;
    }
    
    public Tile[][] getBoard(){
        return board;
    }
    
    public BoardType getStyle(){
        return style;
    }
    
    public Tile[] getRack() {
        return rack;
    }
    
    public ArrayList getPendingTiles() {
        return pendingTiles;
    }
    
    /**
     * Counts board tiles flagged blank plus rack tiles holding '.'; a null board or rack adds
     * nothing.
     */
    public int countMarked(){
        int count = 0;
        if (board != null){
            for (Tile[] row :  board){
                for (Tile t : row){
                    if (t.blank){
                        count++;
                    }
                }
            }
        }
        if (rack != null) {
            for (Tile t : rack) {
                if (t.letter == '.') {
                    count++;
                }
            }
        }
        return count;
    }
    
    /**
     * Empty cells hold ' '; a null board counts zero.
     */
    public int countFilled(){
        int filled = 0;
        if (board != null){
            for (Tile[] row :  board){
                for (Tile t : row){
                    if (t.letter != ' '){
                        filled++;
                    }
                }
            }
        }
        return filled;
    }
    
    public int countFilledRack(){
        int filled = 0;
        if (rack != null){
            for (Tile t : rack){
                if (t.letter != ' '){
                    filled++;
                }
            }
        }
        return filled;
    
    }
}
