/*
 * Pairs a letter with reference pixels and scores other arrays against those pixels.
 */
package app.log;

public class LetterCandidate {
    
    private char letter;
    private int[] pixels;
    
    public LetterCandidate(char letter, int[] pixels){
        this.letter = letter;
        this.pixels = pixels;
    }
    
    /**
     * The loop runs over other's length, so pixels must be at least that long; for example {10,0}
     * against {7,4} gives 9+16=25.
     */
    public int distanceTo(int[] other) {
        int square;
        int sum = 0;
        // sum of squared differences
        for (int i = 0; i < other.length; i++) {
            square = pixels[i] - other[i];
            square *= square;
            sum += square;
        }
        return sum;
    }
    
    public char getLetter() {
        return letter;
    }
}
