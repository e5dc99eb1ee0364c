/*
 * Callback that BaseRecyclerAdapter calls before its own data binding, with the header-adjusted
 * data position.
 */
package com.valsaro.minebex.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface BindListener {
    void onBind(RecyclerView.ViewHolder holder, int pos);
}
