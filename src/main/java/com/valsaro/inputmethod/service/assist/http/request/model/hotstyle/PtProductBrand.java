package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model.MineBexBaseModel;

import java.util.List;

/** A brand product block on the poster: prices, promotions, the brand and the user's partner row. */
public class PtProductBrand extends MineBexBaseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("qr_link")
    public String qrLink;
    @SerializedName("title_icons")
    public List<IconPromotion> mTitleIcons;
    @SerializedName("price")
    public int price;
    @SerializedName("origin_price")
    public int originPrice;
    @SerializedName("promotion_info")
    public List<PtProduct.PromotionInfo> promotionInfo;
    @SerializedName("brand_info")
    public BrandInfo brandInfo;
    @SerializedName("brand_partner")
    public BrandPartner mBrandPartner;

    /** The brand's name. */
    public static class BrandInfo {
        @SerializedName("name")
        public String name;
    }

    /** Whether the user partners with the brand, with the partner avatar and text. */
    public static class BrandPartner {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("is_user_partner")
        public boolean isUserPartner;
        @SerializedName("user_partner_desc")
        public String userPartnerDesc;
    }
}
