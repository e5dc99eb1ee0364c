/*
 * Shows a privacy or agreement page in a pull-to-refresh WebView and serves that page's file
 * picking, custom menu button, lifecycle listeners and share results. launch puts URL, title and
 * privacy type into a single-top intent, and onCreate and onNewIntent read them; onCreate also
 * configures the WebView. The page itself is requested only from onServiceInitEnd or onNewIntent,
 * through loadPage and PageLoader. WebClient and ChromeClient drive the progress bar, title and
 * failure views. Registered LifeCycle listeners get destroy, back, pause, resume, activity-result
 * and permission callbacks, and onResult turns a share response into one of three share paths.
 */
package com.valsaro.privacy.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.image.ImageLoadCallback;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.analyse.device.DeviceUtils;
import com.valsaro.inputmethod.menu.MenuActionCallback;
import com.valsaro.inputmethod.input.poster.hotstyle.QrCodeUtils;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareResponseInfo;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.invitation.FaceToFaceShareActivity;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.share.ShareCodes;
import com.valsaro.share.ShareManager;
import com.valsaro.share.ShareParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示隐私政策、用户协议等页面的 WebView
 */
@PageTag(id = true, value = "PrivacyWebViewActivity")
@AnalyseName(description = "hybrid/webview")
public class PrivacyWebViewActivity extends BaseInputActivity implements LifeCycleListener, MenuActionCallback {

    private static final String TAG_WEBVIEW = "PrivacyWebViewActivity";
    public static final String INTENT_PARAM_URL = "webview_url";
    public static final String INTENT_PARAM_TITLE_PRIVACY_TYPE = "url_privacy_type";
    public static final String PRIVACY_POLICY_URL = "https://privacy.example/hms/srf/srfgy.html";
    public static final String INTENT_PARAM_TITLE_NAME = "title_name";
    /**
     * Pending file chooser callback in the single-URI form; onActivityResult answers it once and
     * then nulls it.
     */
    protected ValueCallback<Uri> fileCallback;
    /**
     * Set by onShowFileChooser; answered and cleared in onActivityResult with the picked URI or
     * null.
     */
    public ValueCallback<Uri[]> fileCallbackArray;

    private HBWebView refreshWebView;
    /**
     * Refreshable view inside refreshWebView, assigned in onCreate; it is public because
     * PageLoader reads it directly.
     */
    public WebView webView;
    private ProgressBar progressBar;
    private View failedHintView;
    private View failedIconView;
    /**
     * URL after PrivacyDialogManager.buildUrl; loadPage loads it, and WebClient compares link
     * hosts against it.
     */
    private String url;

    /**
     * Checked only in onCreate and onNewIntent, so a later change in connectivity is not seen
     * until the next intent arrives.
     */
    private boolean networkAvailable;
    private PageLoader pageLoader;
    /**
     * Created lazily by addListener, which is why every dispatcher checks it for null first.
     */
    private List<LifeCycle> lifeCycles;
    /**
     * Handed to PageLoader, where 1 and 2 get network-dependent handling and any other value gets
     * a plain load.
     */
    private int privacyType = 0;
    /**
     * Set or cleared by showCustomMenuItem and invoked by onClickRightButton.
     */
    private View.OnClickListener rightButtonListener = null;

    @Override
    public boolean needInitAssistService() {
        return true;
    }

    /**
     * All tracking events of this page start from the same router value.
     */
    static EventParams newTrackBuilder() {
        return new EventParams().setRouter("hybrid/webview");
    }

    /**
     * Copies the six ShareParams fields onto the given builder, then builds it and shares to oType
     * with the given activity.
     */
    private static void share(Activity activity, int oType, ShareManager.Builder sBuilder, ShareParams params) {
        sBuilder.title = params.title;
        sBuilder.description = params.description;
        sBuilder.url = params.url;
        sBuilder.imageUrl = params.imageUrl;
        sBuilder.image = params.image;
        sBuilder.forceImage = params.forceImage;
        sBuilder.build().share(activity, oType);
    }

