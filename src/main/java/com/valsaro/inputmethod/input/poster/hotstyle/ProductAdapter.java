/*
 * Binds product rows in a RecyclerView list. createViewHolder inflates the product layout, and
 * bindViewHolder casts the holder and model and passes them to ProductViewHolder.bind. Binding
 * fills three parts of the row in turn: a title whose leading promotion words applyPromotionText
 * draws as rounded, filled badges; an optional countdown strip coloured from the model; and a QR
 * code that QrCodeUtils builds from the model's link. Rows are reused, so each branch sets or
 * hides its own view.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.PtProduct;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public final class ProductAdapter extends ItemDelegate {

    ImageLoadQueue imageLoader;

    public ProductAdapter(ImageLoadQueue imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * 应用促销文案样式，并设置到控件中
     * @param titleView 文案所在的textview
     * @param title 文案字符串
     * @param promotions 促销词列表
     */
    static void applyPromotionText(Context context, TextView titleView, String title, List<PtProduct.PromotionInfo> promotions){

        // Builds one string with every promotion title first and the product title last. It keeps
        // each promotion title's length so the loop below can find where each badge starts and
        // ends. For example, promotions "NEW" and "HOT" with title "Shoes" give "NEWHOTShoes" and
        // lengths [3, 3]. A null or empty list leaves lengths empty, and the title is then set
        // with no spans.
        StringBuffer text = new StringBuffer();
        int textLength = 0;
        int length = 0; //促销词的长度
        ArrayList<Integer> lengths = new ArrayList<>();
        if (promotions != null && !promotions.isEmpty()) {
            //拼接促销词并记录各自的长度
            for (PtProduct.PromotionInfo p : promotions) {
                text.append(p.title);
                length = p.title.length();
                lengths.add(length);
            }
        }
        text.append(title);

        SpannableString titleStyle = new SpannableString(text);
        // textLength is the running start offset, so badge i covers [textLength, textLength +
        // lengths[i]). With the example above the badges cover [0,3) and [3,6), and the title from
        // offset 6 keeps the view's own style.
        for (int i = 0; i < lengths.size(); i++) {
            // A new Style and a new span are made for each badge. Setting one span object a second
            // time would move its range rather than add a second badge.
            RoundRectTextSpan.Style promotionStyle = new RoundRectTextSpan.Style();
            promotionStyle.strokeColor = Color.parseColor("#14E31436");
            promotionStyle.strokeWidth = dpToPx(context, 3);
            promotionStyle.backgroundColor = Color.parseColor("#E31436");
            promotionStyle.hasStroke = true;
            promotionStyle.hasBackground = true;
            promotionStyle.textPadding = new Rect(dpToPx(context, 4), dpToPx(context, 4), dpToPx(context, 4), dpToPx(context, 4));
            promotionStyle.backgroundPadding = new Rect(0, 0, dpToPx(context, 6), 0);
            // Copies the Style values field by field into the span. cornerRadius and textColor
            // keep whatever defaults Style gives, since neither is set above.
            RoundRectTextSpan span = new RoundRectTextSpan();
            span.hasBackground = promotionStyle.hasBackground;
            span.backgroundColor = promotionStyle.backgroundColor;
            span.strokeColor = promotionStyle.strokeColor;
            // The span draws a stroke when its width is above 0.
            span.strokeWidth = promotionStyle.hasStroke ? promotionStyle.strokeWidth : 0f;
            span.cornerRadius = promotionStyle.cornerRadius;
            span.textColor = promotionStyle.textColor;
            if (promotionStyle.backgroundPadding != null) {
                span.padding.set(promotionStyle.backgroundPadding.left, promotionStyle.backgroundPadding.top,
                        promotionStyle.backgroundPadding.right, promotionStyle.backgroundPadding.bottom);
            }
            if (promotionStyle.textPadding != null) {
                span.textPadding.set(promotionStyle.textPadding.left, promotionStyle.textPadding.top,
                        promotionStyle.textPadding.right, promotionStyle.textPadding.bottom);
            }
            // INCLUSIVE_EXCLUSIVE lets text inserted at the badge's start join the badge. The size
            // span below grows on neither side.
            titleStyle.setSpan(span, textLength, textLength + lengths.get(i), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //促销词文案的大小设置
            titleStyle.setSpan(new AbsoluteSizeSpan(dpToPx(context, 12)), textLength, textLength + lengths.get(i), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            textLength += lengths.get(i);
        }

        titleView.setText(titleStyle);

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.pt_product_layout, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MineBexBaseModel model) {
        // Both casts assume this delegate only gets holders it created and PtProduct models.
        // Anything else throws ClassCastException.
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        PtProduct product = (PtProduct) model;
        productViewHolder.bind(context, product);
    }

    public final class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        private LinearLayout countdownContainer;
        private TextView countdownTitle;
        private TextView countdownDesc;

        private ImageView qrCode;

        public ProductViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.tv_title);
            countdownContainer = (LinearLayout) view.findViewById(R.id.container_countdown_timer);
            countdownTitle = (TextView) view.findViewById(R.id.tv_countdown_title);
            countdownDesc = (TextView) view.findViewById(R.id.tv_countdown_desc);
            qrCode = (ImageView) view.findViewById(R.id.iv_qrcode);
        }

        public void bind(Context context, PtProduct model){

            applyPromotionText(context, title, model.title, model.promotionInfo);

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
                        // The catch logs it, and the title and description text set above stay.
                        int color = Color.parseColor(model.discountInfo.mColor);

                        int corer = dpToPx(context, 4);
                        // Radii come in x/y pairs for top-left, top-right, bottom-right and
                        // bottom-left. The title rounds its left corners and the description its
                        // right ones, so together they form one pill: a white title with a 1 px
                        // border and text in the colour, next to a description filled with it.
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

                Bitmap bitmap = null;
                // qrSize is halved and truncated, so 220 gives a 110 dp view and a 110 dp bitmap.
                // A result of 0 leaves the view's layout size untouched and draws a 100 dp bitmap.
                int qrSize = (int) (model.qrSize / 2);
                if(qrSize != 0) {
                    qrCode.getLayoutParams().height = dpToPx(context, qrSize);
                    qrCode.getLayoutParams().width = dpToPx(context, qrSize);
                }
                // createQrCode returns null on a WriterException, which clears the image. Other
                // exceptions are logged by the catch, and the view keeps its current image.
                bitmap = QrCodeUtils.createQrCode(model.qrLink, dpToPx(context, qrSize == 0 ? 100 : qrSize));

                qrCode.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
