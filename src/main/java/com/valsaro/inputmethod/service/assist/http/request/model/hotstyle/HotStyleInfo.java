package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A hot-style poster from the server: its background image and the view templates drawn on it. */
public class HotStyleInfo {

    @SerializedName("bg_img_url")
    public String bgImgUrl;

    @SerializedName("view_templates")
    public List<PosterViewTemplate> viewTemplates;

    /** One poster block; only the field named by its view type is set. */
    public static final class PosterViewTemplate extends TypeModel {
        @SerializedName("view_type")
        public String viewType;

        @SerializedName("image")
        public PtImage image;

        @SerializedName("product_info")
        public PtProduct productInfo;

        @SerializedName("newer_product_info")
        public PtProductNewer productNewerInfo;

        @SerializedName("brand_product_info")
        public PtProductBrand productBrandInfo;

        /** The adapter dispatches on type, which is the template's view type. */
        public void setType() {
            type = viewType;
        }
    }
}
