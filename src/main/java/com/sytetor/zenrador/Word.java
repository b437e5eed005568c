/*
 * A candidate word that holds its text, its scores, its board start and direction, the indices of
 * up to 15 tiles it uses, and bonuses keyed by letter position. Words sort by descending score.
 * They cross component boundaries as Parcelables, where writeToParcel and the creator's
 * readFromParcel must use the same field order.
 */
package com.sytetor.zenrador;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.sytetor.zenrador.game.WordBonus;

import java.util.ArrayList;
import java.util.Iterator;

public class Word implements Comparable, Parcelable {

    final private int maxTiles = 15;
    public String text;
    public int baseScore = 0, tileCount = 0, score = 0;

    private ArrayList<Integer> tileIndices;
    /**
     * Bonuses are keyed by letter position in text, and a position with no entry reads as NO_BONUS
     * through getBonus.
     */
    private SparseArray<WordBonus> bonuses;

    public int startRow;
    public int startCol;
    public boolean horizontal;

    public Word(String word) {

        text = word;
        tileIndices = new ArrayList<Integer>(maxTiles);
        bonuses = new SparseArray<WordBonus>();
    }

    /**
     * Deep copy. Tile indices go through addTile, which also rebuilds tileCount. Bonuses are
     * copied for each position from 0 to text.length()-1, so a position with no bonus is stored as
     * an explicit NO_BONUS entry.
     */
    public Word (Word word) {

        this.text = word.text;
        this.baseScore = word.baseScore;
        this.score = word.score;

        this.startRow = word.startRow;
        this.startCol = word.startCol;
        this.horizontal = word.horizontal;

        tileIndices = new ArrayList<Integer>(maxTiles);

        this.bonuses = new SparseArray<WordBonus>();

        Iterator<Integer> i = word.tileIndices.iterator();
        while (i.hasNext()) {

            addTile(i.next());
        }

        // Copy the word bonuses
        for (int j = 0; j < word.text.length(); j++) {

            WordBonus bonus = word.getBonus(j);

            setBonus(bonus, j);
        }
    }

    /**
     * Indices past the fifteenth are dropped silently, which keeps tileCount equal to the list
     * size.
     */
    public void addTile(int index) {

        if (tileCount < maxTiles) {

            tileIndices.add(index);
            tileCount++;
        }
    }

    public void removeTile(int index) {

        // indexOf returns the position of the first matching index, so this is a removal by
        // position. An index that is not present gives -1, and remove then throws
        // IndexOutOfBoundsException.
        tileIndices.remove(tileIndices.indexOf(index));
        tileCount--;
    }
    
    public ArrayList<Integer> getTiles() {
        
        return tileIndices;
    }
    
    public void setBonus(WordBonus bonus, int index) {
         
        bonuses.put(index, bonus);
    }
    
    public WordBonus getBonus(int index) {
        
        WordBonus ret = WordBonus.NO_BONUS;
        
        WordBonus bonus = bonuses.get(index);
        if (bonus != null) {
            ret = bonus;
        }
        
        return ret;
    }

    public int compareByScore(Word otherWord) {

        // The result is positive when the other word scores higher. For example, this word at 10
        // and the other at 25 gives 15, which sorts this word after the other and yields
        // descending order.
        return otherWord.score - score;
    }

    // Orders words by descending score
    public int compareTo(Object obj) {

        return compareByScore((Word)obj);
    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {

        int[] buffer = new int[tileIndices.size()];
        for (int i = 0; i < tileIndices.size(); i++) {
            buffer[i] = tileIndices.get(i);
        }

        // Fields are written in this exact order, and readFromParcel reads them back in the same
        // order.
        out.writeString(text);
        out.writeInt(baseScore);
        out.writeIntArray(buffer);
        out.writeInt(score);
        out.writeInt(startRow);
        out.writeInt(startCol);
        out.writeByte((byte)(horizontal ? 1 : 0));
    }

    public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {

        public Word createFromParcel(Parcel in) {

            return readFromParcel(in);
        }

        public Word[] newArray(int size) {

            return newWordArray(size);
        }

        public Word readFromParcel(Parcel in) {

            String text = in.readString();
            int baseScore = in.readInt();
            int[] tileIndices = in.createIntArray();
            int score = in.readInt();
            int startRow = in.readInt();
            int startCol = in.readInt();
            boolean horizontal = (in.readByte() == 1 ? true : false);

            // The word is rebuilt through the String constructor and addTile, so tileCount is
            // recomputed from the array length.
            Word word = new Word(text);

            word.baseScore = baseScore;
            for (int i = 0; i < tileIndices.length; i++) {
                word.addTile(tileIndices[i]);
            }
            word.score = score;

            word.startRow = startRow;
            word.startCol = startCol;
            word.horizontal = horizontal;

            return word;
        }

        public Word[] newWordArray(int size) {

            return new Word[size];
        }
    };
}
