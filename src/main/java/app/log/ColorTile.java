/*
 * Holds one tile sample: three integer components x, y and z, a letter that starts as '?', a score
 * that starts at 20000, a pixel array and a usage counter. isNear and isVeryNear compare another
 * triple with this one, using both a summed limit and a per-component limit. compareTo orders
 * tiles by how often increment has been called, lowest count first.
 */
package app.log;

import android.graphics.Bitmap;

public class ColorTile implements Comparable {
    
    private int x = 0;
    private int y = 0;
    private int z = 0;
    private int score = 20000;
    private char letter = '?'; //initialised to unknown by default
    private Bitmap bitmap;
    private int[] pixels;
    private int count = 0;
    private boolean used = false; //whether the tile has been marked as used
    
    public ColorTile(int x, int y, int z){
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    /**
     * Near means each absolute difference is under 10 and their sum is under 20: differences 9, 9,
     * 1 (sum 19) pass, while 9, 9, 2 (sum 20) fail.
     */
    public boolean isNear(int x2, int y2, int z2){
        int difx = Math.abs(x - x2);
        int dify = Math.abs(y - y2);
        int difz = Math.abs(z - z2);
        return (difx+dify+difz<20 && difx < 10 && dify < 10 && difz < 10);
    }
    
    public void recycleBitmap(){
        if (bitmap != null && bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    
    /**
     * Same test as isNear with the limits halved: each difference must be under 5 and the sum
     * under 10.
     */
    public boolean isVeryNear(int x2, int y2, int z2){
        int difx = Math.abs(x - x2);
        int dify = Math.abs(y - y2);
        int difz = Math.abs(z - z2);
        return (difx+dify+difz<10 && difx < 5 && dify < 5 && difz < 5);        
    }
    
    @Override
    public int compareTo(Object another) {
        return compareUsage((ColorTile) another);
    }
    
    /**
     * Negative when this tile has the lower count.
     */
    public int compareUsage(ColorTile another) {
        return count - another.getCount();
    }
    
    public int getZ() {
        return z;
    }
    
    public int getScore() {
        return score;
    }
    
    public int getCount() {
        return count;
    }
    
    public int getY() {
        return y;
    }
    
    public char getLetter() {
        return letter;
    }
    
    public int[] getPixels() {
        return pixels;
    }
    
    public int getX() {
        return x;
    }
    
    public boolean isUsed() {
        return used;
    }
    
    public void increment() {
        count++;
    }
    
    public void markUsed() {
        used = true;
    }
    
    public void setScore(int score) {
        this.score = score;
    }
    
    public void setLetter(char letter) {
        this.letter = letter;
    }
    
    public void setPixels(int[] pixels) {
        this.pixels = pixels;
    }
}
