/*
 * Serves a list of EmojiPanel pages to a ViewPager, using each panel's single view as both the
 * page and its key. Pages are only ever added, through addPage, and never removed.
 */
package com.valsaro.inputmethod.input.view.display.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.inputmethod.input.view.display.panel.EmojiPanel;

import java.util.ArrayList;
import java.util.List;

public final class EmojiPagerAdapter extends PagerAdapter {

    public List<EmojiPanel> pages;

    public final void addPage(EmojiPanel page) {
        if (pages == null) pages = new ArrayList<>();
        pages.add(page);
    }

    @Override public final int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE marks every page as gone, so each notifyDataSetChanged destroys and re-creates
     * all pages and pages added later appear.
     */
    @Override public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override public final Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it is detached from its old parent before being
        // added to this container.
        ViewGroup parent = (ViewGroup) (pages.get(position).view.getParent());
        if (parent != null) parent.removeView(pages.get(position).view);
        container.addView(pages.get(position).view);
        return pages.get(position).view;
    }

    @Override public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position).view);
    }
}
