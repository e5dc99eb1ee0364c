package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.google.gson.annotations.SerializedName;

/** An icon shown before a product title, with its size. */
public class IconPromotion {
    @SerializedName("icon")
    public String mIcon;
    @SerializedName("icon_width")
    public int mIconWidth;
    @SerializedName("icon_height")
    public int mIconHeight;
}
