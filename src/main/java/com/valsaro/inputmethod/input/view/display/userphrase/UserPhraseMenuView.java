/*
 * Shows the user's phrase groups as swipeable pages with a matching tab strip, and launches the
 * activities that add or edit phrases and groups. The constructor inflates the layout, wires the
 * pager, tabs and buttons, and asks the theme source to load the groups with this view as the
 * callback. onFinish then stores the group list, hands it to the tab view and the pager adapter,
 * and selects the page whose group matches the saved selection. After that, tab taps and page
 * swipes keep each other in step, and each records the chosen group's innerIndex in the candidate
 * state. Most handlers read groups, so they rely on onFinish having run first.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.emoticon.listener.TabChangeListener;
import com.valsaro.inputmethod.input.view.display.popup.PopupTag;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.aidl.EmojiSource;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.phrase.UserPhraseEntry;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroup;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class UserPhraseMenuView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TabChangeListener, UserPhraseCallback, SingleCallback {
    /**
     * Group list delivered by onFinish. It is null until then, and the popup reads it directly
     * when it is dismissed.
     */
    UserPhraseGroupList groups;
    FeatureHost session;
    private Context context;
    private DialogHost panelHost;
    private ImeContext inputInfo;
    private InputModeState settings;
    private UiHost launcher;
    private AssistClient assistService;
    private ViewPager viewPager;
    private UserPhrasePagerAdapter pagerAdapter;
    private UserPhraseMenuTabView tabView;
    private ImageButton addButton;
    private ImageButton settingButton;
    private UserPhraseMarker fullscreenListener;
    private EmojiSource menuHelper;

    public UserPhraseMenuView(final Context context, ImeContext inputInfo, final DialogHost panelHost,
                              ScreenInfo mInfo, InputModeState mode, FeatureHost session, AssistClient client,
                              UiHost launcher, ViewGroup container) {
        super(context);
        this.settings = mode;
        this.context = context;
        // The theme object loads the groups here and also receives edited entries in
        // onPhraseEdited.
        this.menuHelper = session.getTheme();
        this.session = session;
        this.panelHost = panelHost;
        this.inputInfo = inputInfo;
        this.launcher = launcher;
        this.assistService = client;
        // The root width comes from the bar height, while the inflated content below is sized to
        // the full display width.
        final FrameLayout.LayoutParams rootParam =
                new FrameLayout.LayoutParams(mInfo.getBarHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(rootParam);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.user_phrase_menu, null);
        viewPager = (ViewPager) view.findViewById(R.id.user_phrase_menu_view_pager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new UserPhrasePagerAdapter(context, this, session.getKeyboard(), this.panelHost);
        viewPager.setAdapter(pagerAdapter);

        tabView = (UserPhraseMenuTabView) view.findViewById(R.id.user_phrase_menu_bottom_tab);
        tabView.setOnTabChangeListener(this);

        addButton = (ImageButton) view.findViewById(R.id.user_phrase_menu_add_btn);
        addButton.setOnClickListener(this);

        // The setting button is looked up in the supplied container rather than in the inflated
        // layout, so the container must already hold that id.
        settingButton = (ImageButton) container.findViewById(R.id.userphrase_btn_setting);
        settingButton.setVisibility(VISIBLE);
        settingButton.setOnClickListener(this);

        final DisplayMetrics dm = DisplayUtils.getDisplayMetrics(context);
        final int totalWidth = dm.widthPixels;
        mInfo.getScreenHeight();
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(totalWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(contentParams);
        addView(view);
        // The overlay copies the content's size and margins so that it covers exactly the same
        // area.
        if (session.getKeyboard().nightMode) {
            // Semi-transparent dark layer over the content area
            ImageView paramsPad = new ImageView(context);
            paramsPad.setBackgroundColor(0x881F1F1F);
            FrameLayout.LayoutParams paramsPadding = new FrameLayout.LayoutParams(contentParams.width, contentParams.height);
            paramsPadding.leftMargin = contentParams.leftMargin;
            paramsPadding.rightMargin = contentParams.rightMargin;
            paramsPadding.topMargin = 0;
            paramsPadding.bottomMargin = 0;
            paramsPad.setLayoutParams(paramsPadding);
            addView(paramsPad);
        }
        // Passes this view as the SingleCallback; its onFinish casts the delivered data to a
        // UserPhraseGroupList.
        menuHelper.loadEmojis(this);
    }

    /**
     * Maps a page or tab position to the group's stored innerIndex. It returns 0 when no list is
     * loaded, the list is empty or the position is at or past the end. For example, with
     * innerIndex values 3, 7 and 9, position 1 gives 7 and position 3 gives 0.
     */
    private int getGroupId(final int wgroupIndex) {
        if (groups == null)
            return 0;
        final int size = groups.size();
        if ((0 == size) || (wgroupIndex >= size))
            return 0;
        return groups.getGroup(wgroupIndex).innerIndex;
    }

    /**
     * Proposes a name for a new group: the base string plus one more than the largest number found
     * after that base in the first position group names. With names base+"2", base+"5" and
     * "Other", the maximum is 5 and the result is base+"6". A suffix that does not parse counts as
     * 0.
     */
    private String newGroupName(final int position) {
        String result;
        final String tmp = getResources().getString(R.string.user_phrase_group_name);
        int curr = 0;
        if (position > 0) {
            for (int i = 0; i < position; i++) {
                String s = groups.getGroup(i).dataContent;
                if (s != null && s.startsWith(tmp)) {
                    int t = 0;
                    try {
                        t = Integer.valueOf(s.substring(tmp.length()));
                    } catch (NumberFormatException e) {
                    }
                    if (t > curr) {
                        curr = t;
                    }
                }
            }
        }
        // Once the highest number reaches 99999999, a fixed title string is used instead, which
        // also keeps curr + 1 far from int overflow.
        if (curr >= 99999999) {
            result = context.getResources().getString(R.string.user_phrase_add_group_title);
        } else {
            curr += 1;
            result = tmp + curr;
        }
        return result;
    }

    /**
     * Does nothing before the groups are loaded. Otherwise it opens the group editor with index -1
     * and a name built from all existing groups.
     */
    private void openNewGroupEditor() {
        if (groups == null) {
            return;
        }
        final Intent intent = new Intent(context, UserPhraseGroupEditActivity.class);
        intent.putExtra("current_content_index_key", -1);
        intent.putExtra("edit_content_key", newGroupName(groups.size()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.launchActivity(intent);
    }

    @Override
    public final void onPhraseDeleted(final int groupIndex) {
        if (groups == null || groups.getGroup(groupIndex) == null) {
            return;
        }
        if (groups.getGroup(groupIndex).size() >= 100) {
            launcher.showToastTip(R.string.user_phrase_limit_toast);
            return;
        }
        final Intent intent = new Intent(context, UserPhraseEditActivity.class);
        intent.putExtra("edit_start_up_from", 1);
        intent.putExtra("current_content_group_index", groupIndex);
        intent.putExtra("edit_content_key", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.launchActivity(intent);
    }

    @Override
    public final void onPhraseMoved(final int groupIndex, final int phraseIndex) {
        final Intent intent = new Intent(context, UserPhraseEditActivity.class);
        intent.putExtra("edit_start_up_from", 1);
        intent.putExtra("current_content_group_index", groupIndex);
        intent.putExtra("current_content_index_key", phraseIndex);
        final UserPhraseGroup data = groups.getGroup(groupIndex);
        final String info = data.getPhraseContent(phraseIndex);
        intent.putExtra("edit_content_key", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.launchActivity(intent);
    }

    @Override
    public final void onPhraseEdited(final UserPhraseEntry data) {
        session.getTheme().setEmoji(data);
    }

    @Override
    public final void onPhraseAdded(final String content) {
        // Puts the chosen phrase into the editor as composing text, then closes the dialog that
        // holds this menu.
        inputInfo.setComposingText(content, 0);
        panelHost.dismissDialog();
    }

    @Override
    public final boolean isReadOnly() {
        String foregroundPackage = AppInfoUtils.getForegroundProcessName(context);
        return (foregroundPackage != null) &&
                (foregroundPackage.contains(UserPhraseManagerActivity.class.getSimpleName()) ||
                        (foregroundPackage.contains(UserPhraseEditActivity.class.getSimpleName()))
                        || (foregroundPackage.contains(UserPhraseGroupEditActivity.class.getSimpleName()))
                        || (foregroundPackage.contains(context.getPackageName())));
    }

    @Override
    public final boolean isSortEnabled() {
        return settings.isLandscape();
    }

    @Override
    public final boolean isMultiSelect() {
        return settings.isNumericMode();
    }

    public final void updateSettingButton() {
        settingButton.setVisibility(isReadOnly() ? GONE : VISIBLE);
    }

    public final void hideSettingButton() {
        settingButton.setVisibility(GONE);
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            // The setting button opens the manager activity with manage_type 2. The add button
            // starts a new group the same way as the trailing tab does.
            case R.id.userphrase_btn_setting:
                final Intent it = new Intent(context, UserPhraseManagerActivity.class);
                it.putExtra("manage_type", 2);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launcher.launchActivity(it);
                break;
            case R.id.user_phrase_menu_add_btn:
                openNewGroupEditor();
                break;
        }
    }

    @Override
    public final void onFinish(Object data) {
        final UserPhraseGroupList list = (UserPhraseGroupList) data;
        int curr = session.getCandidates().userPhraseCurrentSel;
        int pos = 0;
        final int total = list.size();
        for (int index = 0; index < total; index++) {
            if (list.getGroup(index).innerIndex == curr) {
                pos = index;
                break;
            }
        }
        // A pos above 20 or past the end resets curr to 0; pos itself is used unchanged below.
        if ((pos < 0) || (pos > 20) || (pos >= list.size())) {
            curr = 0;
        }
        if (DebugLog.isEnabled())
            DebugLog.debug("NewUserPhraseMenuView", "currentSel: " + curr);
        // The adapter is given the list before notifyDataSetChanged, so the page count is updated
        // before the pager moves to pos.
        groups = list;
        tabView.setDatas(list);
        pagerAdapter.groups = list;
        pagerAdapter.notifyDataSetChanged();
        if (tabView != null)
            tabView.setSelectedTab(pos);
        if (viewPager != null) {
            viewPager.setCurrentItem(pos, true);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(final int wPosition,
                                     final float positionOffset,
                                     final int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(final int wgroupIndex) {
        session.getCandidates().setUserPhraseCurrentSel(getGroupId(wgroupIndex));
        tabView.setSelectedTab(wgroupIndex);
    }

    @Override
    public final void onTabChanged(final int position) {
        if ((position == groups.size())) {
            openNewGroupEditor();
        } else {
            if (viewPager != null)
                viewPager.setCurrentItem(position, true);
            session.getCandidates().setUserPhraseCurrentSel(getGroupId(position));
        }
    }

    public final void setMenuDismissListener(final PopupTag tag) {
    }

    public final void setFullscreenListener(final UserPhraseMarker listener) {
        fullscreenListener = listener;
    }
}