    /**
     * Starts nothing for an empty URL or for one beginning with mailto:. The flags let an existing
     * instance be reused; in that case the URL arrives through onNewIntent instead of onCreate.
     */
    public static void launch(Context context, String url, int type, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("mailto:")) {
            // 不处理mailto协议
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, PrivacyWebViewActivity.class);
        intent.setFlags( // 如果设置了FLAG_ACTIVITY_NEW_TASK且当前task中该Activity已经存在，则将本task的已有Activity显示，其他该Activity上面的Activity将全部finish掉。
                // 如果设置了FLAG_ACTIVITY_SINGLE_TOP且当前task的栈顶是该Activity，则可直接复用不需重新创建Activity，结合onNewIntent方法可以做一次连续相同intent调用并不开启新Activity。
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These three extras are read back under the same keys in onCreate and onNewIntent.
        intent.putExtra(INTENT_PARAM_URL, url);
        intent.putExtra(INTENT_PARAM_TITLE_NAME, title);
        intent.putExtra(INTENT_PARAM_TITLE_PRIVACY_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_webview_privacy;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_PARAM_URL);
        // Created before any load; it holds this activity only weakly.
        pageLoader = new PageLoader(this);
        // A missing URL falls back to PRIVACY_POLICY_URL, so there is always a URL to load.
        if (null == url) {
            DebugLog.error(TAG_WEBVIEW, "onCreate: url is null");
            url = PRIVACY_POLICY_URL;
        }
        String titleName = intent.getStringExtra(INTENT_PARAM_TITLE_NAME);
        // A missing type defaults to 0, which PageLoader treats as a plain URL load.
        privacyType = intent.getIntExtra(INTENT_PARAM_TITLE_PRIVACY_TYPE, 0);
        setCenterTitle(TextUtils.isEmpty(titleName) ? "" : titleName);
        refreshWebView = (HBWebView) findViewById(R.id.wb);
        progressBar = (ProgressBar) findViewById(R.id.webview_loading_progressbar);
        failedIconView = findViewById(R.id.vFailedIcon);
        failedHintView = findViewById(R.id.tvFailedHint);
        // webView is taken from the pull-to-refresh wrapper, so both refer to the same page.
        webView = refreshWebView.getRefreshableView();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 去除缓存
        // 允许加载http图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote debugging is turned on only for debuggable builds on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true); // Chrome调试webview：chrome://inspect/
        }

