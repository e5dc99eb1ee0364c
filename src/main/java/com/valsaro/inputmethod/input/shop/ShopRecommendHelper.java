/*
 * Drives two poster features, shop recommendation and hot-style recommendation, along with a
 * share-text result, from a request to what the user finally gets. handleErrorCode picks a path by
 * code. The shop and hot-style paths first ask for storage permission, then check login, show a
 * loading dialog, and bind the DownloadService with this object as its listener. Results come back
 * through onResult, keyed by opType. A poster is then either shared through ShareManager or saved
 * as a file whose path is set as composing text, depending on whether AppInfoUtils.isWeChat
 * accepts the editor's package. currentDialog, loginResponse and operationManager are shared
 * across these steps, and the public collaborator fields are used without null checks, so the
 * caller must set them first.
 */
package com.valsaro.inputmethod.input.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.storage.StoragePaths;
import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.image.ImageLoadCallback;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.beidian.BeidianDownloadActivity;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.ActionCallback;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.poster.hotstyle.PosterGenerator;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.permission.PermissionDialogs;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShopNoticeInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShopNoticeResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.HotStyleInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.HotStyleResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputx.R;
import com.valsaro.share.ShareManager;
import com.valsaro.share.ShareParams;

import java.io.File;
import java.lang.ref.WeakReference;
import com.valsaro.inputmethod.input.ime.DialogHost;

/**
 * 开店或者爆款推荐
 */
public class ShopRecommendHelper implements ResultListener {

    private final static String TAG = "a";
    /**
     * Filled only by bindOperationManager, and fetched again on each bind, so it may be null when
     * the assist API is not available.
     */
    private DownloadService operationManager;
    public ImeContext inputService;
    public InputModeController dataHelper;
    private final Context context;

    /**
     * Created in the constructor, so main-thread delivery works from the first async download.
     */
    private ResultHandler handler;

    public ShopRecommendHelper(Context context) {
        this.context = context;
        handler = new ResultHandler(this);
    }

    public PanelHost keyboardView; // 键盘中的自己添加的view
    public DialogHost uiController; // 浮层
    public ActionCallback settings;

    public AssistClient accountManager;
    /**
     * The dialog this helper created most recently; showLoadingDialog reads it to avoid stacking a
     * second progress dialog.
     */
    private Dialog currentDialog;
    /**
     * Cached as a side effect of isLoggedIn; no other method reads it.
     */
    private LoginResponse loginResponse;

