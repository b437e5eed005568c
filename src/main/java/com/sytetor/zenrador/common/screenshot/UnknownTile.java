/*
 * Holds one tile's text, grid row and column, three flags and an array of letter indexes, and
 * writes them to a Parcel and reads them back through CREATOR. The write order in writeToParcel
 * and the read order in createFromParcel must stay identical.
 */
package com.sytetor.zenrador.common.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

public class UnknownTile implements Parcelable {

    public String text;
    public int row;
    public int column;
    public boolean isFirst;
    public boolean isLast;
    public boolean isSelected;
    /**
     * May be null: writeIntArray records a null array, and createIntArray returns null for it.
     */
    public int[] letterIndexes;

    public UnknownTile(String text, int row, int column, boolean isFirst, boolean isLast, boolean isSelected, int[] letterIndexes) {

        this.text = text;
        this.row = row;
        this.column = column;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.isSelected = isSelected;
        this.letterIndexes = letterIndexes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.text);
        out.writeInt(this.row);
        out.writeInt(this.column);
        // Each flag goes out as the int 1 or 0, in the same order CREATOR reads them.
        out.writeInt(this.isFirst ? 1 : 0);
        out.writeInt(this.isLast ? 1 : 0);
        out.writeInt(this.isSelected ? 1 : 0);
        out.writeIntArray(this.letterIndexes);
    }

    public static final Parcelable.Creator<UnknownTile> CREATOR
            = new Parcelable.Creator<UnknownTile>() {
        public UnknownTile createFromParcel(Parcel in) {

            String text = in.readString();
            int row = in.readInt();
            int column = in.readInt();
            // Only 1 counts as true; any other int reads as false.
            boolean isFirst = in.readInt() == 1 ? true : false;
            boolean isLast = in.readInt() == 1 ? true : false;
            boolean isSelected = in.readInt() == 1 ? true : false;
            int[] letterIndexes = in.createIntArray();

            // Rebuilding through the public constructor means a new field needs changes in the
            // constructor, writeToParcel and here together.
            return new UnknownTile(text, row, column, isFirst, isLast, isSelected, letterIndexes);
        }

        public UnknownTile[] newArray(int size) {

            return new UnknownTile[size];
        }
    };
}
