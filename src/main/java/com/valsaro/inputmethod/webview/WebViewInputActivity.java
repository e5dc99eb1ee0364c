/*
 * Hosts a pull-to-refresh WebView that shows a hybrid page and connects it to the app's services,
 * sharing flows and lifecycle events. onCreate configures the WebView and stores the target URL,
 * but the page loads only after the assist service finishes initialising, with session and device
 * parameters added by processUrl. Navigations to the feedback page or to the origin's own host
 * open a new instance of this activity through start, while links to other hosts load in place.
 * Share results from onResult branch into one of three share paths. Lifecycle, activity-result and
 * permission callbacks are forwarded to registered LifeCycle listeners.
 */
package com.valsaro.inputmethod.webview;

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
import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.codec.ParamCodec;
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
import com.valsaro.inputmethod.service.assist.callback.HttpResultListener;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.invitation.FaceToFaceShareActivity;
import com.valsaro.inputx.R;
import com.valsaro.share.ShareCodes;
import com.valsaro.share.ShareManager;
import com.valsaro.share.ShareParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@PageTag(value = "WebViewInputActivity", id = true)
@AnalyseName(description = "hybrid/webview")
public class WebViewInputActivity extends BaseInputActivity implements MenuActionCallback, LifeCycleListener {
    private static final String TAG = "WebViewInputActivity";
    /**
     * Intent extra keys written by start and read back in onCreate and onNewIntent.
     */
    public static final String TITLE_NAME = "title_name";
    public static final String WEBVIEW_URL = "webview_url";

    /**
     * Request code that ties the picker launched by chosePic to the branch in onActivityResult
     * that answers the page's pending file callback.
     */
    private static final int REQ_CHOOSE = 10086;

    /**
     * Set by showCustomMenuItem and invoked from onClickRightButton; null means a tap on the right
     * button does nothing.
     */
    private View.OnClickListener mRightBtnClickListener = null;
    private int mClickCount;
    private HBWebView mHBWebView;

    /**
     * Pending HTTP callbacks keyed by the request sequence id that requestHttp returns;
     * onHttpResult consumes them.
     */
    private Map<Long, HttpResultListener> mOnHttpResultListeners = new HashMap<>();
    private View mTvFailedHint;
    private View mVFailedIcon;
    private WebView mWebView;
    /**
     * The URL passed in the launch intent, kept unprocessed. It is used for the first load, as the
     * reference host for link handling, and to detect a different URL in onNewIntent.
     */
    private String mOriginUrl;
    private ProgressBar mLoadingProgressBar;

    @Override
    public boolean needInitAssistService() {
        return true;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_webview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = this.getIntent();
        // When the extra is missing, a fixed fallback page is shown instead of failing.
        String url = data.getStringExtra(WEBVIEW_URL);
        if (url == null) {
            DebugLog.error(TAG,"onCreate: url is null");
            url = "https://pages.example/hms/srf/srfgy.html";
        }

        data.getStringExtra(TITLE_NAME);
        setCenterTitle("");

        mHBWebView = (HBWebView) findViewById(R.id.wb);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.webview_loading_progressbar);
        mVFailedIcon = findViewById(R.id.vFailedIcon);
        mTvFailedHint = findViewById(R.id.tvFailedHint);

        // All WebView configuration goes to the view inside the pull-to-refresh wrapper, not to
        // the wrapper itself.
        mWebView = mHBWebView.getRefreshableView();
        WebSettings webSettings = mWebView.getSettings();
        // Every load bypasses the HTTP cache, so each visit fetches the page fresh from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, WebView blocks mixed content by default; compatibility mode lets an
            // HTTPS page load some HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote inspection of page contents is switched on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        try {
            String userAgent = webSettings.getUserAgentString();
            // Cutting the string at an existing marker keeps the marker from being appended twice
            // when the settings already carry it. The marker is then always re-added with the
            // current app version.
            if (!TextUtils.isEmpty(userAgent) && userAgent.contains(" Hybrid/1.0.1 ")) {
                userAgent = userAgent.substring(0, userAgent.indexOf("Hybrid/1.0.1 "));
            }
            userAgent += String.format(" Hybrid/1.0.1 BZInput/%s (Android)", DeviceUtils.getVersionName(mContext));
            webSettings.setUserAgentString(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MineBexWebChromeClient());

