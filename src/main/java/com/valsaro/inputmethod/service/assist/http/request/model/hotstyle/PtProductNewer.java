package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model.MineBexBaseModel;

import java.util.List;

/** A new-member product block on the poster: title icons, member and original price, discount, QR code. */
public class PtProductNewer extends MineBexBaseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("qr_link")
    public String qrLink;
    @SerializedName("title_icons")
    public List<IconPromotion> mTitleIcons;
    @SerializedName("app_new_member_price")
    public int mAppNewMemberPrice;
    @SerializedName("origin_price")
    public int originPrice;
    @SerializedName("discount_info")
    public PtProduct.DiscountInfo discountInfo;
}
