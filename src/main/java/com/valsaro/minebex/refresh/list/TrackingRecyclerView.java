/*
 * A RecyclerView that, when given a BaseRecyclerAdapter, installs a bind listener that prepares
 * every bound item view. Other adapters are set without changes.
 */
package com.valsaro.minebex.refresh.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valsaro.inputx.R;
import com.valsaro.minebex.autodata.AccessibilityDelegateHolder;
import com.valsaro.minebex.autodata.ViewBindHelper;
import com.valsaro.minebex.recyclerview.BaseRecyclerAdapter;
import com.valsaro.minebex.recyclerview.BindListener;

public final class TrackingRecyclerView extends RecyclerView {

    public TrackingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 绑定每个 item 时设置无障碍代理并关联其数据
    @Override
    public void setAdapter(Adapter adapter) {
        // The listener replaces any bindListener the adapter already had.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).bindListener = new BindListener() {
                @Override
                public void onBind(ViewHolder holder, int position) {
                    // A failure is caught for each item, so one bad bind does not stop the rest.
                    try {
                        holder.itemView.setAccessibilityDelegate(AccessibilityDelegateHolder.getDelegate());
                        ViewBindHelper.bindItemClick(holder.itemView, ((BaseRecyclerAdapter) adapter).getItem(position));
                        // Lets code holding only an item view find the list it belongs to.
                        holder.itemView.setTag(R.id.adapter, TrackingRecyclerView.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        super.setAdapter(adapter);
    }
}