        // Only stored here; the load happens in onServiceInitEnd, where the login session is
        // available.
        mOriginUrl = url;
    }

    /**
     * Builds a new EventParams on each call, so an event name set for one tracked event never
     * carries over to the next.
     */
    private EventParams getInputRouter() {
        return new EventParams().setRouter("hybrid/webview");
    }

    /**
     * The failure views sit over the page. Hiding is done with alpha rather than visibility, so
     * the WebView keeps its layout while the failure icon and hint are shown.
     */
    private void hideFailed(WebView webView) {
        webView.setAlpha(1);
        mVFailedIcon.setVisibility(View.GONE);
        mTvFailedHint.setVisibility(View.GONE);
    }

    private void showFailed(WebView webView) {
        webView.setAlpha(0);
        mVFailedIcon.setVisibility(View.VISIBLE);
        mTvFailedHint.setVisibility(View.VISIBLE);
    }

    public boolean handleShouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (url.startsWith("https://input.example/service/appInput/feedback.html")) {
            EventTracker.trackClick(getInputRouter().setEventName("常见问题_意见反馈点击"));

            WebViewInputActivity.start(mContext, url, mContext.getResources().
                    getString(R.string.setting_suggestion_feedback), true);
        } else if (host != null && !host.equalsIgnoreCase(Uri.parse(mOriginUrl).getHost())) {
            return false;
        } else {
            WebViewInputActivity.start(mContext, url, mContext.getResources().
                    getString(R.string.app_name), true);
        }

        return true;
    }

    @Override
    public void onServiceInitEnd() {
        super.onServiceInitEnd();
        loadUrl(mOriginUrl);
    }

    /**
     * Empty URLs and mailto: links are dropped without any feedback. When isSingleTask is true, no
     * flags are set and a normal launch happens from the given context. Otherwise NEW_TASK,
     * CLEAR_TOP and SINGLE_TOP let a non-activity context start it and can bring an existing
     * instance to the front, which then receives onNewIntent.
     */
    public static void start(Context context, String url, String title, boolean isSingleTask) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("mailto:")) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, WebViewInputActivity.class);
        if (!isSingleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra(WEBVIEW_URL, url);
        intent.putExtra(TITLE_NAME, title);
        context.startActivity(intent);
    }

    private String processUrl(String url) {
        DebugLog.debug(TAG, "load ori " + url);
        if (mAssistService != null && !TextUtils.isEmpty(mAssistService.getLoginSession()) && mAssistService.isWebHttp()) {
            url = url.replace("https://", "http://");
        }

        StringBuilder sb = new StringBuilder();
        if (!url.contains("?")) {
            sb.append("?");
        }

        String session = null;
        if (BaseApiRequest.getConfig() != null) {
            session = BaseApiRequest.getConfig().getSession();
        }

        if (session == null) {
            session = "";
        }
        sb.append("session=").append(ParamCodec.encode("session", session));

        sb.append("&app_version=").append(DeviceUtils.getVersionName(mContext));

        sb.append("&os_version=").append(DeviceUtils.getOsVersion());

        sb.append("&device_model=").append(DeviceUtils.getModel());
        return url + sb;
    }

    private void loadUrl(String url) {
        String tmpUrl = processUrl(url);
        DebugLog.debug(TAG, "load after process " + tmpUrl);

        mWebView.loadUrl(tmpUrl);
    }

    /**
     * Clears the login info and session only when a non-empty session exists; otherwise nothing
     * changes.
     */
    public void clearLoginStatus() {
        if (mAssistService != null && !TextUtils.isEmpty(mAssistService.getLoginSession())) {
            mAssistService.setLoginInfo(null);
            mAssistService.setLoginSession(null);
        }
    }

    public void dismissLoading() {
    }

    @Override
    public void disablePullToRefresh() {
        // The null check covers calls made before onCreate has found the wrapper view.
        if (mHBWebView != null) {
            mHBWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public void hybridRefresh() {
    }

    /**
     * The listener is stored under the id the request returns. A later request that returns the
     * same id replaces it.
     */
    public long requestHttpWithListener(Class cls, Object object, HttpResultListener l) {
        long id = this.requestHttp(cls, object);
        this.mOnHttpResultListeners.put(id, l);
        return id;
    }

    /**
     * Walks the pending listeners and calls only the one whose key matches seq. That entry is
     * removed afterwards. Entries holding a null listener are also removed; other non-matching
     * entries stay for their own responses.
     */
    @Override
    public void onHttpResult(ApiResponse response, int operationType, long seq, Class cls) {
        super.onHttpResult(response, operationType, seq, cls);

        if (mOnHttpResultListeners != null) {
            Iterator<Long> iterator = mOnHttpResultListeners.keySet().iterator();
            while (iterator.hasNext()) {
                Long key = iterator.next();
                HttpResultListener value = mOnHttpResultListeners.get(key);
                if (value != null) {
                    if (key != seq) {
                        continue;
                    }
                    value.onHttpResult(response, operationType, seq, cls);
                }
                iterator.remove();
            }
        }
    }

    @Override
    public void onResult(int operationType, ApiResponse response, int requestCode, long seq) {
        super.onResult(operationType, response, requestCode, seq);
        // Request code 7 is the share-content response; its ApiResponse is cast to
        // ShareResponseInfo before handling.
        switch (requestCode) {
            case 7:
                doShareResult((ShareResponseInfo) response);
                break;
        }
    }

    /**
     * Closes the dialog shown while share data was fetched. On a successful response with data, it
     * logs the send event with the share type and picks the share path. A failed or empty response
     * only shows a toast. A share type other than 1, 2 or 3 is logged but not shared.
     */
    private void doShareResult(ShareResponseInfo response) {
    	dismissDialog();
		if (response!= null && response.success && response.data != null) {
			ShareInfo data = response.data;
            EventTracker.trackClick(getInputRouter()
                    .setEventName("邀请好友活动页_邀请发送成功")
                    .setTypeName("" + data.getShareType()));
            if (data.getShareType() == 1) {//微信好友分享
                shareToWXFriend(data);
            } else if (data.getShareType() == 2) {
                shareImgToWxTimeline(data);
            } else if (data.getShareType() == 3) {
                //面对面
                shareByFaceToFace(data);
            }
		} else {
			showToastTip("分享失败");
		}
	}

    private void shareByFaceToFace(ShareInfo shareInfo) {
        // Passes the share link as the QR content to the face-to-face screen.
        mContext.startActivity(SettingNavigator.createIntent(mContext, FaceToFaceShareActivity.class).putExtra("key_qr_link", shareInfo.getShareLink()));
    }

	/**
	 * Maps the server's share type to a platform type and fills the share fields. Share way 2
	 * forces an image share. Share way 1 swaps the image URL for the share icon. Any other way
	 * keeps the share image URL.
	 */
	private void shareToWXFriend(ShareInfo shareInfo){
		int type = ShareCodes.toPlatformType(shareInfo.getShareType());
		ShareManager.Builder builder = new ShareManager.Builder();
        ShareParams params = new ShareParams();
        params.description = shareInfo.getShareDesc();
        params.url = shareInfo.getShareLink();
        params.title = shareInfo.getShareTitle();
        params.imageUrl = shareInfo.getShareImageUrl();

        if(shareInfo.getShareWay() == 2){
        	params.forceImage = true;
        } else if(shareInfo.getShareWay() == 1) {
        	params.imageUrl = shareInfo.getShareIcon();
        }
        shareToWx(mContext,type,builder,params);
	}
	/**
	 * Builds an off-screen poster view with the description and avatar. The poster is rendered to
	 * a bitmap only after the avatar load ends; both the success and failure callbacks continue,
	 * so a missing avatar never blocks the share.
	 */
	private void shareImgToWxTimeline(final ShareInfo shareInfo) {
        //分享图片到微信朋友圈
        final View vContainer = View.inflate(mContext, R.layout.invite_friend_timeline_layout, null);
        final View vQR = vContainer.findViewById(R.id.vQR);
        TextView tvDescription = (TextView) vContainer.findViewById(R.id.tvDescription);
        ImageView ivAvatar = (ImageView) vContainer.findViewById(R.id.ivAvatar);

        tvDescription.setText(shareInfo.getShareDesc());
        ImageLoadHelper.loadImageWithCallback(mContext, ivAvatar, shareInfo.getShareIcon(), new ImageLoadCallback() {
            @Override
            public void onLoadFailed(String imageUri, String failReason) {
                generateBitmapAndShare(vQR, shareInfo, vContainer);
            }

            @Override
            public void onLoadSuccessed(String imageUri, Bitmap bitmap) {
                generateBitmapAndShare(vQR, shareInfo, vContainer);
            }
        });

    }
    /**
     * Runs on a TaskRunner worker. It draws a 185dp QR code of the share link in the two theme
     * colours as the QR view's background, then captures the whole container scaled to 375×603dp.
     * The ShareManager call and dialog dismissal are posted back to the UI thread. If QR creation
     * returns null, the poster is captured without it.
     */
    private void generateBitmapAndShare(final View vQR, final ShareInfo shareInfo, final View container) {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                Bitmap qrBitmap = QrCodeUtils.createLogoQrCode(mContext, shareInfo.getShareLink(), NumberUtils.dpToPx(mContext, 185)
                        , mContext.getResources().getColor(R.color.qr_start_color), mContext.getResources().getColor(R.color.qr_end_color));
                if (qrBitmap != null) {
                    vQR.setBackground(new BitmapDrawable(mContext.getResources(), qrBitmap));
                }
                Bitmap bitmapShow = BitmapUtils.captureViewScaled(container, NumberUtils.dpToPx(mContext, 375), NumberUtils.dpToPx(mContext, 603));
                ShareManager.Builder builder = new ShareManager.Builder();
                ShareParams params = new ShareParams();
                params.forceImage = true;
                params.image = bitmapShow;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Image-only share on channel 9 with the captured poster; no title, URL or
                        // image URL is set for this path.
                        shareToWx(mContext, 9, builder, params);
                        dismissLoadingDialog();
                    }
                });
            }
        }, PanelType.eDefault);
    }
	/**
	 * Copies every share field from the params onto the builder before building, so a field left
	 * unset in the params is also unset on the builder.
	 */
	private void shareToWx(Activity activity,int shareChannel,ShareManager.Builder builder,ShareParams shareParams){
        builder.title = shareParams.title;
        builder.description = shareParams.description;
        builder.url = shareParams.url;
        builder.imageUrl = shareParams.imageUrl;
        builder.image = shareParams.image;
        builder.forceImage = shareParams.forceImage;
        ShareManager shareManager = builder.build();
        shareManager.share(activity,shareChannel);
	}

    /**
     * Shows a non-cancellable loading dialog, then marks the task for this channel with status 2
     * in the operation manager.
     */
    public void requestGetShareContent(int channel) {
    	showLoadingDialog("正在获取分享数据，请稍等", false);
		mOperationManager.setTaskStatus(channel, 2);
	}

    public LoginResponse getLoginInfo() {
        return mAssistService.getLoginResponse();
    }

    public void showLoading(String text) {
    }

    public void setMenuGroupVisible(boolean isVisible){

    }

    public void openFileChooser(ValueCallback<Uri> callback) {
    }

    /**
     * Registered LifeCycle listeners see every activity result first. After that, only the
     * file-chooser request is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listeners != null) {
            for (LifeCycle l : listeners) {
                if (l instanceof LifeCycle.OnActivityResultListener) {
                    ((LifeCycle.OnActivityResultListener) l).onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (resultCode == RESULT_OK) {
            // A successful pick is delivered to whichever chooser callback is waiting, legacy or
            // array-based. The callback is then cleared so it is not answered twice.
            if (requestCode == REQ_CHOOSE) {
                Uri result = data.getData();
                DebugLog.info(TAG, "onActivityResult: " + result);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                if (mUploadMessageAndroid5 != null) {
                    mUploadMessageAndroid5.onReceiveValue(new Uri[]{result});
                    mUploadMessageAndroid5 = null;
                }
            }
        } else {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadMessageAndroid5 != null) {
                mUploadMessageAndroid5.onReceiveValue(null);
                mUploadMessageAndroid5 = null;
            }
        }
    }

    @Override
    public void showCustomMenuItem(String menuLbl, View.OnClickListener listener) {
        if (TextUtils.isEmpty(menuLbl)) {
            this.setRightTextButton("");
            mRightBtnClickListener = null;
        } else {
            this.setRightTextButton(menuLbl);
            mRightBtnClickListener = listener;
        }
    }

    @Override
    public void onClickRightButton(View view) {
        if (mRightBtnClickListener != null) {
            mRightBtnClickListener.onClick(view);
        }
    }

    /**
     * Pending file-chooser callbacks. The legacy callback is filled by openFileChooser and the
     * array callback by onShowFileChooser. Both are answered and cleared in onActivityResult.
     */
    protected ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageAndroid5;

    class MineBexWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress < 100 && mLoadingProgressBar.getVisibility() == View.GONE) {
                mLoadingProgressBar.setVisibility(View.VISIBLE);
            }
            mLoadingProgressBar.setProgress(progress);
            if (progress >= 100) {
                mLoadingProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                if (view.getUrl() != null && !view.getUrl().contains(title)) {
                    DebugLog.info(TAG, "onReceivedTitle: title = " + title);
                    setCenterTitle(title);
                }
            }
        }

        // <input type=file> support on older WebView versions
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            DebugLog.info(TAG, "onShowFileChooser");
            mUploadMessage = uploadMsg;
            chosePic();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            DebugLog.info(TAG, "onShowFileChooser: 5+");
            mUploadMessageAndroid5 = filePathCallback;
            chosePic();
            return true;
        }
    }

    /**
     * Opens an image picker through a system chooser with no title, using REQ_CHOOSE so the result
     * reaches onActivityResult.
     */
    private void chosePic() {
        Intent chooseIntent = new Intent(Intent.ACTION_PICK);
        chooseIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(chooseIntent, null), REQ_CHOOSE);
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            DebugLog.debug(TAG, "onLoadResource: url = " + url);
            super.onLoadResource(view, url);
        }

        /**
         * Ends the pull-to-refresh spinner once the page finishes, whatever the outcome.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.info(TAG, "onPageFinished: " + url);
            mHBWebView.onRefreshComplete();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            DebugLog.info(TAG, "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            hideFailed(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.error(TAG, "onReceivedError: errorCode = " + errorCode);
            // Below Marshmallow, this legacy callback is the one that shows the failure view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0 及以上由带 WebResourceRequest 的 onReceivedError 处理
            } else {
                showFailed(view);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            DebugLog.info(TAG, "onReceivedHttpError: ");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.error(TAG, "onReceivedError: error");
            // Only main-frame failures hide the page; failed images, scripts and other
            // subresources are ignored.
            if (request.isForMainFrame()) {
                showFailed(view);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.error(TAG, "onReceivedSslError: SslError");
            // The default WebViewClient implementation cancels the request, so the certificate
            // error is never bypassed. The failure view is shown and loading stops.
            super.onReceivedSslError(view, handler, error);
            showFailed(view);
            view.stopLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.info(TAG, "shouldOverrideUrlLoading: " + url);
            return handleShouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listeners != null) {
            for (LifeCycle l : listeners) {
                if (l instanceof LifeCycle.OnDestroyListener && !((LifeCycle.OnDestroyListener) l).onDestroy(this)) {
                    return;
                }
            }
        }

        if (listeners != null) {
            listeners.clear();
        }

        if (mOnHttpResultListeners != null) {
            mOnHttpResultListeners.clear();
        }
    }

    @Override
    public void onBackPressed() {
        boolean canBack = false;
        if (listeners != null) {
            for (LifeCycle l : listeners) {
                if (l instanceof LifeCycle.OnCloseListener) {
                    if (!((LifeCycle.OnCloseListener) l).onClose(this)) {
                        canBack = true;
                    }
                }
            }
        }

        if (canBack) {
            return;
        }

        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.info(TAG, "onNewIntent: start another webview activity");
        if (mOriginUrl != null && !mOriginUrl.equals(intent.getStringExtra(WEBVIEW_URL))) {
            intent.setClass(mContext, WebViewInputActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listeners != null) {
            for (LifeCycle l : listeners) {
                if (l instanceof LifeCycle.OnPauseListener) {
                    ((LifeCycle.OnPauseListener) l).onPause(this);
                }
            }
        }
        // freeMemory is looked up by reflection, so a WebView without that method only logs the
        // error instead of crashing the pause.
        try {
            Method method = WebView.class.getMethod("freeMemory");
            method.invoke(mWebView);
        } catch (Exception e) {
            DebugLog.error(TAG, "onPause: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listeners != null) {
            for (LifeCycle l : listeners) {
                if (l instanceof LifeCycle.OnResumeListener) {
                    ((LifeCycle.OnResumeListener) l).onResume(this);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (listeners != null) {
            for (LifeCycle l : listeners) {
                if (l instanceof LifeCycle.OnRequestPermissionsResultListener) {
                    ((LifeCycle.OnRequestPermissionsResultListener) l).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Created lazily by addListener and null until the first add, which is why every dispatch loop
     * checks it for null.
     */
    private List<LifeCycle> listeners;

    @Override
    public void addListener(LifeCycle l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    /**
     * The removal is posted to the main looper rather than done at once. A listener that removes
     * itself inside a dispatch loop therefore does not change the list while the for-each is
     * iterating it.
     */
    @Override
    public void removeListener(final LifeCycle l) {
        if (listeners != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(l);
                }
            });
        }
    }

    /**
     * Removes at once every listener whose runtime class equals clz exactly; subclasses are not
     * matched. It uses the iterator's remove, so it must not run from inside a dispatch loop.
     */
    public void removeAllSpecifyListener(Class clz) {
        if (listeners == null) {
            return;
        }
        for (Iterator<LifeCycle> it = listeners.iterator(); it.hasNext(); ) {
            LifeCycle l = it.next();
            if (l.getClass().equals(clz)) {
                it.remove();
            }
        }
    }
}
