/*
 * Skin entry built from ThemeInfo metadata. Its parcel form is exactly the SkinPackInfo layout,
 * because it adds no fields of its own.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.model;

import android.os.Parcel;

import com.valsaro.inputmethod.service.config.ThemeInfo;

public final class ResourceSkinInfo extends SkinPackInfo {

    public ResourceSkinInfo() {
    }

    protected ResourceSkinInfo(Parcel in) {
        super(in);
    }

    /**
     * The theme id becomes name, the theme version is stored in score, filePath goes into the
     * version field, isLegacy into enabled and scale into rating.
     */
    public ResourceSkinInfo(ThemeInfo themeInfo, String filePath, int priority) {
        super();
        setPreviewUrl(themeInfo.iconPath);
        setAuthor(themeInfo.author);
        setName(themeInfo.themeId);
        setTitle(themeInfo.themeName);
        setScore(themeInfo.version);
        setVersion(filePath);
        setPriority(priority);
        setEnabled(themeInfo.isLegacy);
        setRating(themeInfo.scale);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Adds nothing after the parent fields, so the Parcel constructor only needs super(in) to
        // stay in step.
        super.writeToParcel(dest, flags);
    }

    /**
     * Android looks up CREATOR on the concrete class; this one makes unparceling produce a
     * ResourceSkinInfo rather than a parent type.
     */
    public static final Creator<ResourceSkinInfo> CREATOR =
            new Creator<ResourceSkinInfo>() {
                @Override
                public ResourceSkinInfo createFromParcel(Parcel in) {
                    return new ResourceSkinInfo(in);
                }

                @Override
                public ResourceSkinInfo[] newArray(int size) {
                    return new ResourceSkinInfo[size];
                }
            };
}
