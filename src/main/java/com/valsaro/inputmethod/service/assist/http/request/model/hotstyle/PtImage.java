package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model.MineBexBaseModel;

/** An image placed on the poster at a rect, with an optional logo and price tag. */
public class PtImage extends MineBexBaseModel {
    @SerializedName("url")
    public String url;
    @SerializedName("left")
    public int left;
    @SerializedName("top")
    public int top;
    @SerializedName("right")
    public int right;
    @SerializedName("bottom")
    public int bottom;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("logo")
    public PtImage mLogo;
    @SerializedName("price_info")
    public PriceInfo priceInfo;

    /** The price tag drawn on an image: its text, text colour and background gradient. */
    public static final class PriceInfo {
        @SerializedName("price")
        public int price;
        @SerializedName("font_color")
        public String fontColor;
        @SerializedName("bg_start_color")
        public String bgStartColor;
        @SerializedName("bg_end_color")
        public String bgEndColor;
    }
}
