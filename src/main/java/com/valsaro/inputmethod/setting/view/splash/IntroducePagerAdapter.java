/*
 * Supplies a fixed list of pre-built page views to a ViewPager. Each page's view is added to the
 * container when it is instantiated and removed when it is destroyed, and the view itself serves
 * as the page key.
 */
package com.valsaro.inputmethod.setting.view.splash;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class IntroducePagerAdapter extends PagerAdapter {

    private List<View> views;

    public IntroducePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return "标题" + position;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        // Returning the view itself is what lets isViewFromObject match the page by reference.
        return views.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
