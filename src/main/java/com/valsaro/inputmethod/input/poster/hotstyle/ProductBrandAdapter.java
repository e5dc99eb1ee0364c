/*
 * Binds brand product rows. bindViewHolder casts the holder and model and calls
 * BrandViewHolder.bind. That method fills the title through bindPromotions, the price, either a
 * struck-through original price or the first promotion title, an optional brand partner row, and a
 * QR code for the model's link. Rows are reused, so every branch sets or hides its views.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.PtProductBrand;
import com.valsaro.inputx.R;
import com.makeramen.RoundedImageView;

import java.net.URLDecoder;

/**
 * 品牌
 */
public final class ProductBrandAdapter extends ItemDelegate {

    ImageLoadQueue imageLoader;

    public ProductBrandAdapter(ImageLoadQueue imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new BrandViewHolder(LayoutInflater.from(context).inflate(R.layout.pt_product_brand_layout, parent,
                false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MineBexBaseModel model) {
        // The casts assume holders made by this delegate and PtProductBrand models. Anything else
        // throws ClassCastException.
        BrandViewHolder brandViewHolder = (BrandViewHolder) holder;
        PtProductBrand product = (PtProductBrand) model;
        brandViewHolder.bind(context, product);
    }

    public final class BrandViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout priceContainer;
        private TextView price;
        private TextView originPrice;
        private TextView promotion;
        private TextView title;

        private LinearLayout partnerContainer;
        private RoundedImageView brandAvatar;
        private TextView brandName;
        private TextView brandPartner;

        private LinearLayout qrContainer;
        private ImageView qrCode;

        public BrandViewHolder(View view) {
            super(view);

            priceContainer = (LinearLayout) view.findViewById(R.id.ll_price);
            price = (TextView) view.findViewById(R.id.tv_price);
            originPrice = (TextView) view.findViewById(R.id.tv_ori_price);
            promotion = (TextView) view.findViewById(R.id.tv_promotion);

            title = (TextView) view.findViewById(R.id.tv_title);

            partnerContainer = (LinearLayout) view.findViewById(R.id.ll_brand_partner);
            brandAvatar = (RoundedImageView) view.findViewById(R.id.iv_brand_partner_avatar);
            brandName = (TextView) view.findViewById(R.id.tv_brand_name);
            brandPartner = (TextView) view.findViewById(R.id.tv_brand_partner);

            qrContainer = (LinearLayout) view.findViewById(R.id.ll_qrcode);
            qrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
        }

        public void bind(Context context, PtProductBrand model) {

            // The title is URL-decoded with the platform default charset. If decoding throws, for
            // example on a '%' not followed by two hex digits, the raw title is used instead.
            try {
                bindPromotions(context, title, URLDecoder.decode(model.title), model.mTitleIcons, imageLoader);
            } catch (Exception e) {
                bindPromotions(context, title, model.title, model.mTitleIcons, imageLoader);
            }

            price.setText(formatPriceSpan(context, model.price));
            //原价
            if (model.originPrice != 0) {
                originPrice.setText(formatPrice(model.originPrice));
                originPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                originPrice.setText("");
            }

            // The first promotion title takes the original price's place, so at most one of the
            // two is visible. Any further promotions are not shown.
            if (model.promotionInfo != null && !model.promotionInfo.isEmpty()) {
                promotion.setText(model.promotionInfo.get(0).title);
                promotion.setVisibility(View.VISIBLE);
                originPrice.setVisibility(View.GONE);
            } else {
                promotion.setVisibility(View.GONE);
                originPrice.setVisibility(View.VISIBLE);
            }

            PtProductBrand.BrandPartner brandPartnerInfo = model.mBrandPartner;
            PtProductBrand.BrandInfo brandInfo = model.brandInfo;
            // The partner row appears only when both partner and brand info are present and
            // isUserPartner is true. Otherwise the whole row is hidden.
            if (brandPartnerInfo != null && brandInfo != null && brandPartnerInfo.isUserPartner) {
                partnerContainer.setVisibility(View.VISIBLE);
                imageLoader.enqueueImage(brandAvatar, brandPartnerInfo.avatar, "!160x160.jpg", false);
                brandName.setText(brandInfo.name);
                if (!TextUtils.isEmpty(brandPartnerInfo.userPartnerDesc)) {
                    brandPartner.setText(brandPartnerInfo.userPartnerDesc);

                    // Caps the brand name at the screen width minus 170 dp minus the description's
                    // width, measured at the brand name's text size. Example: a 1080 px screen,
                    // 170 dp at 510 px and a 200 px description give 1080 - 510 - 200 = 370 px.
                    Paint paint = new Paint();
                    paint.setTextSize(brandName.getTextSize());
                    int len = (int) paint.measureText(brandPartnerInfo.userPartnerDesc);

                    int maxWidth = DisplayUtils.getDisplayMetrics(ProductBrandAdapter.this.context).widthPixels
                            - dpToPx(context, 170) - len;
                    brandName.setMaxWidth(maxWidth);
                } else {
                    brandPartner.setText("");
                    // Lifting the cap matters for reused rows, which would otherwise keep the
                    // limit from an earlier item.
                    brandName.setMaxWidth(Integer.MAX_VALUE);
                }

            } else {
                partnerContainer.setVisibility(View.GONE);
            }

            try {
                Bitmap bitmap;
                // Links longer than 53 characters get a 110 dp code and shorter ones a 100 dp
                // code. The view's size and the bitmap's pixel size are set from the same value,
                // so the bitmap fills the view one to one. Any failure, including a null link, is
                // logged and clears the code.
                if (model.qrLink.length() > 53) {
                    qrCode.getLayoutParams().height = dpToPx(context, 110);
                    qrCode.getLayoutParams().width = dpToPx(context, 110);
                    bitmap = QrCodeUtils.createQrCode(model.qrLink, dpToPx(context, 110));
                } else {
                    qrCode.getLayoutParams().height = dpToPx(context, 100);
                    qrCode.getLayoutParams().width = dpToPx(context, 100);
                    bitmap = QrCodeUtils.createQrCode(model.qrLink, dpToPx(context, 100));
                }

                qrCode.setImageBitmap(bitmap);
            } catch (Exception e) {
                qrCode.setImageDrawable(null);
                e.printStackTrace();
            }

        }
    }

}
