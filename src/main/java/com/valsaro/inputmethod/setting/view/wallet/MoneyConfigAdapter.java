/*
 * Shows money configurations as RecyclerView rows, each with a coin title, a price subtitle and a
 * check mark whose look follows the item's status. Row taps go to the optional OnItemClickListener
 * with the bound position, and the listener decides what a tap means. The adapter redraws only
 * when the caller notifies it after changing the list or statuses.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.MoneyConfigs;
import com.valsaro.inputx.R;

import java.util.List;

public final class MoneyConfigAdapter extends RecyclerView.Adapter {

    private List<MoneyConfigs> configs;
    private Context context;

    /**
     * Set by same-package code; null is allowed and makes row taps do nothing.
     */
    OnItemClickListener listener;

    public MoneyConfigAdapter(List<MoneyConfigs> configs, Context context) {
        this.configs = configs;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        if (configs == null) {
            return 0;
        }
        return configs.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoneyConfigHolder cHolder = (MoneyConfigHolder) holder;
        MoneyConfigs config = configs.get(position);
        cHolder.titleView.setText(config.getBieCoin());
        cHolder.subTitleView.setText(config.getSellPriceStr());


        // Status 1 draws the chosen look: check visible, red background drawable and red text.
        // Status 2 draws the plain look: check gone, black background drawable and gray text. Any
        // other status sets none of these, so the row keeps whatever styling its holder had
        // before.
        if (config.getStatus() == 1) {
            cHolder.checkView.setVisibility(View.VISIBLE);
            cHolder.itemLayout.setBackgroundResource(R.drawable.general_rounded_rectangle_radius_6_white_red_bg);
            cHolder.titleView.setTextColor(context.getResources().getColor(R.color.red_fa163c));
            cHolder.subTitleView.setTextColor(context.getResources().getColor(R.color.red_fa163c));
        } else if (config.getStatus() == 2) {
            cHolder.checkView.setVisibility(View.GONE);
            cHolder.itemLayout.setBackgroundResource(R.drawable.general_rounded_rectangle_radius_6_white_black_bg);
            cHolder.titleView.setTextColor(context.getResources().getColor(R.color.gray_333333));
            cHolder.subTitleView.setTextColor(context.getResources().getColor(R.color.gray_999999));
        }
        // A new listener is set on every bind, capturing that bind's position. The listener field
        // is read at tap time, so a listener assigned after binding still receives taps.
        cHolder.itemLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.convert_coin_item, parent, false);
        MoneyConfigHolder cHolder = new MoneyConfigHolder(view);
        cHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
        cHolder.subTitleView = (TextView) view.findViewById(R.id.tvSubTitle);
        cHolder.itemLayout = view.findViewById(R.id.llItem);
        cHolder.checkView = view.findViewById(R.id.vCheck);

        return cHolder;
    }

    final class MoneyConfigHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        View itemLayout;
        View checkView;

        public MoneyConfigHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
