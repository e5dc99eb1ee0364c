/*
 * Feeds ExpressionPanel pages to a ViewPager in the order addPage received them. Each panel keeps
 * one view, which instantiateItem attaches, destroyItem detaches, and isViewFromObject matches as
 * the page key.
 */
package com.valsaro.inputmethod.input.view.display.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.inputmethod.input.view.display.panel.ExpressionPanel;

import java.util.ArrayList;
import java.util.List;

public final class ExpressionPagerAdapter extends PagerAdapter {

    public List<ExpressionPanel> pages;

    public final void addPage(ExpressionPanel page) {
        if (pages == null) pages = new ArrayList<>();
        pages.add(page);
    }

    @Override public final int getCount() {
        // Zero until the first addPage creates the list; instantiateItem relies on the list being
        // non-null whenever this is positive.
        return pages == null ? 0 : pages.size();
    }

    @Override public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override public final Object instantiateItem(ViewGroup container, int position) {
        // Removing the view from its old parent first avoids the exception addView throws for a
        // view that already has one.
        ViewGroup parent = (ViewGroup) (pages.get(position).view.getParent());
        if (parent != null) parent.removeView(pages.get(position).view);
        container.addView(pages.get(position).view);
        return pages.get(position).view;
    }

    @Override public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position).view);
    }
}
