/*
 * Base for row builders used by SettingListAdapter. Count and items pass straight through to the
 * data source, and subclasses build each row in getView from a position and a recycled view, which
 * is null when there is none to reuse.
 */
package com.valsaro.inputmethod.setting.base.list.item;

import android.content.Context;
import android.view.View;

import com.valsaro.inputmethod.setting.base.list.data.ListDataSource;

public abstract class ListItem
{
    protected Context context;
    protected ListDataSource dataSource;

    public ListItem(Context context, ListDataSource dataSource)
    {
        this.context = context;
        this.dataSource = dataSource;
    }

    public final int getCount()
    {
        return dataSource.getCount();
    }

    public final Object getItem(int position)
    {
        return dataSource.getItem(position);
    }

    public abstract View getView(int position, View view);
}
