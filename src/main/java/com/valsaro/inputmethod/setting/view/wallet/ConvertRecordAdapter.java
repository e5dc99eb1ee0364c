/*
 * Binds a list of conversion records into RecyclerView rows. onCreateViewHolder inflates
 * convert_record_item and caches its five text views in a holder, and onBindViewHolder fills them
 * from the record at the row's position. The list is held by reference, so the caller changes it
 * in place and then notifies the adapter itself.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.common.util.time.DateFormatter;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecord;
import com.valsaro.inputx.R;

import java.util.List;

public final class ConvertRecordAdapter extends RecyclerView.Adapter {

    private List<ConvertRecord> records;
    private Context context;

    public ConvertRecordAdapter(List<ConvertRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data exists.
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder below creates only ConvertRecordHolder
        // instances.
        ConvertRecordHolder cHolder = (ConvertRecordHolder) holder;
        ConvertRecord record = records.get(position);
        cHolder.titleView.setText(record.getWithDrawDescPrefix());
        cHolder.suffixView.setText(record.getWithDrawDescSuffix());
        // The business id is shown after a fixed label prefix.
        cHolder.bizIdView.setText("流水号：" + record.getBizId());
        // gmtCreate is treated as seconds. Multiplying by 1000L does the arithmetic in long, so
        // 1,500,000,000 becomes 1,500,000,000,000 milliseconds without int overflow.
        cHolder.timeView.setText(DateFormatter.formatTime(record.getGmtCreate() * 1000L));
        cHolder.statusView.setText(record.getWithDrawStatusDesc());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.convert_record_item, parent, false);
        ConvertRecordHolder eHolder = new ConvertRecordHolder(view);
        eHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
        eHolder.bizIdView = (TextView) view.findViewById(R.id.tvSubTitle);
        eHolder.statusView = (TextView) view.findViewById(R.id.tvStatus);
        eHolder.timeView = (TextView) view.findViewById(R.id.tvTime);
        eHolder.suffixView = (TextView) view.findViewById(R.id.tvTitleSuffix);
        return eHolder;
    }

    final class ConvertRecordHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bizIdView;
        TextView suffixView;
        TextView statusView;
        TextView timeView;

        public ConvertRecordHolder(View itemView) {
            super(itemView);
        }
    }
}
