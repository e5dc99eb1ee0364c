package com.valsaro.inputmethod.setting.container;

import android.view.View;
import android.view.ViewGroup;

import com.valsaro.inputmethod.setting.view.manager.api.SettingView;

/**
 * 设置容器：按 launch_view_type 打开设置页面（键盘、更多页、助手通知的入口），页面栈见 SettingViewManager。
 * SettingIntents sends every type it does not name here, preference pages (notification, traffic,
 * recover all, ...) as well as pages with their own view (custom candidate bar, symbol guide, ...):
 * a preference page fills the preference list, a page with a view is shown over it in its place.
 */
public class CusPreferenceActivity extends SysPreferenceActivity {

    private View pageView;

    @Override
    public void onViewChanged(SettingView settingView) {
        super.onViewChanged(settingView);
        if (pageView != null && pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        pageView = settingView.getView();
        if (pageView != null) {
            addContentView(pageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getListView().setVisibility(pageView == null ? View.VISIBLE : View.GONE);
    }
}
