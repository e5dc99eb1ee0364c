/*
 * 设置容器 — hosts setting pages inside one full-screen LinearLayout. SettingViewManager picks the
 * page, calls onViewChanged to swap the displayed view and calls onFinish to close. The activity
 * forwards window focus, pause, destroy, permission results, new intents and back presses to the
 * manager or its current page, and it checks currentView for null before each page call. The first
 * page comes from the intent's launch_view_type extra, which defaults to 0.
 */
package com.valsaro.inputmethod.setting.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.view.manager.SettingViewManager;
import com.valsaro.inputmethod.setting.view.manager.api.SettingView;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewListener;

/**
 * 设置容器- 组成及响应生命周期
 */
public class NormalSettingActivity extends AppCompatActivity implements SettingViewListener {

    private static final String TAG = "CusPreferenceActivity";

    private ViewGroup contentContainer;

    /**
     * The page stack; the first page is the intent's launch_view_type.
     */
    protected SettingViewManager viewManager;

    /**
     * Walks the tree depth first and marks every child for layout before its parent, so every view
     * in a page being attached is measured and laid out again on the next pass.
     */
    private void forceLayoutRecursively(View layout) {
        if (layout instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) layout;
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = container.getChildAt(i);
                forceLayoutRecursively(child);
            }
            layout.forceLayout();
        } else {
            layout.forceLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onCreate");
        }

        contentContainer = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.setLayoutParams(params);
        contentContainer.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        setContentView(contentContainer);
        viewManager = new SettingViewManager(this, this);
        // contentContainer is assigned before the first switchTo, so onViewChanged always has a
        // container to add pages to.
        viewManager.switchTo(getIntent().getIntExtra("launch_view_type", 0), 2, getIntent());
    }

    /**
     * Does not call super, so the framework stores no view or fragment state in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onResume");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DebugLog.isEnabled()) {
            DebugLog
                    .debug(TAG, ("onWindowFocusChanged: hasFocus").concat(String.valueOf(hasFocus)));
        }
        // The page gets focus changes only after super has handled them; a missing page just skips
        // the call.
        if (viewManager.currentView != null) {
            viewManager.currentView.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public final void onViewChanged(SettingView view) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "update");
        }
        // Removing index 0 before adding keeps the container to at most one page, because this is
        // the only place views are added.
        if (contentContainer.getChildAt(0) != null) {
            contentContainer.removeViewAt(0);
        }
        final View contentView = view.getView();
        // A page with no view leaves the container empty.
        if (contentView != null) {
            forceLayoutRecursively(contentView);
            contentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onPause");
        }
        if (viewManager.currentView != null) {
            viewManager.currentView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onStop");
        }
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onRequestPermissionsResult: " + requestCode);
        }
        if (viewManager.currentView != null) {
            viewManager.currentView.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onDestroy");
        }
        if (viewManager.currentView != null) {
            viewManager.currentView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onActivityResult requestCode: " + requestCode + "resultCode: " + resultCode);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onNewIntent");
        }
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // created the activity.
        setIntent(intent);
        viewManager.dispatchIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onBackPressed");
        }
        // Does not call super, so the activity never finishes on its own here; the manager decides
        // what back does.
        viewManager.goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through onBackPressed, so both paths reach
        // viewManager.goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onFinish() {
        finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
