/*
 * Binds new-member product rows. bindViewHolder casts the holder and model and calls
 * NewerViewHolder.bind. That method fills the title through bindPromotions, a new-member price row
 * with an optional struck-through original price, an optional countdown strip coloured from the
 * model, and a QR code for the model's link. The countdown code may write a '#' prefix back into
 * the model's colour string. Every branch sets or hides its views because rows are reused.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.PtProductNewer;
import com.valsaro.inputx.R;

import java.net.URLDecoder;

/**
 * 新人专享
 */
public final class ProductNewerAdapter extends ItemDelegate {

    ImageLoadQueue imageLoader;

    public ProductNewerAdapter(ImageLoadQueue imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new NewerViewHolder(LayoutInflater.from(context).inflate(R.layout.pt_product_newer_layout, parent,
                false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MineBexBaseModel model) {
        // The casts assume holders made by this delegate and PtProductNewer models. Anything else
        // throws ClassCastException.
        NewerViewHolder newerViewHolder = (NewerViewHolder) holder;
        PtProductNewer product = (PtProductNewer) model;
        newerViewHolder.bind(context, product);
    }

    public final class NewerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout appPriceContainer;
        private TextView priceDesc;
        private TextView appPrice;
        private TextView appOriPrice;
        private TextView title;

        private LinearLayout countdownContainer;
        private TextView countdownTitle;
        private TextView countdownDesc;

        private LinearLayout qrContainer;
        private ImageView qrCode;

        public NewerViewHolder(View view) {
            super(view);

            appPriceContainer = (LinearLayout) view.findViewById(R.id.ll_app_price);

            priceDesc = (TextView) view.findViewById(R.id.tv_price_desc);
            appPrice = (TextView) view.findViewById(R.id.tv_app_price);
            appOriPrice = (TextView) view.findViewById(R.id.tv_app_ori_price);

            title = (TextView) view.findViewById(R.id.tv_title);

            countdownContainer = (LinearLayout) view.findViewById(R.id.container_countdown_timer);
            countdownTitle = (TextView) view.findViewById(R.id.tv_countdown_title);
            countdownDesc = (TextView) view.findViewById(R.id.tv_countdown_desc);

            qrContainer = (LinearLayout) view.findViewById(R.id.ll_qrcode);
            qrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
        }

        public void bind(Context context, PtProductNewer model) {

            // The title is URL-decoded with the platform default charset. If decoding throws, for
            // example on a malformed '%' escape, the raw title is used instead.
            try {
                bindPromotions(context, title, URLDecoder.decode(model.title), model.mTitleIcons, imageLoader);

            } catch (Exception e) {
                bindPromotions(context, title, model.title, model.mTitleIcons, imageLoader);
            }

            // Only a positive new-member price fills and shows the price row. Otherwise the row is
            // hidden.
            if (model.mAppNewMemberPrice > 0) {
                appPriceContainer.setVisibility(View.VISIBLE);
                // When the row is hidden in the else branch, these price texts keep their old
                // values but are not visible.
                appPrice.setText(formatPriceSpan(context, model.mAppNewMemberPrice));
                // Zero means there is no original price, so that text is cleared.
                if (model.originPrice != 0) {
                    appOriPrice.setText(formatPrice(model.originPrice));
                    // setPaintFlags replaces all paint flags, so anti-aliasing is set again
                    // alongside the strike-through.
                    appOriPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    appOriPrice.setText("");
                }
            } else {
                appPriceContainer.setVisibility(View.GONE);
            }

            // A null discountInfo or a set hidden flag hides the whole countdown strip.
            if (model.discountInfo != null && !model.discountInfo.mHiddenCountdown) {
                countdownContainer.setVisibility(View.VISIBLE);
                countdownTitle.setText(model.discountInfo.mTitle);
                countdownDesc.setText(model.discountInfo.mText);

                // An empty colour skips styling, so the strip keeps the backgrounds left from its
                // last bind.
                if (!TextUtils.isEmpty(model.discountInfo.mColor)) {
                    try {
                        // A missing '#' is added and written back into the model, so later binds
                        // of the same item find the prefix already there.
                        if (!model.discountInfo.mColor.startsWith("#")) {
                            model.discountInfo.mColor = "#" + model.discountInfo.mColor;
                        }
                        // Color.parseColor throws IllegalArgumentException on text it cannot read.
                        // The catch logs it, and the title and description text stay as set.
                        int color = Color.parseColor(model.discountInfo.mColor);

                        int corer = dpToPx(context, 4);
                        // Radii come in x/y pairs for top-left, top-right, bottom-right and
                        // bottom-left. The white, bordered title rounds its left corners and the
                        // filled description its right corners, so together they form one pill in
                        // the colour.
                        float[] corers = new float[]{(float) corer, (float) corer, 0, 0, 0, 0, (float) corer, (float) corer};
                        GradientDrawable titleBackground = new GradientDrawable();
                        titleBackground.setStroke(1, color);
                        titleBackground.setColor(0xFFFFFFFF);
                        titleBackground.setCornerRadii(corers);
                        countdownTitle.setTextColor(color);
                        countdownTitle.setBackgroundDrawable(titleBackground);

                        GradientDrawable descBackground = new GradientDrawable();
                        descBackground.setColor(color);
                        descBackground.setCornerRadii(new float[]{0, 0, (float) corer, (float) corer, (float) corer, (float) corer, 0, 0});
                        countdownDesc.setBackgroundDrawable(descBackground);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                countdownContainer.setVisibility(View.GONE);
            }

            try {
                Bitmap bitmap;
                // Links longer than 53 characters get a 110 dp code and shorter ones a 100 dp
                // code. The view and the bitmap use the same size. Failures are logged and clear the code.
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
                e.printStackTrace();
                qrCode.setImageBitmap(null);
            }
        }
    }

}
