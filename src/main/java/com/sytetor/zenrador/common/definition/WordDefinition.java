/*
 * Holds one word definition as five strings and lets it travel between components as a Parcelable.
 * writeToParcel and CREATOR must stay in step.
 */
package com.sytetor.zenrador.common.definition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One definition of a word as the definition server returns it.
 */
public class WordDefinition implements Parcelable {

    public String word;
    public String text;
    public String partOfSpeech;
    public String attributionText;
    public String crossReference;

    public WordDefinition(String word, String text, String partOfSpeech, String attributionText, String crossReference) {
        this.word = word;
        this.text = text;
        this.partOfSpeech = partOfSpeech;
        this.attributionText = attributionText;
        this.crossReference = crossReference;
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in constructor argument order. createFromParcel reads the strings back by
        // position, so a field added or moved here must change there too.
        out.writeString(word);
        out.writeString(text);
        out.writeString(partOfSpeech);
        out.writeString(attributionText);
        out.writeString(crossReference);
    }

    public static final Parcelable.Creator<WordDefinition> CREATOR
            = new Parcelable.Creator<WordDefinition>() {
        public WordDefinition createFromParcel(Parcel in) {
            return new WordDefinition(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public WordDefinition[] newArray(int size) {
            return new WordDefinition[size];
        }
    };
}
