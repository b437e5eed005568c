/*
 * Holds one word placement: its text, score, start cell, direction, up to 15 tile values and
 * bonuses by position. It can be copied or sent through a Parcel. compareTo orders words by score,
 * highest first, and breaks ties by text. The copy constructor and the parcel constructor both
 * rebuild tiles through addTile, so tileCount stays in step with the list. The parcel form carries
 * every field except bonuses.
 */
package com.sytetor.zenrador.common;

import app.scoring.BonusType;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

public class Word implements Parcelable, Comparable<Word> {

    public String text;
    public int index = 0;
    public int score = 0;
    /**
     * addTile and removeTile keep this equal to the size of the tile list.
     */
    public int tileCount = 0;
    public int startRow;
    public int startCol;
    public boolean vertical;
    /**
     * Raw list of boxed Integer tile values; the copy and parcel code cast each element back to
     * Integer.
     */
    private ArrayList tiles;
    /**
     * Maps a position to its BonusType; getBonus reads any position never set as NO_BONUS.
     */
    private SparseArray bonuses;
    private final int maxTiles = 15;

    public Word(String text) {

        this.text = text;
        tiles = new ArrayList(maxTiles);
        bonuses = new SparseArray();
    }

    public void setBonus(BonusType bonus, int position) {

        bonuses.put(position, bonus);
    }

    public void addTile(int tile) {

        // A tile offered after the fifteenth is dropped without error, and tileCount does not
        // change.
        if (tileCount < maxTiles) {

            tiles.add(tile);
            ++tileCount;
        }
    }

    @Override
    public int compareTo(Word other) {

        if (other.score == score) {

            return text.compareTo(other.text);
        } else {

            // Higher scores sort first. Example: for a word scoring 12 compared with one scoring
            // 9, the result is 9 - 12 = -3, so the 12 comes first.
            return other.score - score;
        }
    }

    public BonusType getBonus(int position) {

        BonusType result = BonusType.NO_BONUS;
        BonusType bonus = (BonusType) bonuses.get(position);
        if (bonus != null) {

            result = bonus;
        }
        return result;
    }

    /**
     * Returns the live list, so changes made through it do not update tileCount.
     */
    public ArrayList getTiles() {

        return tiles;
    }

    public void removeTile(int tile) {

        // indexOf returns an int, so this calls the remove-by-position overload. The tile must be
        // present: otherwise indexOf gives -1 and remove(-1) throws before tileCount changes.
        tiles.remove(tiles.indexOf(tile));
        --tileCount;
    }

    public Word(Word word) {

        text = word.text;
        index = word.index;
        score = word.score;
        startRow = word.startRow;
        startCol = word.startCol;
        vertical = word.vertical;
        tiles = new ArrayList(maxTiles);
        bonuses = new SparseArray();
        for (Object object : word.tiles) {

            int tile = (Integer) object;
            addTile(tile);
        }
        // Bonuses are copied only for positions 0 to text length minus one, and each of those
        // positions is stored, with NO_BONUS filling the gaps.
        for (int i = 0; i < word.text.length(); ++i) {

            setBonus(word.getBonus(i), i);
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        int[] tilesArray = new int[tiles.size()];
        for (int i = 0; i < tiles.size(); ++i) {

            tilesArray[i] = (Integer) tiles.get(i);
        }
        // The write order must match the reads in the Parcel constructor. Bonuses are not written,
        // so a rebuilt Word reports NO_BONUS at every position.
        parcel.writeString(this.text);
        parcel.writeInt(this.index);
        parcel.writeIntArray(tilesArray);
        parcel.writeInt(this.score);
        parcel.writeInt(this.startRow);
        parcel.writeInt(startCol);
        parcel.writeByte((byte) (vertical ? 1 : 0));
    }

    private Word(Parcel in) {

        // Chaining to the text constructor first creates the empty tile list and bonus map that
        // addTile needs below.
        this(in.readString());
        this.index = in.readInt();
        int[] tiles = in.createIntArray();
        for (int i = 0; i < tiles.length; ++i) {

            addTile(tiles[i]);
        }
        this.score = in.readInt();
        this.startRow = in.readInt();
        this.startCol = in.readInt();
        // Only byte 1 reads as true.
        this.vertical = in.readByte() == (byte) 1;
    }

    public static final Parcelable.Creator<Word> CREATOR
            = new Parcelable.Creator<Word>() {

        @Override
        public Word createFromParcel(Parcel in) {

            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {

            return new Word[size];
        }
    };
}
