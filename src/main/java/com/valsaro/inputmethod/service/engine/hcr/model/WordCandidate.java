/*
 * Parcelable candidate record with many string fields and an int flags word read by two bit tests.
 * writeToParcel and the parcel constructor handle the fields in one fixed order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.valsaro.inputmethod.service.engine.hcr.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class WordCandidate implements Parcelable {
    /**
     * Both creator methods only forward; createFromParcel passes a dummy byte to reach the private
     * parcel constructor.
     */
    public static final Parcelable.Creator<WordCandidate> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new WordCandidate(parcel, (byte) 0);
        }

        @Override
        public final Object[] newArray(int i) {
            return new WordCandidate[i];
        }
    };
    public String extra;
    public int flags;
    public int frequency;
    public String hint;
    public boolean isUserWord;
    public String pinyin;
    public String prefix;
    public String source;
    public String suffix;
    public String tag;
    public String text;
    public String word;
    public int weight;

    public final boolean isValidCandidate() {
        // Valid means visible and the low four flag bits equal exactly 1. Example: flags 1 is
        // valid, 3 fails the low-bit test, and 17 (bits 4 and 0) fails visibility.
        return isVisible() && (this.flags & 15) == 1;
    }

    public final boolean isVisible() {
        // Visible only when bits 4 to 7 are all clear.
        return (this.flags & 240) == 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Lists eight fields in order and leaves out suffix, extra, tag, flags and isUserWord;
        // null fields print as null.
        return new StringBuffer().append(this.word).append(",").append(this.prefix).append(",").append(this.text).append(",").append(this.pinyin).append(",").append(this.hint).append(",").append(this.source).append(",").append(this.weight).append(",").append(this.frequency).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field order must match the parcel constructor exactly, since parcels carry no names; the
        // boolean goes out as 1 or 0.
        parcel.writeString(this.text);
        parcel.writeString(this.pinyin);
        parcel.writeString(this.hint);
        parcel.writeString(this.source);
        parcel.writeString(this.word);
        parcel.writeString(this.prefix);
        parcel.writeString(this.suffix);
        parcel.writeInt(this.weight);
        parcel.writeString(this.extra);
        parcel.writeInt(this.frequency);
        parcel.writeInt(this.isUserWord ? 1 : 0);
        parcel.writeString(this.tag);
        parcel.writeInt(this.flags);
    }

    private WordCandidate(Parcel parcel) {
        this.text = parcel.readString();
        this.pinyin = parcel.readString();
        this.hint = parcel.readString();
        this.source = parcel.readString();
        this.word = parcel.readString();
        this.prefix = parcel.readString();
        this.suffix = parcel.readString();
        this.weight = parcel.readInt();
        this.extra = parcel.readString();
        this.frequency = parcel.readInt();
        // Any nonzero int reads back as true.
        this.isUserWord = parcel.readInt() != 0;
        this.tag = parcel.readString();
        this.flags = parcel.readInt();
    }

    public WordCandidate() {
    }

    WordCandidate(Parcel parcel, byte b) {
        this(parcel);
    }
}
