/*
 * Skin entry that adds a version string to the base fields. The string is parceled after every
 * base field, and both directions call the parent first, so the layouts line up.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinPackInfo extends SkinInfo implements Parcelable {

    protected String version;

    public SkinPackInfo() {
    }

    protected SkinPackInfo(Parcel in) {
        super(in);
        // Must come after super(in), because writeToParcel writes version only after all base
        // fields.
        version = in.readString();
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getVersion() {
        return version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appending rather than interleaving keeps the base read order valid for any subclass.
        dest.writeString(version);
    }

    public static final Creator<SkinPackInfo> CREATOR =
            new Creator<SkinPackInfo>() {
                @Override
                public SkinPackInfo createFromParcel(Parcel in) {
                    return new SkinPackInfo(in);
                }

                @Override
                public SkinPackInfo[] newArray(int size) {
                    return new SkinPackInfo[size];
                }
            };
}
