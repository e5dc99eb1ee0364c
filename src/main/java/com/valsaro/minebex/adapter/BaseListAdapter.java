/*
 * Provides list data for analytics: it reports comma-joined item ids, recommendation ids and
 * grouped paged ids for a range of positions. Only items implementing IdAnalyse add anything.
 * getCount treats a null item list as empty. Every id method first validates its positions against
 * that count and returns null on a bad range, when nothing was collected, or on any exception.
 * getView always returns null, so this class supplies data rather than rows.
 */
package com.valsaro.minebex.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.superclass.AnalyseAdapter;
import com.valsaro.minebex.model.PageToStringHelpClass;
import com.valsaro.minebex.recyclerview.BindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BaseListAdapter<T> extends AnalyseAdapter {

    public BindListener recycler;

    protected List<T> items;

    @Override
    public final int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public final String getAnalyseIds(int position) {
        int size = getCount();
        // Unlike the range variants, this collects from position 0 up to and including position.
        // With items whose ids are "a", null and "c" and a position of 2, the result is "a,c". A
        // null id is skipped without leaving an empty slot.
        if (items == null || position < 0 || position >= size)
            return null;

        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i <= position; i++) {
                Object o = items.get(i);
                if (o instanceof IdAnalyse) {
                    String ids = ((IdAnalyse) o).analyseId();
                    if (ids != null) {
                        builder.append(ids);
                        builder.append(",");
                    }
                }
            }
            int length = builder.length();
            if (length > 0) {
                // Every append adds a trailing comma, and this drops the final one.
                return builder.substring(0, length - 1);
            }
        } catch (Exception e) {
            //ignore
        }

        return null;
    }

    @Override
    public final String getAnalyseIds(int startPosition, int endPosition) {
        int size = getCount();
        // Both ends must lie in [0, size). If startPosition is greater than endPosition, the loop
        // never runs and the method returns null.
        if (size <= 0 || startPosition < 0 || startPosition >= size || endPosition < 0 || endPosition >= size)
            return null;

        StringBuilder builder = new StringBuilder();
        try {
            for (int i = startPosition; i <= endPosition; i++) {
                Object o = getItem(i);
                if (o instanceof IdAnalyse) {
                    String ids = ((IdAnalyse) o).analyseId();
                    if (ids != null) {
                        builder.append(ids);
                        builder.append(",");
                    }
                }
            }
            int length = builder.length();
            if (length > 0) {
                return builder.substring(0, length - 1);
            }
        } catch (Exception e) {
            //ignore
        }

        return null;
    }

    @Override
    public final String getAnalyseRecomIds(int startPosition, int endPosition) {
        int size = getCount();
        if (size <= 0 || startPosition < 0 || startPosition >= size || endPosition < 0 || endPosition >= size)
            return null;

        StringBuilder builder = new StringBuilder();
        try {
            for (int i = startPosition; i <= endPosition; i++) {
                Object o = getItem(i);
                if (o instanceof IdAnalyse) {
                    String ids = ((IdAnalyse) o).analyseRecomId();
                    if (ids != null) {
                        builder.append(ids);
                        builder.append(",");
                    }
                }
            }
            int length = builder.length();
            if (length > 0) {
                return builder.substring(0, length - 1);
            }
        } catch (Exception e) {
            //ignore
        }

        return null;
    }

    @Override
    public final T getItem(int position) {
        // An out-of-range position or a null list is caught here, so callers get null instead of
        // an exception.
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public final Object getAnalysePagedIds(int startPosition, int endPosition, Map<Object, Object> extParams) {
        int size = getCount();
        if (size <= 0 || startPosition < 0 || startPosition >= size || endPosition < 0 || endPosition >= size)
            return null;

        try {
            HashMap<Object, IdAnalyse.PagedToStringList> pagedMap = new HashMap<>();
            for (int i = startPosition; i <= endPosition; i++) {
                Object o = getItem(i);
                if (o instanceof IdAnalyse) {
                    ((IdAnalyse) o).fillPagedMap(extParams, pagedMap);
                }
            }

            if (!pagedMap.isEmpty()) {
                List<PageToStringHelpClass> result = new ArrayList<>();
                for (Map.Entry<Object, IdAnalyse.PagedToStringList> entry : pagedMap.entrySet()) {
                    PageToStringHelpClass element = new PageToStringHelpClass();
                    element.ids = entry.getValue().toString();
                    // 空字符串的时候返回null
                    element.track_data = ((entry.getKey() instanceof String) && TextUtils.isEmpty((String) entry.getKey())) ? null : entry.getKey();
                    result.add(element);
                }
                return result;
            }
        } catch (Exception e) {
            //ignore
        }

        return null;
    }
}