        try {
            // Strips an earlier Hybrid suffix before appending a fresh one with the app version,
            // so repeated setup does not stack tags. For example, the cut turns 'X Hybrid/1.0.1
            // BZInput/2 (Android)' into 'X ' before the append. Any exception leaves the agent as
            // it was.
            String userAgent = webView.getSettings().getUserAgentString();

            if (!TextUtils.isEmpty(userAgent) && userAgent.contains(" Hybrid/1.0.1 ")) {
                userAgent = userAgent.substring(0, userAgent.indexOf("Hybrid/1.0.1 "));
            }
            userAgent += String.format(" Hybrid/1.0.1 BZInput/%s (Android)", DeviceUtils.getVersionName(mContext));
            webView.getSettings().setUserAgentString(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clients are attached here, before onServiceInitEnd issues the first load, so no
        // callback of the first page is missed.
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        DebugLog.debug(TAG_WEBVIEW, "url 类型 ：" + privacyType);
        this.url = PrivacyDialogManager.buildUrl(this, url);
        networkAvailable = NetworkUtil.isNetworkConnected(this);
    }

    /**
     * Called on a TaskRunner task. It draws a 185 dp QR code of the share link as the background
     * of pickView, captures shareView scaled to 375 by 603 dp, and shares that capture as a forced
     * image.
     */
    private void buildShareCard(final ShareInfo data, View pickView, View shareView) {
        final Bitmap qrCodeBitmap = QrCodeUtils.createLogoQrCode(mContext, data.getShareLink(), NumberUtils.dpToPx(mContext, 185),
                mContext.getResources().getColor(R.color.qr_start_color),
                mContext.getResources().getColor(R.color.qr_end_color));
        // If no QR bitmap is produced, pickView keeps its existing background and the capture
        // still goes ahead.
        if (qrCodeBitmap != null) {
            pickView.setBackground(new BitmapDrawable(mContext.getResources(), qrCodeBitmap));
        }
        Bitmap screenshot = BitmapUtils.captureViewScaled(shareView, NumberUtils.dpToPx(mContext, 375), NumberUtils.dpToPx(mContext, 603));
        ShareManager.Builder builder = new ShareManager.Builder();
        ShareParams params = new ShareParams();
        params.forceImage = true;
        params.image = screenshot;
        // The share (and its toast) and the loading dialog belong to the UI thread, so they run there.
        runOnUiThread(() -> {
            share(mContext, 9, builder, params);
            dismissLoadingDialog();
        });
    }

    /**
     * Every navigation the page starts opens in WebViewInputActivity, except one to another host,
     * which loads here. Error callbacks hide this
     * WebView and show the failure views, and onPageStarted resets them.
     */
    private final class WebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            DebugLog.debug(TAG_WEBVIEW, "onLoadResource: url = " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.info(TAG_WEBVIEW, "onPageFinished: " + url);
            refreshWebView.onRefreshComplete();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.info(TAG_WEBVIEW, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // Undoes the hiding done by the error callbacks, so a new load that succeeds is
            // visible again.
            view.setAlpha(1f);
            failedIconView.setVisibility(View.GONE);
            failedHintView.setVisibility(View.GONE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.error(TAG_WEBVIEW, "onReceivedError: error");
            // Only a main-frame failure hides the page; a failed image or script leaves the page
            // shown.
            if (request.isForMainFrame()) {
                view.setAlpha(0f);
                failedIconView.setVisibility(View.VISIBLE);
                failedHintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            DebugLog.info(TAG_WEBVIEW, "onReceivedHttpError: ");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.error(TAG_WEBVIEW, "onReceivedError: errorCode = " + errorCode);
            // From API 23 this legacy overload returns at once, and failure display is left to the
            // request-based overload above, which can tell main-frame errors apart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            view.setAlpha(0f);
            failedIconView.setVisibility(View.VISIBLE);
            failedHintView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.error(TAG_WEBVIEW, "onReceivedSslError: SslError");
            // The default implementation cancels the request, so after an SSL error the page stays
            // hidden with the failure views shown.
            super.onReceivedSslError(view, handler, error);
            view.setAlpha(0f);
            failedIconView.setVisibility(View.VISIBLE);
            failedHintView.setVisibility(View.VISIBLE);
            view.stopLoading();
        }

        /**
         * Returning false lets this WebView load the URL itself; returning true means the
         * navigation was handled here. An empty URL is left to the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.info(TAG_WEBVIEW, "shouldOverrideUrlLoading: " + url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String host = Uri.parse(url).getHost();
            // The feedback page is sent to WebViewInputActivity with the feedback title, after a
            // click event is tracked, whatever its host.
            if (url.startsWith("https://shurufa.example/service/input/feedback.html")) {
                EventTracker.trackClick(newTrackBuilder().setEventName("常见问题_意见反馈点击"));
                WebViewInputActivity.start(mContext, url, mContext.getResources().getString(R.string.setting_suggestion_feedback), true);

            } else if (host != null && !host.equalsIgnoreCase(Uri.parse(PrivacyWebViewActivity.this.url).getHost())) {
                return false;
            } else {
                WebViewInputActivity.start(mContext, url, mContext.getResources().getString(R.string.app_name), true);
            }
            return true;
        }
    }

    /**
     * Mirrors page progress in progressBar, replaces the centre title with the document title, and
     * routes file inputs to an image picker.
     */
    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 40 shows a hidden bar and sets it to 40; progress 100 sets 100 and
            // then hides the bar, so it is gone once a load completes.
            if (newProgress < 100) {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title contained in the current URL, as when the title is the URL itself, leaves
            // the title from the intent in place.
            if (!TextUtils.isEmpty(title) && view.getUrl() != null && !view.getUrl().contains(title)) {
                DebugLog.info(TAG_WEBVIEW, "onReceivedTitle: title = " + title);
                setCenterTitle(title);
            }
        }

        // For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            DebugLog.info(TAG_WEBVIEW, "onShowFileChooser: 5+");
            // The callback is kept until onActivityResult answers it, and returning true tells
            // WebView that this will happen. Request code 10086 must match the check in
            // onActivityResult.
            fileCallbackArray = filePathCallback;
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, null), 10086);
            return true;
        }
    }

