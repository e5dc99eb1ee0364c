/*
 * Parcelable holder for one entry in a skin list. Its fields are protected so subclasses and tasks
 * can fill them, mostly through the final setters. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and subclasses append their own fields after both.
 * getName falls back to the title when no name was set.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinInfo implements Parcelable {

    /**
     * Tasks in this package assign values from 273 to 280 to tell entry kinds apart.
     */
    protected int priority;

    protected String title;
    /**
     * May be null; getName then substitutes title.
     */
    protected String name;
    protected String description;
    protected String author;
    protected String previewUrl;
    protected String filePath;
    protected String previewPath;

    protected long fileSize;
    protected float rating;
    protected float score;

    protected boolean enabled;

    public SkinInfo() {
    }

    /**
     * A Parcel carries no field names, so this read order must match writeToParcel exactly;
     * swapping any two reads shifts every value after them.
     */
    protected SkinInfo(Parcel in) {
        name = in.readString();
        title = in.readString();
        score = in.readFloat();
        author = in.readString();
        previewUrl = in.readString();
        fileSize = in.readLong();
        filePath = in.readString();
        previewPath = in.readString();
        description = in.readString();
        priority = in.readInt();
        // enabled travels as one byte: 1 reads as true, any other byte as false.
        enabled = in.readByte() == 1;
        rating = in.readFloat();
    }

    public final int getPriority() {
        return priority;
    }

    public final void setScore(float score) {
        this.score = score;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setRating(float rating) {
        this.rating = rating;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Copies title into name the first time name is null, so later changes to title no longer
     * affect the name; if both are null it returns null.
     */
    public final String getName() {
        if (this.name == null) {
            name = title;
        }
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final float getScore() {
        return score;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final float getRating() {
        return rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeFloat(score);
        dest.writeString(author);
        dest.writeString(previewUrl);
        dest.writeLong(fileSize);
        dest.writeString(filePath);
        dest.writeString(previewPath);
        dest.writeString(description);
        dest.writeInt(priority);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeFloat(rating);
    }

    public static final Creator<SkinInfo> CREATOR =
            new Creator<SkinInfo>() {
                @Override
                public SkinInfo createFromParcel(Parcel in) {
                    return new SkinInfo(in);
                }

                @Override
                public SkinInfo[] newArray(int size) {
                    return new SkinInfo[size];
                }
            };
}
