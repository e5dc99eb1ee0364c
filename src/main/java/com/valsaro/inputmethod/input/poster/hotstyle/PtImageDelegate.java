/*
 * Binds a poster image row made of the main picture, an optional logo and an optional price badge.
 * Both pictures are added to the shared ImageLoadQueue as required requests rather than loaded
 * here, so a failure of either stops poster generation. Paddings come from model values that are
 * halved before conversion to dp. The badge gets a rounded vertical gradient and a price whose
 * decimals print smaller.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.PtImage;
import com.valsaro.inputx.R;

/**
 * 图片显示的处理
 */
public final class PtImageDelegate extends ItemDelegate {

    public final class PtImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView posterImage;
        private ImageView logoImage;
        private TextView priceText;
        private TextView priceTipText;
        private RelativeLayout priceBackground;

        public PtImageViewHolder(View view) {
            super(view);
            posterImage = (ImageView) view.findViewById(R.id.poster_template_img);
            logoImage = (ImageView) view.findViewById(R.id.poster_logo);
            priceText = (TextView) view.findViewById(R.id.poster_price);
            priceTipText = (TextView) view.findViewById(R.id.poster_price_tip);
            priceBackground = (RelativeLayout) view.findViewById(R.id.post_price_background);
        }

        /**
         * Padding values are halved and then converted from dp, so a left value of 20 gives 10dp.
         */
        public void bind(Context context, PtImage image) {
            posterImage.setPadding(
                    toHalfPx(context, image.left),
                    toHalfPx(context, image.top),
                    toHalfPx(context, image.right),
                    toHalfPx(context, image.bottom)
            );

            if (!TextUtils.isEmpty(image.url)) {
                String sizeSuffix = "!640x640.jpg";

                // 仅对CDN上的大图使用640x640的尺寸后缀
                if (
                        (!image.url.contains("imgcdn.example")
                                && !image.url.contains("piccdn.example"))
                                || image.width <= 640
                                || image.height <= 640
                        ) {
                    // The size suffix is kept only when the URL contains one of the two host
                    // substrings and both width and height exceed 640. An 800 by 600 image
                    // therefore loads without it.
                    sizeSuffix = null;
                }
                // Enqueued as required, so a failed load stops the queue and the poster reports
                // failure.
                imageLoader.enqueueImage(
                        posterImage,
                        image.url,
                        sizeSuffix,
                        true
                );
            }

            PtImage logo = image.mLogo;

            // With no logo the view is hidden with GONE, so it takes no space.
            if (logo == null) {
                logoImage.setVisibility(View.GONE);
            } else {
                logoImage.setVisibility(View.VISIBLE);
                logoImage.setPadding(
                        toHalfPx(context, logo.left),
                        toHalfPx(context, logo.top),
                        toHalfPx(context, logo.right),
                        toHalfPx(context, logo.bottom)
                );


                if (!TextUtils.isEmpty(logo.url)) {

                    String sizeSuffix = "!640x640.jpg";

                    // 仅对CDN上的大图使用640x640的尺寸后缀
                    if ((!logo.url.contains("imgcdn.example")
                            && !logo.url.contains("piccdn.example")
                    ) || logo.width <= 640
                            || logo.height <= 640) {
                        sizeSuffix = null;
                    }

                    // The logo follows the same suffix rule and is also required.
                    imageLoader.enqueueImage(
                            logoImage,
                            logo.url,
                            sizeSuffix,
                            true
                    );
                }
            }
            PtImage.PriceInfo priceInfo = image.priceInfo;
            // With no price info, the whole badge is hidden.
            if (priceInfo == null) {
                priceBackground.setVisibility(View.GONE);
            } else {
                // Color.parseColor throws on a malformed string. The catch prints the exception
                // and skips the remaining steps, and the badge stays visible with whatever it
                // already showed.
                try {
                    priceBackground.setVisibility(View.VISIBLE);
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{Color.parseColor(priceInfo.bgStartColor), Color.parseColor(priceInfo.bgEndColor)});//创建drawable
                    gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    gd.setCornerRadius(dpToPx(context, 90));
                    setPriceText(context, priceText, priceInfo.price, priceInfo.fontColor);
                    // The tip text uses the same font color as the price.
                    priceTipText.setTextColor(Color.parseColor(priceInfo.fontColor));
                    priceBackground.setBackgroundDrawable(gd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The owner passes in this shared queue. bind adds requests to it, and loading runs only after
     * the owner calls loadNext.
     */
    ImageLoadQueue imageLoader;

    public PtImageDelegate(ImageLoadQueue imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the layout's own layout parameters
        // apply.
        return new PtImageViewHolder(
                LayoutInflater.from(this.context)
                        .inflate(R.layout.pt_image_layout, parent, false)
        );
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MineBexBaseModel model) {
        PtImageViewHolder pIholder = (PtImageViewHolder) holder;
        PtImage image = (PtImage) model;
        pIholder.bind(context, image);
    }

    public static void setPriceText(Context context, TextView textView, int count, String color) {
        String countStr = formatYuan(count);
        // The length of the integer yuan part decides where the smaller decimals start. 1250
        // formats to 12.5 with integer part 12, so only the 5 after the point, at index 3, gets
        // 18dp.
        String countIntStr = String.valueOf(count / 100);
        int countIntLength = countIntStr.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(countStr);
        // The whole string first gets 34dp and the given color.
        ssb.setSpan(new AbsoluteSizeSpan(dpToPx(context, 34), false), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //小数部分较小
        if (countIntLength + 1 < countStr.length()) {
            // For whole amounts such as 1200, formatted as 12, this step is skipped and all digits
            // stay at 34dp.
            ssb.setSpan(new AbsoluteSizeSpan(dpToPx(context, 18), false), countIntLength + 1, countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
    }
}
