/*
 * A ListView with no cache colour hint, no dividers and no fading edges. notifyDataChanged unwraps
 * the HeaderViewListAdapter that ListView uses once header or footer views exist, so it can reach
 * the BaseAdapter to notify.
 */
package com.valsaro.inputmethod.setting.base.list;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class SettingListView extends ListView
{
    public SettingListView(Context context)
    {
        super(context);
        // A zero hint turns off the cached-colour drawing, so the background shows through while
        // scrolling.
        setCacheColorHint(0);
        setDividerHeight(0);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    public final void notifyDataChanged()
    {
        ListAdapter adapter = getAdapter();
        if ((adapter instanceof BaseAdapter))
        {
            ((BaseAdapter) adapter).notifyDataSetChanged();
            return;
        }
        if ((adapter instanceof HeaderViewListAdapter))
        {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            // The wrapped adapter must be a BaseAdapter or this cast throws.
            BaseAdapter baseAdapter = (BaseAdapter) headerAdapter.getWrappedAdapter();
            baseAdapter.notifyDataSetChanged();
        }
    }
}