    @Override
    public void onClickRightButton(View v) {
        if (rightButtonListener != null) {
            rightButtonListener.onClick(v);
        }
    }

    @Override
    public void onServiceInitEnd() { // 初始化webview设置以后才去loadurl
        super.onServiceInitEnd();
        loadPage(url);
    }

    /**
     * Pull-to-refresh is turned off whenever there is no network at load time, for every privacy
     * type.
     */
    private void loadPage(String url) {
        pageLoader.loadUrl(url, networkAvailable, privacyType);
        if (!networkAvailable) {
            disablePullToRefresh();
        }
    }

    /**
     * Listeners run in registration order. The first OnDestroyListener that returns false stops
     * the loop, and the list is then left uncleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifeCycles != null) {
            for (LifeCycle listener : lifeCycles) {
                if (listener instanceof LifeCycle.OnDestroyListener) {
                    if (!((LifeCycle.OnDestroyListener) listener).onDestroy(this)) {
                        return;
                    }
                }
            }
        }
        if (lifeCycles != null) {
            lifeCycles.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike onDestroy, every OnCloseListener is asked even after one refuses, and any refusal
        // blocks the back action. Otherwise the WebView history is walked back before the activity
        // finishes.
        boolean interceptor = false;
        if (lifeCycles != null) {
            for (LifeCycle listener : lifeCycles) {
                if (listener instanceof LifeCycle.OnCloseListener) {
                    if (!((LifeCycle.OnCloseListener) listener).onClose(this)) {
                        interceptor = true;
                    }
                }
            }
        }
        if (interceptor) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void disablePullToRefresh() {
        if (null != refreshWebView) {
            refreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    /**
     * Listeners see every result first. A RESULT_OK for request 10086 hands data.getData() to
     * whichever file callback is pending. Any other result code answers pending callbacks with
     * null, so WebView is told the chooser closed and can open another.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifeCycles != null) {
            for (LifeCycle listener : lifeCycles) {
                if (listener instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) listener).onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10086) {
                Uri uri = data.getData();
                DebugLog.info(TAG_WEBVIEW, "onActivityResult: " + uri);
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                }
                if (fileCallbackArray != null) {
                    fileCallbackArray.onReceiveValue(new Uri[]{uri});
                    fileCallbackArray = null;
                }
            }
        } else {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (lifeCycles != null) {
            for (LifeCycle listener : lifeCycles) {
                if (listener instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) listener).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifeCycles != null) {
            for (LifeCycle listener : lifeCycles) {
                if (listener instanceof LifeCycle.OnPauseListener) {
                    ((LifeCycle.OnPauseListener) listener).onPause(this);
                }
            }
        }

        // 利用反射判断若存在就调用
        try {
            // If the method is absent, getMethod throws and the error is only logged, so pausing
            // always completes.
            WebView.class.getMethod("freeMemory").invoke(webView);
        } catch (Exception e) {
            DebugLog.error(TAG_WEBVIEW, "onPause: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifeCycles != null) {
            for (LifeCycle listener : lifeCycles) {
                if (listener instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) listener).onResume(this);
                }
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives each callback twice.
     */
    @Override
    public void addListener(LifeCycle listener) {
        if (lifeCycles == null) {
            lifeCycles = new ArrayList<>();
        }
        lifeCycles.add(listener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike onCreate, the new URL is loaded right away, because the service is already
        // running.
        super.onNewIntent(intent);
        DebugLog.info(TAG_WEBVIEW, "onNewIntent: start another webview activity");
        // Same parsing and URL building as onCreate, including the PRIVACY_POLICY_URL fallback and
        // the type default of 0; networkAvailable is rechecked for this intent.
        String url = intent.getStringExtra(INTENT_PARAM_URL);
        if (null == url) {
            DebugLog.error(TAG_WEBVIEW, "onCreate: url is null");
            url = PRIVACY_POLICY_URL;
        }
        String titleName = intent.getStringExtra(INTENT_PARAM_TITLE_NAME);
        privacyType = intent.getIntExtra(INTENT_PARAM_TITLE_PRIVACY_TYPE, 0);
        setCenterTitle(TextUtils.isEmpty(titleName) ? "" : titleName);
        this.url = PrivacyDialogManager.buildUrl(this, url);
        networkAvailable = NetworkUtil.isNetworkConnected(this);
        loadPage(this.url);
    }

    /**
     * Removal is posted to the main looper rather than done in place. When called on the main
     * thread during a dispatch loop, it takes effect after that loop ends.
     */
    @Override
    public void removeListener(final LifeCycle listener) {
        if (lifeCycles != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lifeCycles.remove(listener);
                }
            });
        }
    }

    @Override
    public void showCustomMenuItem(String title, View.OnClickListener listener) {
        if (TextUtils.isEmpty(title)) {
            setRightTextButton("");
            rightButtonListener = null;
        } else {
            setRightTextButton(title);
            rightButtonListener = listener;
        }
    }

    @Override
    public void onResult(int what, ApiResponse result, int oType, long platform) {
        super.onResult(what, result, oType, platform);
        if (oType == 7) {
            final ShareResponseInfo data = (ShareResponseInfo) result;
            dismissDialog();
            if (data != null && data.success && data.data != null) {
                final ShareInfo shareInfo = data.data;
                EventTracker.trackClick(newTrackBuilder().setEventName("邀请好友活动页_邀请发送成功")
                        .setTypeName(shareInfo.getShareType() + ""));
                // Type 1 shares the response fields through ShareManager, type 2 builds an image
                // card, and type 3 opens FaceToFaceShareActivity with the link; other types do
                // nothing after tracking.
                if (shareInfo.getShareType() == 1) {
                    // Inside this branch the type is 1, so the platform is always
                    // ShareCodes.toPlatformType(1).
                    int shareType = ShareCodes.toPlatformType(shareInfo.getShareType());
                    ShareManager.Builder builder = new ShareManager.Builder();
                    ShareParams params = new ShareParams();
                    params.description = shareInfo.getShareDesc();
                    params.url = shareInfo.getShareLink();
                    params.title = shareInfo.getShareTitle();
                    params.imageUrl = shareInfo.getShareImageUrl();
                    // Share way 2 sends the content as an image, way 1 replaces the image URL with
                    // the share icon, and any other way keeps the share image URL.
                    if (shareInfo.getShareWay() == 2) {
                        params.forceImage = true;
                    } else if (shareInfo.getShareWay() == 1) {
                        params.imageUrl = shareInfo.getShareIcon();
                    }
                    share(mContext, shareType, builder, params);
                } else if (shareInfo.getShareType() == 2) {
                    final View shareView = View.inflate(mContext, R.layout.invite_friend_timeline_layout, null);
                    final View pickView = shareView.findViewById(R.id.vQR);
                    TextView text = (TextView) shareView.findViewById(R.id.tvDescription);
                    ImageView image = (ImageView) shareView.findViewById(R.id.ivAvatar);
                    text.setText(shareInfo.getShareDesc());
                    // The card is built on a TaskRunner task whether the avatar loads or fails, so
                    // a missing avatar does not block sharing.
                    ImageLoadHelper.loadImageWithCallback(mContext, image, shareInfo.getShareIcon(), new ImageLoadCallback() {
                        @Override
                        public void onLoadSuccessed(String url, Bitmap bitmapDrawable) {
                            TaskRunner.executeWithPriority(() -> {
                                buildShareCard(shareInfo, pickView, shareView);
                            }, PanelType.eDefault);
                        }

                        @Override
                        public void onLoadFailed(String url, String errorMessage) {
                            TaskRunner.executeWithPriority(() -> {
                                buildShareCard(shareInfo, pickView, shareView);
                            }, PanelType.eDefault);
                        }
                    });
                } else if (shareInfo.getShareType() == 3) {
                    // The link goes along as the key_qr_link extra.
                    mContext.startActivity(SettingNavigator.createIntent(mContext, FaceToFaceShareActivity.class)
                            .putExtra("key_qr_link", shareInfo.getShareLink()));
                }
            } else {
                // Reached when the response is null, unsuccessful or without data.
                showToastTip("分享失败");
            }
        }

    }

}
