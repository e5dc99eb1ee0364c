/*
 * Builds the user-phrase menu in code as a FrameLayout: a vertical container with a title bar on
 * top and the detail panel filling the rest, plus a touchable backdrop in landscape and a mask in
 * night mode. It is the panel's MenuCallback: onBack asks keyboardConfig for mode 14, and
 * getFieldId reads the fieldId from the editor info of phraseStore. Sizes come from ScreenInfo and
 * the display metrics, with different margins for portrait and landscape.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.assist.external.binder.LoginProvider;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

/**
 *  自定义短语二级菜单，主要是个menuCallback，直接结合panel一起做了
 */
public final class UserPhraseSubMenuView extends FrameLayout implements MenuCallback {
    private UserPhraseDetailPanel detailPanel;
    private Context context;
    private ScreenInfo menuConfig;
    private DialogHost keyboardConfig;
    private ImeContext phraseStore;
    private UserSettings prefs;

    public UserPhraseSubMenuView(Context context, ScreenInfo screenInfo, DialogHost keyboardSettings,
                              ImeContext phrase, FeatureHost featureHost, LoginProvider callback) {

        super(context);
        this.context = context;
        this.menuConfig = screenInfo;
        this.keyboardConfig = keyboardSettings;
        this.phraseStore = phrase;
        // The keyboard settings are read once here; nightMode is checked only during construction.
        prefs = featureHost.getKeyboard();

        // The DIP_3 dimension in pixels, used as each margin around the panel container.
        int marginDp = (int) (getResources().getDimension(R.dimen.DIP_3));

        // Parent
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(menuConfig.getBarHeight(), menuConfig.getRowCount());
        // The frame takes getBarHeight() as its width and getRowCount() as its height.
        setLayoutParams(parentParams);

        // The panel area
        LinearLayout panelContainer = new LinearLayout(this.context);
        panelContainer.setOrientation(LinearLayout.VERTICAL);
        panelContainer.addView(createTitleBar(this.context));

        // The panel gets the LoginProvider here, and this view is set as its MenuCallback right
        // after, before any row can be tapped.
        detailPanel = new UserPhraseDetailPanel(context, callback);
        detailPanel.callback = this;
        // A height of 0 with weight 1 makes the panel fill whatever height the title bar leaves.
        LinearLayout.LayoutParams detailLayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        detailLayParams.weight = 1;
        panelContainer.addView(detailPanel.root, detailLayParams);

        FrameLayout.LayoutParams frameLayParams;
        if (!DisplayUtils.isLandscape(this.context)) {
            // portrait
            int leftRightMargin = DisplayUtils.getDisplayMetrics(this.context).widthPixels - marginDp - marginDp;
            // The container height is getScreenHeight() minus the same margin at top and bottom.
            int topBottomMargin = menuConfig.getScreenHeight() - marginDp - marginDp;
            frameLayParams = new FrameLayout.LayoutParams(leftRightMargin, topBottomMargin);
            frameLayParams.leftMargin = marginDp;
            frameLayParams.rightMargin = marginDp;
        } else {
            // landscape
            ImageView panelBackground = new ImageView(this.context);
            panelBackground.setBackgroundColor(0x881F1F1F);

            FrameLayout.LayoutParams panelBackgroundParams = new FrameLayout.LayoutParams(
                    menuConfig.getBarHeight(), menuConfig.getRowCount());
            panelBackground.setLayoutParams(panelBackgroundParams);
            // Any touch on the backdrop goes back and is consumed, so nothing under it receives
            // the touch.
            panelBackground.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onBack();
                    return true;
                }
            });
            // The backdrop is added before the container, so the FrameLayout draws the container
            // over it.
            addView(panelBackground);

            // A fifth of getBarHeight() is taken off each side; for example 1920 gives 384 per
            // side and a width of 1152.
            int leftMarginPx = menuConfig.getBarHeight() / 5;
            int leftRightMargin = menuConfig.getBarHeight() - leftMarginPx - leftMarginPx;
            int topBottomMargin = menuConfig.getRowCount() - marginDp - marginDp;
            frameLayParams = new FrameLayout.LayoutParams(leftRightMargin, topBottomMargin);
            frameLayParams.leftMargin = leftMarginPx;
            frameLayParams.rightMargin = leftMarginPx;
        }
        // Top and bottom margins are the same in both orientations.
        frameLayParams.topMargin = marginDp;
        frameLayParams.bottomMargin = marginDp;
        panelContainer.setLayoutParams(frameLayParams);
        addView(panelContainer);

        // The mask uses the container's size and margins and is added last, so it covers the whole
        // panel.
        if (prefs.nightMode) {
            ImageView mask = new ImageView(context);
            mask.setBackgroundColor(0x881F1F1F);
            FrameLayout.LayoutParams maskLayParams = new FrameLayout.LayoutParams(frameLayParams.width,
                    frameLayParams.height);
            maskLayParams.leftMargin = frameLayParams.leftMargin;
            maskLayParams.rightMargin = frameLayParams.rightMargin;
            maskLayParams.topMargin = marginDp;
            maskLayParams.bottomMargin = marginDp;
            mask.setLayoutParams(maskLayParams);
            addView(mask);
        }
    }

    /**
     * 标题栏：返回按钮、标题与底部分割线
     */
    private RelativeLayout createTitleBar(Context context) {
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.body_bg));
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                NumberUtils.dpToPx(context, 38)));

        ImageView backButton = new ImageView(context);
        // setOnClickListener below makes the view clickable again, so taps still reach onBack.
        backButton.setClickable(false);
        backButton.setFocusable(false);
        backButton.setImageResource(R.drawable.userphrase_menu_back_nor);
        backButton.setPadding((int) context.getResources().getDimension(R.dimen.DIP_10), 0, 0, 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backButton, backParams);

        TextView title = new TextView(context);
        title.setText(R.string.custom_blessing);
        title.setTextColor(this.context.getResources().getColor(R.color.user_phrase_menu_title_color));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(title, titleParams);

        ImageView divider = new ImageView(context);
        divider.setBackgroundColor(this.context.getResources().getColor(R.color.emoticon_sperator_color));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleBar.addView(divider, dividerParams);
        return titleBar;
    }

    @Override
    public void onBack() {
        // The title-bar back button, the landscape backdrop and every tapped list row all come
        // back here.
        keyboardConfig.applyMode(14);
    }

    /**
     * 获取编辑器中输入的字符域的id
     */
    @Override
    public int getFieldId() {
        // Returns the fieldId of the editor info that phraseStore currently holds.
        return phraseStore.getEditorInfo().fieldId;
    }

}
