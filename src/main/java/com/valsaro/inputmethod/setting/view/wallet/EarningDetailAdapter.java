/*
 * Lists coin earning entries in a RecyclerView, one coin_earning_detail_item row each, showing a
 * title, a creation time and a signed amount. The adapter reads the caller's list directly, so
 * MyWalletActivity appends to or clears that same list and then calls notifyDataSetChanged.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.common.util.time.DateFormatter;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.EarningDetail;
import com.valsaro.inputx.R;

import java.util.List;

public final class EarningDetailAdapter extends RecyclerView.Adapter {
    private List<EarningDetail> details;
    private Context context;

    public EarningDetailAdapter(List<EarningDetail> details, Context context) {
        this.details = details;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        if (details == null) {
            return 0;
        }
        return details.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come only from onCreateViewHolder below, which builds EarningDetailHolder
        // instances, so this cast holds.
        EarningDetailHolder eHolder = (EarningDetailHolder) holder;
        EarningDetail detail = details.get(position);
        eHolder.titleView.setText(detail.getWaterName());
        // The timestamp is scaled from seconds to milliseconds with a long factor before
        // formatting, so large second counts do not overflow int.
        eHolder.subTitleView.setText(DateFormatter.formatTime(detail.getGmtCreate() * 1000L));
        // Only non-negative amounts get an explicit plus sign, because negatives already carry
        // their minus from string conversion. So 5 shows "+5", 0 shows "+0" and -3 shows "-3",
        // each followed by a fixed coin unit suffix.
        String pre = detail.getAmt() >= 0 ? "+" : "";
        eHolder.countView.setText(pre + detail.getAmt() + "金币");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.coin_earning_detail_item, parent, false);
        EarningDetailHolder eHolder = new EarningDetailHolder(view);
        eHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
        eHolder.subTitleView = (TextView) view.findViewById(R.id.tvSubTitle);
        eHolder.countView = (TextView) view.findViewById(R.id.tvCount);
        return eHolder;
    }

    final class EarningDetailHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        TextView countView;

        public EarningDetailHolder(View itemView) {
            super(itemView);
        }
    }
}
