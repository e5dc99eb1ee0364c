package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.inputmethod.input.view.display.emoticon.listener.EmoticonPanelController;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The kaomoji pages of the expression panel: one scrollable grid of text cells per emoticon
 * group. A tap sends the emoticon, a long press hands the entry on (to delete it).
 */
public final class EmoticonPagerAdapter extends PagerAdapter {
    private final Context context;
    private List<SymbolConfig> groups = new ArrayList<>();
    public EmoticonPanelController listener;

    public EmoticonPagerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SymbolConfig> symbols, int selectedIndex) {
        groups = symbols == null ? new ArrayList<SymbolConfig>() : symbols;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmoticonTipScrollView page = new EmoticonTipScrollView(context);
        EmoticonGridView grid = new EmoticonGridView(context);
        grid.setGrids(createCells(context, groups.get(position), listener));
        page.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** One text cell per entry of the group, bound to the listener. */
    static List<EmoticonCell> createCells(Context context, final SymbolConfig group,
                                          final EmoticonPanelController listener) {
        List<EmoticonCell> cells = new ArrayList<>();
        List<SymbolConfig.SymbolEntry> entries = group.getEntries();
        if (entries == null) {
            return cells;
        }
        for (final SymbolConfig.SymbolEntry entry : entries) {
            EmoticonTextCell cell = new EmoticonTextCell(context);
            cell.setText(entry.data);
            cell.tag = entry;
            cell.clickListener = new EmoticonCell.ClickListener() {
                @Override
                public void onClick(EmoticonCell c) {
                    if (listener != null) {
                        listener.bindEmoticon(group, entry);
                    }
                }
            };
            cell.longPressListener = new EmoticonCell.LongPressListener() {
                @Override
                public boolean onLongPress(EmoticonCell c) {
                    if (listener == null) {
                        return false;
                    }
                    listener.setOnEmoticonListener(entry);
                    return true;
                }
            };
            cells.add(cell);
        }
        return cells;
    }
}
