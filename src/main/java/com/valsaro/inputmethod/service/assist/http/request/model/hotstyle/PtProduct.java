package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model.MineBexBaseModel;

import java.util.List;

/** A product block on the poster: title, promotions, discount countdown and QR code. */
public class PtProduct extends MineBexBaseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("qr_link")
    public String qrLink;
    @SerializedName("qr_size")
    public int qrSize;
    @SerializedName("promotion_info")
    public List<PromotionInfo> promotionInfo;
    @SerializedName("discount_info")
    public DiscountInfo discountInfo;

    /** One promotion label of a product. */
    public static class PromotionInfo {
        @SerializedName("title")
        public String title;
    }

    /** A product's discount: its title and text, colour, and whether the countdown is hidden. */
    public static class DiscountInfo {
        @SerializedName("title")
        public String mTitle;
        @SerializedName("text")
        public String mText;
        @SerializedName("color")
        public String mColor;
        @SerializedName("hidden_countdown")
        public boolean mHiddenCountdown;
    }
}
