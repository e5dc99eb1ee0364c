/*
 * Feeds a KeyConfigList into a RecyclerView of menu items. Each holder shows a config's text,
 * superscript and lock badge, and loads its icon asynchronously. Clicks on an item go to the
 * optional OnItemClickListener with the item view and the position captured at bind time. The
 * owner sets data and listener directly and then calls notifyDataSetChanged.
 */
package com.valsaro.inputmethod.input.view.display.logomenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.StateSelectorDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.menu.config.KeyConfig;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;
import com.valsaro.inputx.R;

public final class LogoMenuAdapter extends RecyclerView.Adapter {
    private final Context context;
    private LayoutInflater inflater;

    KeyConfigList data;
    OnItemClickListener listener;

    public LogoMenuAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogoViewHolder(inflater.inflate(R.layout.item_logo_menu, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogoViewHolder vh = (LogoViewHolder) holder;
        // getItemCount returns 0 while data or its items are null, so a bind only happens with
        // data present.
        KeyConfig config = data.getItem(position);
        vh.bind(config);
        // 设置点击事件
        vh.itemView.setOnClickListener(v -> dispatchItemClick(vh, position, v));
    }

    private void dispatchItemClick(LogoViewHolder vh, int position, View v) {
        if (listener != null) {
            listener.onItemClick(vh.itemView, position);
        }
    }


    @Override
    public final int getItemCount() {
        // A null list at either level counts as empty rather than failing.
        if (data == null) {
            return 0;
        }

        if (data.items == null) {
            return 0;
        }

        return data.items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    static final class LogoViewHolder extends RecyclerView.ViewHolder {

        private ImageView superscriptView;
        private ImageView labelView;
        private ImageView imageView;
        private TextView textView;
        private int padding;
        /**
         * Remembers the config of the latest bind, so icon callbacks from an earlier bind are
         * discarded.
         */
        private KeyConfig boundConfig;

        public LogoViewHolder(View itemView) {
            super(itemView);

            Resources resources = itemView.getContext().getResources();
            padding = (int) resources.getDimension(R.dimen.DIP_10);

            superscriptView = (ImageView) itemView.findViewById(R.id.iv_superscript);
            labelView = (ImageView) itemView.findViewById(R.id.iv_label);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }

        public void bind(final KeyConfig config) {
            // The superscript shows for hidden configs and the gold badge for locked ones.
            // Repeatable configs get red text and the others get gray.
            superscriptView.setVisibility(config.hidden ? View.VISIBLE : View.GONE);
            labelView.setVisibility(config.locked ? View.VISIBLE : View.GONE);
            if (config.locked) {
                labelView.setImageResource(R.drawable.gold_icon_32);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
            textView.setText(config.text);
            textView.setTextColor(config.repeatable ? itemView.getResources().getColor(R.color.red_fa163c) : itemView.getResources().getColor(R.color.gray_999999));

            boundConfig = config;
            // Clearing the image first stops a recycled holder from showing the previous item's
            // icon while the new one loads, or when there is no icon.
            imageView.setImageDrawable(null);
            if (config.pressedIcon != null) {
                config.pressedIcon.loadDrawable(String.valueOf(config.keyCode), config.sticky, (name, sticky, drawable) -> onDrawableLoaded(config, name, sticky, drawable));
            }
        }

        private void onDrawableLoaded(KeyConfig config, String name, boolean sticky, TintableDrawable drawable) {
            // A failed load leaves the image view cleared by bind, and a load for a config no
            // longer bound to this holder is dropped.
            if (drawable == null || config != boundConfig) {
                return;
            }

            // Stateful drawables are set to the state set for 0 before a layer is chosen.
            if (drawable.isStateful()) {
                drawable.setState(DrawableStates.getStateSet(0));
            }

            final TintableDrawable result;
            if (drawable instanceof StateSelectorDrawable) {
                // A state selector is narrowed to a single state drawable: index 3 for repeatable
                // configs and 0 otherwise.
                result = ((StateSelectorDrawable) drawable).getStateDrawable(config.repeatable ? 3 : 0);
            } else {
                result = drawable;
            }

            imageView.setImageDrawable(result);
        }

        public static final Rect tempRect = new Rect();

    }
}
