/*
 * Base activity for setting screens that either inflates a layout resource or hosts a
 * BaseSettingView delegate, and that can optionally bind an assistant service to send HTTP
 * requests. onCreate picks the content, then acquires the service when needInitAssistService
 * returns true. onConnected fetches the DownloadService, registers this activity as its listener
 * and marks initialization done; only after that may requestHttp be used. Resume, pause, focus,
 * new-intent, back and destroy callbacks are forwarded to the delegate when one exists, and
 * onDestroy undoes the service registration. It also tracks one dialog at a time, launches
 * activities from the application context and tags analytics page info in onStart.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.minebex.analyse.PageInfo;
import com.valsaro.minebex.analyse.PageInfoCenter;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.HttpResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputx.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseInputActivity extends BaseSettingActivity implements ConnectionListener,
        UiHost, HttpResultListener {
    private static final String TAG = "BaseInputActivity";
    /**
     * Becomes true only after onConnected has obtained the operation manager, and is reset to
     * false in onDestroy.
     */
    public boolean mIsServiceInitEnd;
    public AssistClient mAssistService;
    protected DownloadService mOperationManager;
    /**
     * The single dialog shown through showDialog; showing another dismisses this one first.
     */
    private Dialog mTempDialog;
    /**
     * Stays null when getLayoutXml returns a positive id, so every lifecycle forwarder below
     * checks it before use.
     */
    private BaseSettingView mBaseSettingView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A positive layout id takes precedence; the delegate from getBaseSettingView is consulted
        // only when the id is zero or negative, and it receives the launching intent in initialize
        // after its view becomes the content.
        if (getLayoutXml() > 0) {
            setContentView(getLayoutXml());
        } else if ((mBaseSettingView = getBaseSettingView()) != null) {
            setContentView(mBaseSettingView.getView());
            mBaseSettingView.initialize(getIntent());
        }
        if (needInitAssistService()) {
            initAssistService();
        }
    }

    protected void initAssistService() {
        // The early return keeps a second call from acquiring the service again or adding this
        // listener twice.
        if (mAssistService != null) {
            return;
        }
        // 48 为助手服务的编号
        mAssistService = (AssistClient) AppServiceRegistry.acquireService(mContext, 48);
        mAssistService.addListener(this);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected() {
        // onServiceInitEnd runs only once mOperationManager has been obtained.
        if (mAssistService.checkConnected() && initOperationManager()) {
            onServiceInitEnd();
        }

    }

    /**
     * Assistant service初始化完成的回调，在onConnected方法调用后被调用
     */
    protected void onServiceInitEnd() {
        // Subclasses overriding this hook must call super, or the flag stays false.
        mIsServiceInitEnd = true;
    }

    /**
     * Returns false, leaving onServiceInitEnd uncalled, when the service has no API yet; otherwise
     * registers this activity for its HttpResultListener callbacks.
     */
    private boolean initOperationManager() {
        mOperationManager = mAssistService.getAssistApi();
        if (mOperationManager == null) {
            return false;
        }
        mOperationManager.registerListener(this);
        return true;
    }

    @Override
    public boolean showDialog(Dialog dialog) {
        // A destroyed activity cannot show a window, so the dialog is refused and false returned.
        if (isDestroyed()) {
            return false;
        }
        // Only one tracked dialog exists at a time: the previous one and any loading dialog are
        // closed before the new one is shown.
        dismissDialog();
        dialog.show();
        mTempDialog = dialog;
        return true;
    }

    @Override
    public void showToastTip(int textId) {

    }

    @Override
    public void showToastTip(String text) {

    }

    public void onTimeout() {

    }

    @Override
    public void dismissDialog() {
        if (mTempDialog != null && mTempDialog.isShowing()) {
            mTempDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later call does nothing to it.
        mTempDialog = null;
        dismissLoadingDialog();
    }

    @Override
    public void launchActivity(Intent intent) {

    }

    /**
     * @param errorCallback 启动失败后的回调
     */
    @Override
    public void launchActivity(Intent intent, Runnable errorCallback) {
        // A null intent is silently ignored.
        if (intent != null) {
            // NEW_TASK is required because the start goes through the application context rather
            // than this activity; SINGLE_TOP with CLEAR_TOP reuses an existing instance of the
            // target and drops activities above it. The flags are added to the caller's intent
            // object itself.
            int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            intent.addFlags(flag);
            try {
                getApplicationContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if(DebugLog.isEnabled()) {
                    DebugLog.error(TAG, "launchActivity ActivityNotFoundException", e);
                }
                // With no callback a missing target is only logged, and only when debug logging is
                // on.
                if(errorCallback != null) {
                    errorCallback.run();
                }
            }
        }
    }

    /**
     * Defaults to false; subclasses return true to bind the assistant service, and onDestroy
     * checks this same method to decide whether to release it.
     */
    protected boolean needInitAssistService() {
        return false;
    }

    protected long requestHttp(Class clazz) {
        return requestHttp(clazz, null);
    }

    public long requestHttp(Class clazz, Object object) {
        // Precondition: onConnected must already have obtained the operation manager, otherwise
        // this throws; the result is insertRecord's return value passed through.
        if (mOperationManager == null) {
            throw new RuntimeException("必须初始化AssistService才能使用");
        }
        return mOperationManager.insertRecord(clazz, object);
    }

    @Override
    public void onResult(int requestCode, ApiResponse response, int itemId, long data) {

    }

    @Override
    public void onHttpResult(ApiResponse response, int requestCode, long data, Class type) {
    }

    /**
     * Shows a toast and returns false on failure. Example: message "Sync" with an unsuccessful
     * response whose message is "timeout" toasts "Sync，timeout"; a null response appends the
     * load-failure suffix string instead.
     */
    protected boolean checkApiResult(String message, ApiResponse response) {
        if (response == null) {
            message += mContext.getString(R.string.general_load_fail_suffix);
            showToast(message);
            return false;
        } else if (!response.success) {
            showToast(message + "，" + response.message);
            return false;
        }
        return true;
    }

    protected void fullscreen() {
        // Immersive flags are applied only on KitKat and later and only when a navigation bar is
        // detected; otherwise the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean hasNavBar = checkDeviceHasNavigationBar();
            if (hasNavBar) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * 检查是否有虚拟导航栏
     */
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // The framework boolean resource gives the default; an id of 0 means the resource is
        // absent and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The hidden SystemProperties.get is reached by reflection: qemu.hw.mainkeys "1"
            // forces false, "0" forces true, any other value keeps the resource answer, and a
            // reflection failure is swallowed with the same effect.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mBaseSettingView != null) {
            mBaseSettingView.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mBaseSettingView != null) {
            mBaseSettingView.handleNewIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBaseSettingView != null) {
            mBaseSettingView.destroy();
        }
        dismissDialog();
        // Mirrors initAssistService and initOperationManager: the listener is removed, pending
        // operations cleared, the service released and the init flag reset.
        if (needInitAssistService()) {
            mAssistService.removeListener(this);
            if (mOperationManager != null) {
                mOperationManager.clearAll();
            }
            AppServiceRegistry.releaseService(mContext, 48);
            mIsServiceInitEnd = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBaseSettingView != null) {
            mBaseSettingView.show(getIntent());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBaseSettingView != null) {
            mBaseSettingView.pause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mBaseSettingView != null) {
            mBaseSettingView.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            long startMillis = System.currentTimeMillis();
            // The analyzer's private mPageInfoCenter field is read by reflection to get this
            // activity's page record; an AnalyseName annotation on the concrete subclass replaces
            // its router with the annotation's description.
            Field field = MineBexAnalyzer.getInstance().getClass().getDeclaredField("mPageInfoCenter");
            field.setAccessible(true);
            PageInfoCenter pageInfoCenter = (PageInfoCenter) (field.get(MineBexAnalyzer.getInstance()));
            Log.i(TAG, "onStart: " + pageInfoCenter);
            PageInfo pageInfo = pageInfoCenter.getPageInfo(this);
            AnalyseName analyseName = getClass().getAnnotation(AnalyseName.class);
            if (null != analyseName) {
                pageInfo.router = analyseName.description();
            }
            DebugLog.debug(TAG, "onStart:  = " + (System.currentTimeMillis() - startMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseSettingView getBaseSettingView() {
        return null;
    }
}
