/*
 * Supplies one page per phrase group to the menu's ViewPager. Each page is a UserPhraseListView
 * built on demand, and its root view is the page object. The list view is stored as the root's
 * tag, and the root is kept in a sparse array keyed by position. That lets onFinish push
 * late-arriving group data into a page that is still alive. The menu view assigns groups directly
 * and then calls notifyDataSetChanged.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class UserPhrasePagerAdapter extends PagerAdapter implements FinishCallback {
    UserPhraseGroupList groups;
    private UserPhraseCallback listener;
    private Context context;
    /**
     * Live page roots keyed by position. Entries are added in instantiateItem and removed in
     * destroyItem.
     */
    private SparseArray<View> views;
    private UserSettings settings;
    private DialogHost host;

    public UserPhrasePagerAdapter(final Context context, final UserPhraseCallback listener, final UserSettings keyboard,
                                  final DialogHost helper) {
        this.context = context;
        views = new SparseArray<View>();
        this.listener = listener;
        this.settings = keyboard;
        this.host = helper;
    }

    @Override
    public final void destroyItem(final View container, final int position, final Object object) {
        final View v = (View) object;
        // Dropping the entry keeps onFinish from updating a page that the pager has discarded.
        views.remove(position);
        ((ViewPager) container).removeView(v);
    }

    @Override
    public final void finishUpdate(final View container) {
    }

    @Override
    public final int getCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public final Object instantiateItem(final View container, final int wPosition) {
        // The list view gets its position so it can identify its page, and its group data is set
        // immediately when the list has a group at that index.
        final UserPhraseListView mGrid = new UserPhraseListView(context, listener, wPosition, settings, host);
        final View v = mGrid.createView();
        v.setTag(mGrid);
        views.put(wPosition, v);
        final UserPhraseGroup data = groups.getGroup(wPosition);
        if (data != null) {
            mGrid.setGroupData(data);
        }
        ((ViewPager) container).addView(v);
        return v;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the root view itself, so identity is enough to match a page.
        return view == object;
    }

    @Override
    public final void onFinish(boolean loadSuccess, Object data, Object object) {
        final UserPhraseGroup gData = (UserPhraseGroup) data;
        final int tag = (Integer) object;
        if (views != null) {
            final View view = views.get(tag);
            if (view != null)
                ((UserPhraseListView) view.getTag()).setGroupData(gData);
        }
    }

    @Override
    public final void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across restores.
        return null;
    }

    @Override
    public final void startUpdate(final View container) {
    }
}
