/*
 * Base for the per-type row handlers used by the multi-type adapter: subclasses create a view
 * holder and bind a model, and the adapter sets context when the delegate is registered. Static
 * helpers convert dp to pixels and format cent amounts as yuan strings with trailing zeros
 * dropped. bindPromotions fills a TextView with text prefixed by icon images that load through an
 * ImageLoadQueue.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.IconPromotion;

import java.util.List;
import java.util.Locale;

/**
 * 分类型向Adpater添加view holder的基类
 */
public abstract class ItemDelegate<R extends RecyclerView.ViewHolder, T extends MineBexBaseModel> {

    protected Context context;

    protected static CharSequence formatPrice(int price) {
        return "¥" + formatYuan(price);
    }

    protected static int dpToPx(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    /*
     * 格式化金额span，金额数字使用指定字号
     */
    protected static CharSequence formatPriceSpan(Context ctx, int price) {
        String priceStr = formatYuan(price);
        int priceLen = priceStr.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                "¥" + priceStr);
        // The size span covers only the digits after the ¥ sign, from index 1 to 1 + length.
        ssb.setSpan(new AbsoluteSizeSpan(dpToPx(ctx, 30)), 1, 1 + priceLen,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    protected static int toHalfPx(Context context, int bcThumb) {
        // Halves the value before treating it as dp: 40 becomes 20dp, which is 60px at density 3.
        return dpToPx(context, (float) bcThumb / (float) 2);
    }

    /********************************
     * Price formats
     ****************************************/

    /*
     * 格式化金额，但小数点后是“0”的时候去掉
     */
    protected static String formatYuan(int price) {
        String priceStr = centsToYuan(price);
        // Trims only when a decimal point exists. centsToYuan never yields .00, so 1250 gives
        // 12.50 and then 12.5, and the loop stops before reaching the point.
        if (priceStr.indexOf(".") >= 0) {
            int endIndex = priceStr.length() - 1;
            while (priceStr.charAt(endIndex) == '0') {
                endIndex--;
            }
            priceStr = priceStr.substring(0, endIndex + 1);
        }
        return priceStr;
    }

    private static String centsToYuan(int cents) {
        // Whole yuan print with no decimals, so 1200 becomes 12.
        if (cents % 100 == 0) {
            return String.valueOf(cents / 100);
        } else {
            // Always two decimals, formatted with a period as the decimal separator.
            return String.format(Locale.US, "%.2f", cents / 100.);
        }
    }

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    protected final void bindPromotions(final Context context, final TextView textView, final String text, List<IconPromotion> promotions, ImageLoadQueue imageLoader) {

        if (promotions == null || promotions.isEmpty()) {
            textView.setText(text);
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < promotions.size(); i++) {
            // Adds one five-character placeholder per promotion, four letters plus a space, for an
            // image span to cover.
            sb.append("oval ");
        }

        sb.append(text);
        final SpannableString spannable = new SpannableString(sb);
        int index = 0;
        for (int i = 0; i < promotions.size(); i++) {
            final IconPromotion promotion = promotions.get(i);
            final int width = promotion.mIconWidth;
            final int height = promotion.mIconHeight;
            final int position = index;
            index += 1;
            imageLoader.enqueueCallback(
                    promotion.mIcon,
                    new ImageLoadQueue.LoadCallback(){

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            Drawable drawable = new BitmapDrawable(null, bitmap);

                            drawable.setBounds(0, 0, ItemDelegate.toHalfPx(context, width),
                                ItemDelegate.toHalfPx(context, height));
                            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                            // The span covers the four letters of its placeholder and leaves the
                            // space, so the second icon takes indices 5 to 9. Each load sets the
                            // text again so that spans added later appear.
                            spannable.setSpan(imageSpan, position * 5, position * 5 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            textView.setText(spannable);
                        }

                        @Override
                        public void onFailed() {
                            // On failure, shows the plain text without the placeholders.
                            textView.setText(text);
                        }
                    }
            );
        }
    }

    public abstract void bindViewHolder(R holder, T model);

}
