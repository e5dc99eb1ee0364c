package com.valsaro.inputmethod.setting.container;

/**
 * 设置容器：按 launch_view_type 打开设置页面（键盘、更多页、助手通知的入口），页面栈见 SettingViewManager
 */
public class CusPreferenceActivity extends NormalSettingActivity {
}
