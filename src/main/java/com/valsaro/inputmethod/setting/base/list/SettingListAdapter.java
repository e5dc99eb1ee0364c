/*
 * Adapts a ListItem to BaseAdapter so a ListView can show it. Count and items come from the
 * ListItem, which reads its data source, and ListItem.getView builds each row.
 */
package com.valsaro.inputmethod.setting.base.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valsaro.inputmethod.setting.base.list.item.ListItem;

public final class SettingListAdapter extends BaseAdapter
{
    protected Context context;
    protected ListItem factory;

    public SettingListAdapter(Context mContext, ListItem mAdapterFactory)
    {
        context = mContext;
        factory = mAdapterFactory;
    }

    @Override
    public final int getCount()
    {
        return factory.getCount();
    }

    @Override
    public final Object getItem(int position)
    {
        return factory.getItem(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when rows are inserted or removed above.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // The parent is not passed on; the ListItem gets only the position and the recycled view.
        return factory.getView(position, convertView);
    }
}