    /**
     * Negative button of the login dialog: it closes the dialog and does nothing else.
     */
    private static void dismissOnCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Positive button of the login dialog: it closes the dialog first, then starts the login
     * screen with the stored context.
     */
    private void onLoginClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginHomeActivity.startFreshTask(context);
    }

    private static void dismissOnOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Calls registerListener each time it runs, so every request path that binds adds this helper
     * as the listener before the service reports through onResult.
     */
    public final void bindOperationManager() {
        operationManager = accountManager.getAssistApi();
        if(operationManager != null){
            operationManager.registerListener(this);
        }
    }

    /**
     * Gives the permission callback a static target; it runs the action on the same thread, with
     * no posting.
     */
    private static void runAction(Runnable action) {
        action.run();
    }

    /**
     * Anonymous logins count as logged out. A null response and a response with isAnonLogin both
     * return false.
     */
    private boolean isLoggedIn() {
        loginResponse = accountManager.getLoginResponse();
        return loginResponse != null && !loginResponse.isAnonLogin();
    }

    /**
     * 处理异常码
     *
     */
    public final void handleErrorCode(int errorCode) {
        // For example, -104 leads to requestShopRecommend, then a permission dialog, then
        // recommendShop once the dialog's callback fires. Any code not listed is ignored without
        // any UI.
        switch (errorCode) {
            case -102:
                startRecommendRequest();

                break;
            case -104:
                requestShopRecommend();
                break;
            case -105:
                requestHotStyle();
                break;
            default:
                break;
        }
    }

    /**
     * nextAction runs only when PermissionDialogs calls back. If no dialog is returned, nothing is
     * shown and this method never runs the action itself.
     */
    private void requestStoragePermission( Runnable nextAction) {
        context.getString(R.string.request_external_storage_permission_again_shop_hot_style);
        Dialog dialog = PermissionDialogs.requestStoragePermission(context,
                context.getString(R.string.request_external_storage_permission_title),
                context.getString(R.string.request_external_storage_permission_shop_hot_style),
                context.getString(R.string.request_permission_button_text),
                () ->runAction(nextAction));

        if (dialog != null) {
            uiController.showDialog(dialog, false);
        }
    }

    private void requestShopRecommend() {
        requestStoragePermission(() -> recommendShop());
    }

    private void requestHotStyle() {
        requestStoragePermission(() ->  recommendHotStyle());
    }

    /**
     * Unlike the other two paths, this one skips both the permission and the login checks.
     */
    private void startRecommendRequest() {

        // 显示对话框
        showLoadingDialog();
        // 开始请求接口
        requestHotStyleOperation();
    }

    /**
     * If the service is missing, the loading dialog is closed and a failure toast is shown, so the
     * user is not left with a spinner.
     */
    private void requestHotStyleOperation() {
        bindOperationManager();
        if (operationManager == null) {
            uiController.dismissDialog();
            uiController.showToastTip(R.string.request_hot_style_fail);
            return;
        }
        operationManager.setTaskStatus(4, 10);
    }

    /**
     * 推荐开店
     */
    private void recommendShop() {
        // Login is checked before the loading dialog is shown, so a logged-out user sees only the
        // login prompt.
        if (!isLoggedIn()) {
            // 说明没有登录 show login dialog
            showLoginDialog("您还未登录输入法账号，登录后才可使用“推荐开店”功能");
            return;
        }

        // 显示对话框
        showLoadingDialog();

        // Binding happens after the progress dialog is shown, which is why the null branch must
        // dismiss it.
        bindOperationManager();
        if (operationManager == null) {
            CrashReporter.logDebug(TAG, "请求开店海报图失败，客户端mOperationManager为空");
            uiController.dismissDialog();
            uiController.showToastTip(R.string.request_shop_text_fail);
            return;
        }
        operationManager.pauseAll();
    }

    /**
     * 爆款推荐
     */
    private void recommendHotStyle() {
        if (!isLoggedIn()) {
            // 说明没有登录 show login dialog
            showLoginDialog("您还未登录输入法账号，登录后才可使用“爆款推荐”功能");
            return;
        }
        // From here on, this path matches recommendShop apart from the final service call and the
        // toast text.
        showLoadingDialog();

        bindOperationManager();
        if (operationManager == null) {
            uiController.dismissDialog();
            uiController.showToastTip(R.string.request_hot_style_fail);
            return;
        }
        operationManager.unregisterAll();
    }

    private void showLoadingDialog() {
        // If any current dialog is still showing, including a login or shop-owner dialog, no
        // progress dialog is added and currentDialog keeps that dialog.
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }

        currentDialog = DialogUtil.createProgressDialog(context, null, "正在请求数据，请稍等...", null, null);
        uiController.showDialog(currentDialog);
    }

    private void showLoginDialog(String message) {
        // Closes whatever the host shows, such as a loading spinner, so the login prompt replaces
        // it instead of sitting under it.
        uiController.dismissDialog();

        currentDialog = DialogUtil.createAlertDialog(context, "登录账号？", message, "立即登录", this::onLoginClick, "取消", ShopRecommendHelper::dismissOnCancel);
        uiController.showDialog(currentDialog);
    }

    /**
     * nextAction is handed on to onOwnerDialogClick, which runs it only when its boolean flag is
     * true.
     */
    private void showShopOwnerDialog(Runnable nextAction) {
        // 显示成为店主的提示
        String message = context.getResources().getString(R.string.become_shop_owner_notsupport);

        SpannableString spannableString = new SpannableString(message);
        TextView textView = new TextView(context);

        // The 10dp resource is turned into whole pixels and used as left, right and bottom
        // padding, with no top padding, under the dialog title.
        int dimen = (int) context.getResources().getDimension(R.dimen.DIP_10);
        textView.setPadding(dimen, 0, dimen, dimen);
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_666666));
        textView.setText(message);
        // The positive button passes false as the flag, so this click takes the intent branch of
        // onOwnerDialogClick.
        currentDialog  =DialogUtil.createCustomViewDialog(context, "确认分享？", textView, "成为店主", (dialog, which) -> {
            onOwnerDialogClick(false, nextAction, dialog, which);
        }, "稍后分享", ShopRecommendHelper::dismissOnOk);

        uiController.showDialog(currentDialog);
    }

    private void onOwnerDialogClick(boolean data, Runnable nextAction, DialogInterface dialog,
                                    int which) {
        dialog.dismiss();

        // When the flag is false, a VIEW intent with a fixed deep-link URI is launched.
        // openDownloadPage is passed to launchActivity as a second callback.
        if (!data) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("partnerapp://bb/base/webview?url=https://m.partner.example/shop/invite/vip_fans.html"));
            uiController.launchActivity(intent, this::openDownloadPage);
        } else {
            nextAction.run();
        }
    }

    private void openDownloadPage() {
        Intent intent = new Intent(context, BeidianDownloadActivity.class);
        uiController.launchActivity(intent);
    }

    /**
     * Fills ShareParams and then copies each field by hand into the builder. The description and
     * url fields are never set here, so the builder gets whatever ShareParams holds by default.
     */
    private void shareBitmap(String imageUrl, Bitmap poster) {
        ShareManager.Builder shareBuilder = new ShareManager.Builder();
        ShareParams params = new ShareParams();

        Context context = this.context;
        Resources resources = context.getResources();
        String appName = resources.getString(R.string.app_name);
        params.title = appName;
        params.forceImage = true;
        params.image = poster;
        params.imageUrl = imageUrl;

        shareBuilder.title = params.title;
        shareBuilder.description = params.description;
        shareBuilder.url = params.url;
        shareBuilder.imageUrl = params.imageUrl;
        shareBuilder.image = params.image;
        shareBuilder.forceImage = params.forceImage;

        shareBuilder.build().share(context, 2);
    }

    /**
     * Two delivery paths: for the packages isWeChat accepts, the poster is downloaded to a file
     * and pasted as a path; otherwise it is loaded as a bitmap and shared.
     */
    private void loadShopPoster(String posterUrl) {
        boolean weChat = AppInfoUtils.isWeChat(inputService.getEditorInfo().packageName);
        // 判断是否是微信
        if (weChat) {
            // The file load is synchronous, so it runs through TaskRunner, and its result comes
            // back through the main-looper handler.
            TaskRunner.execute(() -> downloadPosterAsync(posterUrl));
        } else {
            // Both callbacks dismiss the loading dialog before they either report a failure or
            // share the image.
            ImageLoadHelper.loadBitmapWithCallback(context, posterUrl, new ImageLoadCallback() {

                @Override
                public void onLoadFailed(String err, String url) {
                    uiController.dismissDialog();

                    CrashReporter.logDebug(TAG, "请求开店海报图失败,图片下载失败,图片为空");
                    uiController.showToastTip(R.string.request_shop_text_fail);
                }

                @Override
                public void onLoadSuccessed(String url, Bitmap bitmap) {
                    uiController.dismissDialog();

                    shareBitmap(url, bitmap);
                }
            });
        }
    }

    private void downloadPosterAsync(String posterUrl) {
        File imageFile = ImageLoadHelper.loadFileSync(context, posterUrl);

        // Message code 1 is the only case ResultHandler handles. A null file is passed on as it is
        // and checked there.
        handler.obtainMessage(1, imageFile).sendToTarget();
    }

    @Override
    public void onResult(int resultCode, ApiResponse data, int opType, long startTs) {
        // Only the three opTypes below are handled; any other opType is ignored, and the loading
        // dialog is left as it is.
        switch (opType) {
            // 开店海报
            case 6: {

                ShopNoticeResponseInfo shopResponseResult = (ShopNoticeResponseInfo) data;

                if (shopResponseResult == null) {
                    CrashReporter.logDebug(TAG, "请求开店海报图失败: " + (shopResponseResult == null ? "结果为空" : shopResponseResult.message));
                    uiController.dismissDialog();
                    uiController.showToastTip(R.string.request_shop_text_fail);

                    return;
                }

                // Both success and code 200 are needed. For example, success=true with code 500
                // still counts as a failure and goes to the branches below.
                if (!shopResponseResult.success || shopResponseResult.code != 200) {
                    uiController.dismissDialog();

                    // 220310 reopens the login prompt, and 220311 opens the shop-owner dialog,
                    // carrying a retry of handleShopNotice with the same response. Any other code
                    // shows a toast.
                    if (shopResponseResult.code == 220310) {
                        showLoginDialog("您还未登录输入法账号，登录后才可使用“推荐开店”功能");
                    } else if (shopResponseResult.code == 220311) {
                        showShopOwnerDialog(() -> {
                            retryShopNotice(shopResponseResult);
                        });
                    } else {
                        uiController.showToastTip(R.string.request_shop_text_fail);
                    }
                    return;
                }
                handleShopNotice(shopResponseResult);
            }
            break;
            // 分享信息
            case 7: {
                ShareResponseInfo shareResponse = (ShareResponseInfo) data;

                uiController.dismissDialog();
                // Here the loading dialog is dismissed before any check, so every outcome below
                // ends without a spinner.
                if (shareResponse == null || !shareResponse.success || shareResponse.data == null) {
                    uiController.showToastTip("获取推荐信息失败");
                    return;
                }

                ShareInfo shareInfo = shareResponse.data;
                int type = shareInfo.getShareType();
                // Only share type 4 is used. The description comes first, then the link, with no
                // separator: for example, "Buy now " and "x.example/a" give "Buy now x.example/a".
                if (type == 4) {
                    String link = shareInfo.getShareLink();
                    String shareDesc = shareInfo.getShareDesc();
                    StringBuffer buffer = (new StringBuffer()).append(shareDesc).append(link);

                    // The text is set as composing text with cursor argument 0, so it is not
                    // committed, and then the keyboard's own panel dialog is closed.
                    inputService.setComposingText(buffer.toString(), 0);
                    keyboardView.dismissDialog();
                } else {
                    uiController.showToastTip("获取推荐信息失败");
                }
            }
            break;
            // 爆款推荐
            case 8: {
                HotStyleResponseInfo hotStyleResponse = (HotStyleResponseInfo) data;

                if (hotStyleResponse == null) {

                    uiController.dismissDialog();
                    uiController.showToastTip(R.string.request_hot_style_fail);
                    return;
                }

                // This mirrors the shop case, with the same two codes for login and shop owner but
                // with hot-style wording and toast.
                if (!hotStyleResponse.success || hotStyleResponse.code != 200) {
                    uiController.dismissDialog();
                    if (hotStyleResponse.code == 220310) {
                        showLoginDialog("您还未登录输入法账号，登录后才可使用“爆款推荐”功能");
                    } else if (hotStyleResponse.code == 220311) {
                        showShopOwnerDialog(() -> retryHotStyle(hotStyleResponse));
                    } else {
                        uiController.showToastTip(R.string.request_hot_style_fail);
                    }
                    return;
                }

                handleHotStyle(hotStyleResponse);
            }
            break;
        }
    }

    /**
     * Re-runs the success handling on the response that already failed, without making a new
     * request.
     */
    private void retryShopNotice(ShopNoticeResponseInfo shopResponseResult) {
        handleShopNotice(shopResponseResult);
    }

    private void retryHotStyle(HotStyleResponseInfo hotStyleResponse) {
        handleHotStyle(hotStyleResponse);
    }

    /**
     * A null data field fails straight away. Otherwise PosterGenerator builds the bitmap, and both
     * of its callbacks close the loading dialog.
     */
    private void handleHotStyle(final HotStyleResponseInfo hotStyleResponse) {
        final HotStyleInfo hotStyleInfo = hotStyleResponse.data;
        if (hotStyleInfo == null) {

            // 显示错误toast
            uiController.dismissDialog();
            uiController.showToastTip(R.string.request_hot_style_fail);
            return;
        }

        PosterGenerator posterGenerator = new PosterGenerator();
        posterGenerator.generate(context, hotStyleInfo, new com.valsaro.inputmethod.input.model.callback.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                String root = StoragePaths.getRootPath();
                // The file goes under the storage root plus "imagecache" and is named by the
                // current millisecond time, for example 12345.jpg, so two posters made in
                // different milliseconds do not overwrite each other.
                StringBuilder stringBuilder = new StringBuilder(root).append("imagecache").append(File.separator);
                String tmpDir = stringBuilder.toString();
                StringBuilder fileName = (new StringBuilder()).append(System.currentTimeMillis()).append(".jpg");
                String fileNameStr = fileName.toString();
                // The result of the save is not checked. The File object below is only built from
                // the same directory and name.
                BitmapUtils.saveBitmap(bitmap, tmpDir, fileNameStr);
                final File file = new File(tmpDir, fileNameStr);

                boolean wechat = AppInfoUtils.isWeChat(inputService.getEditorInfo().packageName);
                // 判断是否是微信
                if (wechat) {
                    uiController.dismissDialog();

                    // An absolute path is never empty, so in practice this path always reaches
                    // pasteImage.
                    if (TextUtils.isEmpty(file.getAbsolutePath())) {
                        uiController.showToastTip(R.string.request_hot_style_fail);
                        return;
                    }

                    pasteImage(file);
                } else {
                    uiController.dismissDialog();

                    // A fixed URL string is passed as imageUrl, together with the generated
                    // bitmap.
                    shareBitmap("www.retailer.example", bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
                uiController.dismissDialog();
                uiController.showToastTip(R.string.request_hot_style_fail);
            }
        });
    }

    /**
     * Only the image URL is used. A missing data object and an empty URL both fail with the same
     * log line and toast.
     */
    private void handleShopNotice(ShopNoticeResponseInfo shopResponse) {
        ShopNoticeInfo imageUrlResult = shopResponse.data;

        // 请求到了海报的网址
        if (imageUrlResult == null || TextUtils.isEmpty(imageUrlResult.getImageUrl())) {
            CrashReporter.logDebug(TAG, "请求开店海报图失败,shareurl为空");
            uiController.dismissDialog();
            uiController.showToastTip(R.string.request_shop_text_fail);
            return;
        }

        String posterUrl = imageUrlResult.getImageUrl();
        // 进行图片下载
        loadShopPoster(posterUrl);
    }

    /**
     * 根据图片的下载结果粘贴图片
     */
    private void pasteImage(File imageFile) {
        // Logs the path at debug level through DebugLog, while failures elsewhere go to
        // CrashReporter.
        DebugLog.debug(TAG, "do paste image: " + imageFile.getAbsolutePath());
        inputService.getInputConnection();

        // The absolute file path is set as composing text with cursor argument 0; the image data
        // itself is not sent here.
        inputService.setComposingText(imageFile.getAbsolutePath(), 0);
    }

    /**
     * Moves results of background downloads onto the main thread, where the dialog and editor
     * calls are made.
     */
    static final class ResultHandler extends Handler {
        private WeakReference<ShopRecommendHelper> owner;

        public ResultHandler(ShopRecommendHelper handlerInclude) {
            // Binding to the main looper means handleMessage runs on the UI thread, whichever
            // thread sent the message.
            super(Looper.getMainLooper());
            owner = new WeakReference<>(handlerInclude);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because the helper is held weakly, a message that arrives after the helper has been
            // collected is dropped without any UI.
            ShopRecommendHelper handlerInclude = owner.get();
            if (handlerInclude == null) {
                return;
            }

            switch (msg.what) {
                // 海报图片下载结果
                case 1: {
                    File imageFile = (File) msg.obj;
                    handlerInclude.uiController.dismissDialog();

                    // The file is checked twice, once for null and once for an empty path. Each
                    // check logs a separate reason before the same toast.
                    if (imageFile == null) {

                        CrashReporter.logDebug(TAG, "请求开店海报图失败,图片下载失败,图片为空");
                        handlerInclude.uiController.showToastTip(R.string.request_shop_text_fail);
                        return;
                    }

                    if (TextUtils.isEmpty(imageFile.getAbsolutePath())) {

                        CrashReporter.logDebug(TAG, "请求开店海报图失败,图片下载失败,路径为空");
                        handlerInclude.uiController.showToastTip(R.string.request_shop_text_fail);
                        return;
                    }

                    // This is the shop-poster path's paste step, the same one the hot-style path
                    // reaches directly.
                    handlerInclude.pasteImage(imageFile);
                }
                break;
            }
        }
    }
}
