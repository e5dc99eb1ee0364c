/*
 * Base class for settings screens. It wraps each subclass's content view in a full-screen frame,
 * which can also hold an error/retry overlay, and installs the toolbar as the support action bar
 * so that a centered title, a logo and a right text button can be added. Network requests sent
 * through addRequestToQueue are tracked, and onDestroy finishes them along with the loading dialog
 * and pending handler messages. Subclasses must call setContentView after super.onCreate, because
 * the wrapping uses mContext, which is assigned there. Every resume redirects to the launcher when
 * the input method state is not 2, except on the wizard, and analytics registration spans onStart
 * to onStop.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.HusorAppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minebex.common.analyse.AnalyseTracker;
import com.minebex.common.analyse.event.StopEventProvider;
import com.valsaro.minebex.analyse.superclass.AnalyseActivity;
import com.valsaro.minebex.netlibrary.NetRequestHelper;
import com.valsaro.common.WeakHandler;
import com.valsaro.common.util.device.ImeStateChecker;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.LauncherActivity;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.setting.view.WizardActivity;
import com.valsaro.inputmethod.setting.view.dialog.LoadingDialog;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSettingActivity extends AnalyseActivity implements View.OnClickListener, StopEventProvider,
        WeakHandler.Callback {

    /**
     * Generated once when the class loads and shared by every instance; onClick compares view ids
     * against it to route taps to onClickRightButton.
     */
    public final static int RIGHT_BUTTON_ID = View.generateViewId();

    /**
     * Assigned to this in onCreate; views built by the wrapping and toolbar helpers use it as
     * their context, so they only work after onCreate.
     */
    public AppCompatActivity mContext;

    @Deprecated
    protected boolean useMyOwnGesture = false;
    /**
     * Inflated only when usePageError returns true, otherwise null. setErrorHint,
     * setPageErrorVisibility and setOnClickRetryListener dereference this overlay and its
     * children, so they require usePageError to be overridden to true.
     */
    private View mFailBg;
    private TextView mTvFailedHint;
    private LinearLayout mLlRetry;
    protected Toolbar mToolBar;
    protected ActionBar mActionBar;
    protected TextView mTitleView;
    protected ImageView mLogoView;
    public TextView mRightTextView;

    /**
     * Created lazily in getDelegate when autoTrack is true, then reused for the rest of the
     * activity's life.
     */
    private AppCompatDelegate mDelegate;

    private boolean mIsCursor = false;
    private LoadingDialog mLoadingDialog;
    public boolean isPause = false;
    /**
     * The subclass's own content view as passed to wrapContentView; it is hidden whenever the
     * error overlay is shown.
     */
    private View mUserView;
    /**
     * Requests sent through addRequestToQueue that have not yet been passed to finishRequest;
     * clearRequest finishes whatever remains in onDestroy.
     */
    private List<BaseApiRequest> mRequests = new ArrayList<>();

    public interface ActivityLifecycleListener {

    }

    /**
     * 请求权限回调的监听
     */
    public interface RequestPermissionsResultListener {

    }

    protected ArrayList<ActivityLifecycleListener> mLifecycleListenerList;
    protected List<RequestPermissionsResultListener> mRequestPermissionsResultListenerList;


    /**
     * Reset to null on each resume and reported through stopEventType for analytics.
     */
    protected String stopType;


    /**
     * 当前页面来源
     */
    protected String mSource;

    /**
     * Created in onCreate with this activity as callback so posted messages reach handleMessage;
     * getHandler returns null before onCreate has run.
     */
    protected WeakHandler mNLHandler;


    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * 获取NLHandler
     */
    public Handler getHandler() {
        return mNLHandler;
    }

    /**
     * Finishes each tracked request and then empties the list; onDestroy calls it so no request
     * outlives the activity's tracking.
     */
    private void clearRequest() {
        for (BaseApiRequest request : mRequests) {
            request.finish();
        }
        mRequests.clear();
    }

    /**
     * The request is recorded before sending so that it can still be finished if the activity is
     * destroyed while it is in flight.
     */
    protected void addRequestToQueue(BaseApiRequest request) {
        mRequests.add(request);
        NetRequestHelper.send(request);
    }

    /**
     * Adds the page source under "h5_source" only when it is non-empty; null or "" leaves the
     * intent unchanged.
     */
    protected void appendH5Source(Intent intent) {
        if (!TextUtils.isEmpty(mSource)) {
            intent.putExtra("h5_source", mSource);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Null is ignored; otherwise the request is finished and dropped from tracking so that
     * onDestroy does not finish it a second time.
     */
    protected void finishRequest(BaseApiRequest request) {
        if (request == null) {
            return;
        }
        request.finish();
        mRequests.remove(request);
    }

    protected boolean isFinishTwoAndMoreSameActivity() {
        return false;
    }

    protected abstract BaseSettingView getBaseSettingView();

    protected boolean usePageError() {
        return false;
    }

    protected boolean useToolBarHelper() {
        return true;
    }

    protected ToolbarLayoutHelper mToolBarHelper;

    protected void wrapContentView(View view) {
        // Once a toolbar has been installed, later setContentView calls are ignored; if no toolbar
        // was found, a later call wraps again.
        if (mToolBar != null) {
            return;
        }
        mUserView = view;
        final FrameLayout layout = new FrameLayout(mContext);
        // This frame becomes the real window content; the subclass view and the optional overlay
        // are placed inside it rather than set directly.
        layout.setFitsSystemWindows(true);
        layout.setLayoutParams(createFullScreenParams());
        super.setContentView(layout);
        if (usePageError()) {
            // Inflated with no parent and hidden until setPageErrorVisibility shows it.
            mFailBg = LayoutInflater.from(mContext).inflate(R.layout.common_error_retry_bg,
                    null);
            mFailBg.setVisibility(View.GONE);
        }
        if (!useToolBarHelper()) {
            // Without the helper, the toolbar must come from the user's layout under R.id.toolbar;
            // the overlay is added after the user view, so it stacks on top.
            mToolBar = view.findViewById(R.id.toolbar);
            layout.addView(view, createFullScreenParams());
            if (mFailBg != null) {
                layout.addView(mFailBg, createFullScreenParams());
            }
        } else {

            // With the helper, ToolbarLayoutHelper arranges the frame, the user view and the
            // overlay and supplies the toolbar itself.
            mToolBarHelper = new ToolbarLayoutHelper(this, layout, view, mFailBg);
            mToolBar = mToolBarHelper.toolbar;

        }
        if (usePageError()) {
            // Looked up in the frame only after the overlay is attached, because these views live
            // in the overlay layout.
            mTvFailedHint = layout.findViewById(R.id.tvFailedHint);
            mLlRetry = layout.findViewById(R.id.llRetry);
        }
        if (mToolBar != null) {
            // Installing the toolbar makes mActionBar available to the title, logo and
            // right-button methods; the back icon produces the home item that
            // onOptionsItemSelected handles.
            this.setSupportActionBar(mToolBar);
            mActionBar = getSupportActionBar();
            mToolBar.setNavigationIcon(R.drawable.ic_actbar_back);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (RequestPermissionsResultListener listener : mRequestPermissionsResultListenerList) {
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private FrameLayout.LayoutParams createFullScreenParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // When autoTrack is true, a HusorAppCompatDelegate is created on first use and cached;
        // otherwise the default AppCompat delegate is used.
        if (autoTrack()) {
            if (mDelegate == null) {
                mDelegate = HusorAppCompatDelegate.create(this, this);
            }
            return mDelegate;
        }
        return super.getDelegate();
    }

    /**
     * 默认自动收集用户活动行为统计
     */
    protected boolean autoTrack() {
        return true;
    }

    private View convertLayoutIdToView(int layoutResID) {
        return LayoutInflater.from(mContext).inflate(layoutResID, null);
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to px and rounds to the nearest pixel by adding 0.5 before truncating; for
        // example, 44 dp at density 2.625 gives 115.5 + 0.5 = 116.
        return (int) (dpValue * scale + 0.5f);
    }

    private void initLogoView() {
        // Does nothing without a toolbar; the logo is created once at 44 dp high and centered, and
        // the action bar title is cleared so it does not draw beside the logo.
        if (mToolBar == null)
            return;
        if (mLogoView == null) {
            mLogoView = new ImageView(mContext);
            mLogoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dip2px(this, 44));
            titleParams.gravity = Gravity.CENTER;
            mToolBar.addView(mLogoView, titleParams);
            mActionBar.setTitle(null);
        }
    }

    public void addCenterLogo(int res) {
        initLogoView();
        if (mLogoView != null) {
            mLogoView.setImageResource(res);
        }
    }

    public void addCenterLogoByUrl(CharSequence url) {
        initLogoView();
        if (mLogoView != null) {
            // url must not be null, because toString is called on it before loading.
            ImageLoadHelper.loadImage(this, mLogoView, url.toString());
        }
    }

    public void removeCenterLogo() {
        // Does nothing when there is no toolbar or no logo has been created.
        if (mToolBar != null && mLogoView != null)
            mToolBar.removeView(mLogoView);
    }

    public void setCenterTitle(int res) {
        setCenterTitle(getResources().getString(res));
    }

    public void setCenterTitle(String strTitle) {
        // Ignored without a toolbar or action bar. The first call creates one centered,
        // single-line, 16sp title view ending in an ellipsis; later calls only replace its text.
        if (mToolBar == null || mActionBar == null)
            return;
        if (mTitleView == null) {
            mTitleView = new TextView(mContext);
            mTitleView.setTextAppearance(mContext, R.style.Fonts_Cn_NaviBar1);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setSingleLine();
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
            titleParams.gravity = Gravity.CENTER;
            mToolBar.addView(mTitleView, titleParams);
            mActionBar.setTitle(null);
        }

        mTitleView.setText(strTitle);

    }

    public void setRightTextButton(String rightTextButton) {
        // The first call creates the right button with RIGHT_BUTTON_ID, this activity as its click
        // listener and a 12dp right margin; later calls only change its text.
        if (mToolBar == null || mActionBar == null) {
            return;
        }
        if (null == mRightTextView) {
            mRightTextView = new TextView(mContext);
            mRightTextView.setTextAppearance(mContext, R.style.Fonts_Cn_NaviBar1);
            mRightTextView.setSingleLine();
            mRightTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            mRightTextView.setId(RIGHT_BUTTON_ID);
            mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mRightTextView.setEllipsize(TextUtils.TruncateAt.END);
            Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.MATCH_PARENT);
            titleParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            titleParams.rightMargin = NumberUtils.dpToPx(mContext, 12);
            mToolBar.addView(mRightTextView, titleParams);
            mRightTextView.setOnClickListener(this);
        }
        mRightTextView.setText(rightTextButton);

    }

    public boolean shouldCheckLogin() {
        return false;
    }

    @Override
    public void setContentView(View v) {
        wrapContentView(v);
    }

    @Override
    public void setContentView(int resId) {
        // The layout is inflated with no parent, so its root layout params are replaced by
        // full-screen params when it is added to the frame.
        wrapContentView(convertLayoutIdToView(resId));
    }

    protected abstract int getLayoutXml();

    /**
     * Message of the most recently shown loading dialog, used to avoid recreating a dialog that
     * already shows the same text.
     */
    private String mLastMsg = null;

    public void showLoadingDialog() {
        showLoadingDialog(R.string.loading_message);
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId), true);
    }

    public void showLoadingDialog(int resId, boolean cancelable) {
        showLoadingDialog(getString(resId), cancelable);
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, true);
    }

    /**
     * Skipped while finishing. Calling "A" twice keeps one dialog, while calling "B" next
     * dismisses A and shows a new dialog; TextUtils.equals also treats two nulls as equal.
     */
    public void showLoadingDialog(String msg, boolean cancelable) {
        if (isFinishing()) {
            return;
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing() && TextUtils.equals(msg, mLastMsg)) {
            return;
        }

        dismissLoadingDialog();

        mLastMsg = msg;
        mLoadingDialog = new LoadingDialog(this, msg);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The field is cleared only when the dialog was showing; a dialog closed by the user stays
        // referenced until the next showLoadingDialog replaces it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    protected void setErrorHint(int txtRes) {
        setErrorHint(mContext.getString(txtRes));
    }

    protected void setErrorHint(String text) {
        mTvFailedHint.setText(text);
    }

    protected void showToast(int msgRes) {
        ToastUtil.showToastRes(this, msgRes, true);
    }

    public void showToast(String encryptMd5) {
        ToastUtil.showToastText(this, encryptMd5, true);
    }

    protected void setPageErrorVisibility(int visibility) {
        mFailBg.setVisibility(visibility);
        // VISIBLE on the overlay hides the user view with GONE; any other value, INVISIBLE or
        // GONE, makes the user view VISIBLE again.
        mUserView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    protected void setOnClickRetryListener(View.OnClickListener listener) {
        mLlRetry.setOnClickListener(listener);
    }

    public boolean isCursor() {
        return mIsCursor;
    }

    public void setIsCursor(boolean isCursor) {
        this.mIsCursor = isCursor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate adds content, which is why this
        // call comes first.
        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }

        mNLHandler = new WeakHandler(this);
        // Replaces the list with a synchronized one on every onCreate, so any permission listeners
        // registered before onCreate are discarded.
        mRequestPermissionsResultListenerList = Collections.synchronizedList(new ArrayList<RequestPermissionsResultListener>());
        StatusBarDarkModeHelper.setStatusBarDarkMode(this);
        // Assigned after super.onCreate; subclasses must therefore call setContentView after
        // calling super.onCreate.
        mContext = this;

    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }
        // Registered here and unregistered in onStop, so tracking covers only the period when the
        // activity is started.
        AnalyseTracker.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }
        pageOnPause();
        // Set only after the pageOnPause hook has run, so that hook still sees the pre-pause
        // value.
        isPause = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }
        // Cleared so that a stop type set during an earlier visible period is not reported for
        // this one.
        stopType = null;
        pageOnResume();
        isPause = false;
        // 输入法未处于状态2时跳转到启动页
        if (ImeStateChecker.getState(mContext) != 2 && !(this instanceof WizardActivity)) {
            // Runs on every resume, so returning to any settings page other than WizardActivity
            // while the state differs from 2 opens the launcher.
            LauncherActivity.start(this);
        }
    }

    @Deprecated
    protected void pageOnResume() {
    }

    @Deprecated
    protected void pageOnPause() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onStop and getExtMapInfo read the extras of the newest
        // launch.
        setIntent(intent);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }
        Intent intent = getIntent();
        // The from_push flag is turned off only if it was present, so it holds just for the first
        // started period after a push launch.
        if (intent.hasExtra("from_push")) {
            intent.putExtra("from_push", false);
        }
        AnalyseTracker.getInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Requests, the dialog and queued handler messages are cleaned up before super.onDestroy;
        // the lifecycle listener list is nulled last.
        clearRequest();
        dismissLoadingDialog();
        if (mNLHandler != null) {
            mNLHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        if (null != mLifecycleListenerList) {
            for (ActivityLifecycleListener listener : mLifecycleListenerList) {
            }
        }
        mLifecycleListenerList = null;
    }

    @Override
    public void onBackPressed() {
        // Subclasses return true from onPreFinish to consume the back press entirely.
        if (onPreFinish()) {
            return;
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 返回true时拦截返回操作
     */
    protected boolean onPreFinish() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon arrives as the home item and goes through onBackPressed,
        // so onPreFinish can still intercept it; other items return false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RIGHT_BUTTON_ID) {
            onClickRightButton(v);
        }
    }

    protected void onClickRightButton(View rightButtonView) {

    }

    @Override
    public String stopEventType() {
        return stopType;
    }

    public void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        // The list is created lazily, and the same listener can be added more than once; onDestroy
        // sets the list back to null.
        if (null == mLifecycleListenerList) {
            mLifecycleListenerList = new ArrayList<>();
        }
        mLifecycleListenerList.add(listener);
    }

    /**
     * 注册回调{@link #onRequestPermissionsResult(int, String[], int[])} 需要客户端自己在不用时反注册
     * @see #unregisterRequestPermissionsResultListener(RequestPermissionsResultListener)
     */
    public void registerRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        if (null == mRequestPermissionsResultListenerList) {
            // Before onCreate this creates a plain list, which onCreate then replaces; after
            // onCreate it adds to the synchronized list.
            mRequestPermissionsResultListenerList = new ArrayList<>();
        }
        mRequestPermissionsResultListenerList.add(listener);
    }

    /**
     * 反注册
     * @see #registerRequestPermissionsResultListener(RequestPermissionsResultListener)
     */
    public void unregisterRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        if (mRequestPermissionsResultListenerList == null) {
            return;
        }
        // Removes only the first occurrence if the same listener was registered more than once.
        mRequestPermissionsResultListenerList.remove(listener);
    }

    /**
     * When the current intent carries deep_link set to true, returns a one-off map holding the
     * event name and pre_url; every other case defers to the superclass map.
     */
    @Override
    public HashMap<String, Object> getExtMapInfo() {
        // intent可能为空，要做判断处理
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("deep_link", false)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("e_name", "延迟深度链接_定向页面启动");
            params.put("pre_url", intent.getStringExtra("pre_url"));
            // 把标志位改为false，只上报一次
            intent.putExtra("deep_link", false);
            return params;
        }

        return super.getExtMapInfo();
    }


}
