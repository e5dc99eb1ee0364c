/*
 * Builds the settings tab with the account header and a menu list: each item logs an analytics
 * event and opens a screen, and one item is a switch mirrored to a main-service boolean. The
 * constructor acquires the assist and main service clients; once both report connected,
 * onConnected registers loginCallback with the assist API, loads the cached login and starts its
 * tasks, and destroy later releases them. WeChat auth in handleNewIntent and share picks in
 * onSelect show a loading dialog and call the assist API; loginCallback dispatches results by type
 * code, updating the header, stored login state and menu.
 */
package com.valsaro.inputmethod.setting.view.tab.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.input.ime.UiHost;
import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseManagerActivity;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.UserMember;
import com.valsaro.inputmethod.service.assist.http.request.model.WechatInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.base.tab.SettingTab;
import com.valsaro.inputmethod.setting.base.tab.TabTitleData;
import com.valsaro.inputmethod.setting.view.AboutActivity;
import com.valsaro.inputmethod.setting.view.AccountActivity;
import com.valsaro.inputmethod.setting.view.account.BindPhoneActivity;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputmethod.setting.view.base.ThrottleClickListener;
import com.valsaro.inputmethod.setting.view.dialog.LoadingDialog;
import com.valsaro.inputmethod.setting.view.sign.SignForPasteActivity;
import com.valsaro.inputmethod.setting.view.tab.more.menu.ArrowMenuItem;
import com.valsaro.inputmethod.setting.view.tab.more.menu.CheckBoxMenuItem;
import com.valsaro.inputmethod.setting.view.tab.more.menu.BaseMenuItem;
import com.valsaro.inputmethod.setting.view.tab.more.menu.MenuListView;
import com.valsaro.inputmethod.update.DismissCallback;
import com.valsaro.inputmethod.update.UpdatePresenter;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;
import com.valsaro.share.ShareCodes;
import com.valsaro.share.ShareDialog;
import com.valsaro.share.ShareManager;
import com.valsaro.share.ShareMenuAdapter;
import com.valsaro.share.ShareParams;
import com.valsaro.share.ShareFactory;

/**
 * One object serves several roles: UpdatePresenter uses it as dialog host and dismiss callback,
 * ShareDialog reports the picked item to onSelect, and both service clients are given it as a
 * listener in the constructor.
 */
public class MoreTab implements View.OnClickListener,
        ShareMenuAdapter.OnShareItemListener, ConnectionListener, DismissCallback, UiHost, SettingTab,
        EmojiUpdateListener {
    private static final String TAG = "a";
    /**
     * Used for inflation, toasts, string and drawable lookups and every screen launch, and
     * finished by onDismissed.
     */
    private Activity activity;
    private LinearLayout rootView;

    private MenuListView menuList;
    /**
     * Header views of the login area; updateProfile and showAnonymousState switch their visibility
     * and the click action of loginParent.
     */
    private final View loginParent;
    private final ImageView avatarView;
    private final TextView nicknameView;
    private final TextView loginStatusView;
    /**
     * Kept as a field because bindClipboardSwitch and collapse both re-read its checked state from
     * the main service.
     */
    private CheckBoxMenuItem clipboardItem;

    /**
     * Only set up in the constructor; its dismissal reaches onDismissed, which finishes the
     * activity.
     */
    private UpdatePresenter wechatHelper;
    private AssistClient externalService;

    private ServiceClient mainService;
    /**
     * Assist API, null until onConnected runs with the assist client connected; destroy, collapse,
     * handleNewIntent and onSelect all use it.
     */
    private DownloadService loginService;
    /**
     * Current login data; null or an anonymous login makes handleNewIntent start a login, any
     * other value makes it bind WeChat instead.
     */
    private LoginResponse loginResponse;
    /**
     * Set by destroy so showDialog refuses to show dialogs afterwards.
     */
    private boolean destroyed;
    /**
     * Last dialog passed to showDialog; dismissDialog closes only this one.
     */
    private Dialog dialog;

    /**
     * Builds the whole view tree and menu at once; login data is not read here but later in
     * onConnected or show, once the assist client reports connected.
     */
    public MoreTab(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the tab host that receives getView decides where the layout
        // is attached.
        rootView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.setting_more, null);

        menuList = (MenuListView) rootView.findViewById(R.id.more_setting_list);
        loginParent = rootView.findViewById(R.id.login_parent);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_setting_head);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_setting_nickname);
        loginStatusView = (TextView) rootView.findViewById(R.id.login_status);

        // The presenter gets this tab as its dialog host and dismiss callback right after
        // creation.
        wechatHelper = new UpdatePresenter(this.activity, null);
        wechatHelper.dialogHost = this;
        wechatHelper.dismissListener = this;
        // 48: assist service, 16: main service
        externalService = (AssistClient) AppServiceRegistry.acquireService(this.activity, 48);
        mainService = (ServiceClient) AppServiceRegistry.acquireService(this.activity, 16);
        // Both registrations are undone in destroy.
        externalService.addListener(this);
        mainService.addKeyListener(this);

        // Each arrow item repeats the same steps: icon and title resources, a
        // ThrottleClickListener that logs a click event and opens a screen, then addItem with a
        // boolean flag.
        BaseMenuItem frequentReply = new ArrowMenuItem();
        frequentReply.iconRes = R.drawable.ic_set_reply;
        // setOnClickListener returns the item, which is why its result is reassigned here and
        // passed straight to addItem for the later items.
        frequentReply = frequentReply.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                EventParams params = new EventParams()
                        .setEventName("输入法_设置页_常用回复点击");
                EventTracker.trackClick(params);

                UserPhraseManagerActivity.launch(activity);
            }
        });
        frequentReply.titleRes = R.string.setting_frequent_reply;
        menuList.addItem(frequentReply, false);

        // No click listener is set here; the checked state and its toggle handler are attached by
        // bindClipboardSwitch.
        clipboardItem = new CheckBoxMenuItem();
        clipboardItem.iconRes = R.drawable.ic_set_copy;
        clipboardItem.titleRes = R.string.clipboard_title;
        menuList.addItem(clipboardItem, false);

        ArrowMenuItem signForPasteItem = new ArrowMenuItem();
        signForPasteItem.iconRes = R.drawable.ic_unfolded;
        signForPasteItem.titleRes = R.string.setting_sign_for_paste;
        menuList.addItem(signForPasteItem.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                EventParams params = new EventParams()
                        .setEventName("设置页_不折叠签名点击");
                EventTracker.trackClick(params);

                SettingNavigator.start(activity, SignForPasteActivity.class);
            }
        }), false);

        ArrowMenuItem imeSetsItem = new ArrowMenuItem();
        imeSetsItem.iconRes = R.drawable.ic_set_input;
        imeSetsItem.titleRes = R.string.ime_setting_title;
        menuList.addItem(imeSetsItem.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                // Built with pageEventBuilder, so this event carries the settings/more router,
                // unlike items that start from plain EventParams.
                EventParams params = pageEventBuilder()
                        .setEventName("设置界面_输入法设置点击");
                EventTracker.trackClick(params);
                // Opens the settings screen through SettingIntents with no extra data and the
                // value 2048.
                SettingIntents.launch(activity, null, 2048);
            }
        }), true);

        BaseMenuItem suggestItem = new ArrowMenuItem();
        suggestItem.iconRes = R.drawable.ic_set_share;
        suggestItem.titleRes = R.string.setting_recommend;
        menuList.addItem(suggestItem.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                // Two events are logged per click: a plain one and a second one tagged with the
                // page router.
                EventParams recommendParams = new EventParams()
                        .setEventName("设置页_推荐星河输入法给好友点击");
                EventTracker.trackClick(recommendParams);

                EventParams params = pageEventBuilder()
                        .setEventName("设置界面_分享按钮点击");
                EventTracker.trackClick(params);

                // The dialog shows at most two columns and reports the chosen item to onSelect on
                // this tab.
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.maxColumns = 2;
                shareDialog.show(activity, "weixin_timeline", MoreTab.this);
            }
        }), true);

        ArrowMenuItem feedbackItem = new ArrowMenuItem();
        feedbackItem.iconRes = R.drawable.ic_set_suggestion;
        feedbackItem.titleRes = R.string.setting_suggestion_feedback;
        menuList.addItem(feedbackItem.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                EventParams params = new EventParams()
                        .setEventName("设置页_意见反馈点击");
                EventTracker.trackClick(params);

                // Opens the feedback page in the in-app web view, using the item's own title
                // string as the page title.
                WebViewInputActivity.start(activity,
                        "https://ime.example/service/input/feedback.html",
                        activity.getResources()
                                .getString(R.string.setting_suggestion_feedback), true);
            }
        }), false);

        ArrowMenuItem aboutItem = new ArrowMenuItem();
        aboutItem.iconRes = R.drawable.ic_setting_about;
        aboutItem.titleRes = R.string.setting_about;
        menuList.addItem(aboutItem.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                EventParams params = new EventParams()
                        .setEventName("设置页_关于星河输入法点击");
                EventTracker.trackClick(params);

                SettingNavigator.start(activity, AboutActivity.class);
            }
        }), false);

        ArrowMenuItem accountMenuItem = new ArrowMenuItem();
        accountMenuItem.iconRes = R.drawable.ic_set_input;
        accountMenuItem.titleRes = R.string.setting_account;
        menuList.addItem(accountMenuItem.setOnClickListener(new ThrottleClickListener() {
            @Override
            public final void onThrottledClick() {
                EventParams params = new EventParams()
                        .setEventName("设置页_账号设置点击");
                EventTracker.trackClick(params);
                SettingNavigator.start(activity, AccountActivity.class);
            }
        }), true);

        // One refresh after all items are added; the clipboard switch is bound afterwards because
        // it needs the main service client acquired above.
        menuList.notifyDataChanged();
        bindClipboardSwitch();
    }

    /**
     * Single handler for every assist API result: type picks the request kind and result is cast
     * to the response class that kind returns. Most branches close the loading dialog first, then
     * toast and return early on failure.
     */
    private ResultListener loginCallback = new ResultListener() {
        @Override
        public void onResult(int code, ApiResponse result, int type, long data) {
            switch (type) {
                // login
                case 1:
                    LoginResponseInfo loginResult = (LoginResponseInfo) result;
                    dismissDialog();
                    // A null result and success=false both fail; the server message is appended
                    // only when a result object exists.
                    if (loginResult == null || !loginResult.success) {
                        showToastTip("登录失败, " + (loginResult != null ? loginResult.message : ""));
                        return;
                    }

                    LoginResponse loginData = loginResult.data;
                    if (loginData == null) {
                        showToastTip("登录失败");
                        return;
                    }
                    DebugLog.debug(TAG, "loginInfo: " + GsonUtil.getGson().toJson(loginResult));
                    // A successful response with no session is not treated as a login: if it
                    // carries WeChat info the user is sent to bind a phone using the open ID,
                    // otherwise the login fails.
                    if (TextUtils.isEmpty(loginData.getSession())) {
                        // a WeChat account without a session still needs a phone number
                        if (loginData.getUserMember() != null && loginData.getUserMember().getWechatInfo() != null) {
                            showToastTip("请先绑定手机号");
                            BindPhoneActivity.startWithOpenId(activity, loginData.getUserMember().getWechatInfo().getOpenID());
                            return;
                        }
                        showToastTip("登录失败");
                        return;
                    }
                    // Only a session-bearing response is kept, both locally and in the assist
                    // client, where loadLoginInfo reads it back later.
                    loginResponse = loginData;
                    menuList.notifyDataChanged();
                    externalService.setLoginInfo(loginResponse);
                    externalService.setLoginSession(loginResponse.getSession());
                    updateProfile(loginData);
                    showToastTip("登录成功");
                    break;

                // WeChat bind
                case 4:
                    // Binding keeps the current login and only copies the new WeChat info into its
                    // user member before storing the merged object again.
                    LoginResponseInfo loginInfo = (LoginResponseInfo) result;
                    dismissDialog();
                    if (loginInfo == null || !loginInfo.success) {
                        showToastTip("绑定失败, " + (loginInfo != null ? loginInfo.message : ""));
                        return;
                    }

                    LoginResponse boundResponse = loginInfo.data;
                    if (boundResponse == null) {
                        showToastTip("绑定失败");
                        return;
                    }
                    UserMember userMember = boundResponse.getUserMember();
                    if (userMember == null) {
                        showToastTip("绑定失败");
                        return;
                    }
                    WechatInfo wechatInfo = userMember.getWechatInfo();
                    if (wechatInfo == null) {
                        showToastTip("绑定失败");
                        return;
                    }

                    loginResponse.getUserMember().setWechatInfo(wechatInfo);
                    externalService.setLoginInfo(loginResponse);
                    menuList.notifyDataChanged();
                    showToastTip("绑定成功");
                    break;

                // WeChat unbind
                case 5:
                    CommonResponseInfo unbindInfo = (CommonResponseInfo) result;
                    onUnbindResult(unbindInfo);
                    break;

                // anonymous login
                case 9:
                    // Anonymous login shows no dialog or toast; failure is ignored and success
                    // only reloads the login held by the assist client via loadLoginInfo.
                    LoginResponseInfo anonResponse = (LoginResponseInfo) result;
                    DebugLog.debug(TAG, "doAnonLoginResult: result = " + GsonUtil.getGson().toJson(anonResponse));
                    if (anonResponse == null || !anonResponse.success) {
                        return;
                    }
                    loadLoginInfo();
                    break;

                // logout
                case 3:
                    CommonResponseInfo logoutResponse = (CommonResponseInfo) result;
                    dismissDialog();
                    // A failed logout leaves the current login and header untouched.
                    if (logoutResponse == null || !logoutResponse.success) {
                        showToastTip("退出登录失败");
                        return;
                    }
                    EventTracker.trackClick(pageEventBuilder()
                            .setEventName("设置界面_退出登录成功"));
                    showToastTip("退出登录成功");
                    // Clears the local copy and the login info, session and inviter info held by
                    // the assist client before resetting the header to the anonymous state.
                    loginResponse = null;
                    externalService.setLoginInfo(null);
                    externalService.setLoginSession(null);
                    externalService.setInviterInfo(null);
                    menuList.notifyDataChanged();
                    showAnonymousState();
                    break;

                // personal info
                case 13:
                    LoginResponseInfo loginResponseInfo = (LoginResponseInfo) result;
                    DebugLog.debug(TAG, "doGetPersonalInfoResult: result = " + GsonUtil.getGson().toJson(loginResponseInfo));
                    dismissDialog();
                    // Failure is silent here, and the profile is updated only when the response
                    // has a user member with user info.
                    if (loginResponseInfo != null && loginResponseInfo.success) {
                        LoginResponse response = loginResponseInfo.data;
                        if (response != null && response.getUserMember() != null && response.getUserMember().getUserInfo() != null) {
                            externalService.setLoginInfo(response);
                            updateProfile(response);
                        }
                    }
                    break;

                // share info
                case 7:
                    // The server response, not the item picked in onSelect, decides the platform
                    // and content of the share.
                    ShareResponseInfo shareResponse = (ShareResponseInfo) result;
                    dismissDialog();
                    // A missing data object counts as a failure just like success=false.
                    if (shareResponse == null || !shareResponse.success || shareResponse.data == null) {
                        showToastTip("分享失败");
                        return;
                    }
                    ShareInfo shareInfo = shareResponse.data;
                    // The callback is attached to the platform for platformType before the share is
                    // started with the same platformType.
                    final int platformType = ShareCodes.toPlatformType(shareInfo.getShareType());
                    ShareFactory.create(platformType)
                            .setCallback((success, platform, sharedParams, errMsg) ->
                                    onShareCallback(success, platform, sharedParams, errMsg));
                    ShareManager.Builder builder = new ShareManager.Builder();
                    final ShareParams shareParams = new ShareParams();
                    shareParams.description = shareInfo.getShareDesc();
                    shareParams.url = shareInfo.getShareLink();
                    shareParams.title = shareInfo.getShareTitle();
                    shareParams.imageUrl = shareInfo.getShareImageUrl();
                    // Share way 2 forces an image share, way 1 replaces the image URL with the
                    // share icon, and any other value keeps the response's image URL as is.
                    if (shareInfo.getShareWay() == 2) {
                        shareParams.forceImage = true;
                    } else if (shareInfo.getShareWay() == 1) {
                        shareParams.imageUrl = shareInfo.getShareIcon();
                    }
                    // The builder copies shareParams only after the share-way adjustment. It must stay
                    // below that if chain.
                    builder.title = shareParams.title;
                    builder.description = shareParams.description;
                    builder.url = shareParams.url;
                    builder.imageUrl = shareParams.imageUrl;
                    builder.image = shareParams.image;
                    builder.forceImage = shareParams.forceImage;
                    builder.build().share(activity, platformType);
                    break;

                default:
                    // Unknown types are only logged; no dialog is dismissed for them.
                    DebugLog.error(TAG, "error type ");
                    break;
            }
        }
    };

    /**
     * Fresh params on every call, tagged with the settings/more router; callers add the event
     * name.
     */
    private static EventParams pageEventBuilder() {
        return new EventParams().setRouter("settings/more");
    }

    /**
     * Permission results, initialize, expand, pause, onDisconnected and both launchActivity hooks
     * are left empty on this tab.
     */
    @Override
    public final void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public final void initialize(Intent intent) {
    }

    /**
     * Marks the tab destroyed first so no dialog can be shown afterwards, closes any open one,
     * then releases both services and removes this tab as listener; loginService is checked
     * because it is only set once onConnected has seen the assist client connected.
     */
    @Override
    public final void destroy() {
        destroyed = true;
        dismissDialog();
        AppServiceRegistry
                .releaseService(activity, 16);
        mainService.removeKeyListener(this);
        externalService.removeListener(this);
        if (loginService != null) {
            loginService.clearAll();
        }
        AppServiceRegistry
                .releaseService(activity,
                        48);
    }

    /**
     * Registered with the main service with addKeyListener; expression pack changes need nothing
     * on this tab.
     */
    @Override
    public void onAdd(EmojiPack pack) {
    }

    @Override
    public void onRemove(EmojiPack pack) {
    }

    @Override
    public void onUpdate(String packageName, int state) {
    }

    @Override
    public void onReset() {
    }

    /**
     * Does work only when both clients report connected at the time of the call.
     */
    @Override
    public void onConnected() {
        if (!mainService.checkConnected()) {
            return;
        }

        if (externalService.checkConnected()) {
            // Re-reads the switch now that the main service is connected.
            bindClipboardSwitch();
            loginService = externalService.getAssistApi();
            if (loginService != null) {
                // The callback is registered before loadLoginInfo and startAll, so results of the
                // started tasks can reach loginCallback.
                loginService.registerListener(loginCallback);
            }
            loadLoginInfo();
            if (loginService != null) {
                loginService.startAll();
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * 页面入口点击登录
     */
    private void onLoginViewClicked(View view) {
        openLogin();
    }

    /**
     * Logs the click, toasts the new state, then writes it to the main service setting that
     * collapse and bindClipboardSwitch read back.
     */
    private void onClipboardToggled(CompoundButton compoundButton, boolean isChecked) {
        EventParams params = new EventParams()
                .setEventName("设置页_粘贴版开关点击");
        EventTracker.trackClick(params);

        showToastTip(isChecked ? "粘贴功能已开启" : "粘贴功能已关闭");
        // 20519: paste switch setting
        mainService.setBoolean(20519, isChecked);
    }

    /**
     * Sets the switch from the main service's current value and then attaches the toggle handler;
     * setChecked returns the item, so both happen on the same object.
     */
    private void bindClipboardSwitch() {
        if (clipboardItem != null && mainService != null) {
            clipboardItem.setChecked(mainService.isRunning(20519))
                    .checkedListener = (compoundButton, isChecked) -> onClipboardToggled(compoundButton, isChecked);
        }
    }

    /**
     * 微信解绑解绑结果
     */
    private void onUnbindResult(CommonResponseInfo response) {
        // On success removes the WeChat info from the current login and stores the result in the
        // assist client; in both outcomes a single toast reports it.
        dismissDialog();
        String message;
        if (response == null || !response.success) {
            message = "解绑失败";
        } else {
            loginResponse.getUserMember().setWechatInfo(null);
            externalService.setLoginInfo(loginResponse);
            menuList.notifyDataChanged();
            message = "解绑成功";
        }
        showToastTip(message);
    }

    /**
     * Name and avatar change only when a non-empty user name exists; otherwise the header keeps
     * its earlier text and image. An anonymous login then hides the name and makes the header open
     * the login screen, while any other login removes that click action.
     */
    private void updateProfile(LoginResponse loginResponse) {
        if (loginResponse != null && loginResponse.getUserMember() != null && loginResponse.getUserMember().getUserInfo() != null && !TextUtils.isEmpty(loginResponse.getUserMember().getUserInfo().getUserName())) {
            nicknameView.setText(loginResponse.getUserMember().getUserInfo().getUserName());
            nicknameView.setVisibility(View.VISIBLE);

            ImageLoadHelper.loadImageWithPlaceholder(activity, avatarView, loginResponse.getUserMember().getUserInfo().getAvatar());
        }

        if (loginResponse.isAnonLogin()) {
            loginStatusView.setVisibility(View.VISIBLE);
            loginParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnonViewClicked(view);
                }
            });
            nicknameView.setVisibility(View.GONE);
        } else {
            loginParent.setOnClickListener(null);
            loginStatusView.setVisibility(View.GONE);
            nicknameView.setVisibility(View.VISIBLE);
        }
        menuList.notifyDataChanged();
    }

    /**
     * Logs the settings icon click, resets the assist API when a login session exists, and syncs
     * the clipboard switch with the main service setting.
     */
    @Override
    public final void collapse() {
        EventParams params = new EventParams()
                .setEventName("输入法_设置icon点击");
        EventTracker.trackClick(params);
        if (externalService != null && externalService.checkConnected() && !TextUtils.isEmpty(externalService.getLoginSession()) && loginService != null) {
            loginService.reset();
        }
        if (clipboardItem != null && mainService != null) {
            clipboardItem.setChecked(mainService.isRunning(20519));
        }
    }

    @Override
    public final void expand() {

    }

    @Override
    public void launchActivity(Intent intent) {
    }

    @Override
    public void launchActivity(Intent intent, final Runnable runnable) {

    }

    /**
     * The field still holds the dialog after dismissal; isShowing keeps a second call from
     * dismissing it again.
     */
    @Override
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false without showing once destroyed; otherwise the previous dialog is closed first,
     * so only the newest one is tracked.
     */
    @Override
    public boolean showDialog(Dialog dialog) {
        if (destroyed) {
            return false;
        }

        dismissDialog();
        dialog.show();
        this.dialog = dialog;
        return true;
    }

    @Override
    public void showToastTip(int redId) {
        // Takes a string resource id; the other overload takes the text itself.
        Toast.makeText(activity, redId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToastTip(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A new object on every call; title and icons are read from resources each time they are asked
     * for.
     */
    @Override
    public TabTitleData getTitleData() {
        return new TabTitleData() {
            @Override
            public String getTitle() {
                return activity.getString(R.string.tab_more);
            }

            @Override
            public Drawable getIcon() {
                return activity.getResources().getDrawable(R.drawable.setting_tab_more_ic);
            }

            @Override
            public Drawable getSelectedIcon() {
                return activity.getResources().getDrawable(R.drawable.setting_tab_more_ic_pressed);
            }
        };
    }

    @Override
    public int getViewType() {
        return 1920;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

    }

    @Override
    public void onWindowFocusChanged(final boolean windowFocused) {


    }

    @Override
    public final void pause() {
    }

    /**
     * Only intents whose key_state is wechat_auth are handled. key_errcode defaults to -2 when
     * absent, and any code other than 0 toasts a failure. With code 0 and no login or an anonymous
     * one, the auth code starts a login through addTask; with any other login it is passed to
     * queryUrl to bind WeChat.
     */
    @Override
    public void handleNewIntent(Intent intent) {
        String action = intent.getStringExtra("key_state");
        if (TextUtils.equals(action, "wechat_auth")) {
            int errorCode = intent.getIntExtra("key_errcode", -2);
            DebugLog.info(TAG, "onNewIntent: errorCode = " + errorCode);
            switch (errorCode) {
                case 0:
                    String authCode = intent.getStringExtra("key_code");
                    if (loginResponse == null || loginResponse.isAnonLogin()) {
                        showLoadingDialog("正在登录", true);
                        loginService.addTask(null, null, 2, authCode);
                    } else {
                        showLoadingDialog("正在绑定", true);
                        loginService.queryUrl(authCode);
                    }
                    break;

                default:
                    showToastTip("微信登录失败");
                    return;
            }
        }
    }

    /**
     * The header is reloaded on each show only while the assist client is connected; the menu is
     * refreshed either way.
     */
    @Override
    public void show(Intent intent) {
        if (externalService != null && externalService.checkConnected()) {
            loadLoginInfo();
        }
        menuList.notifyDataChanged();
    }

    /**
     * Both header click handlers end here; the login screen is started with 2 as its source.
     */
    private void openLogin() {
        EventParams params = pageEventBuilder()
                .setEventName("设置界面_登录");
        EventTracker.trackClick(params);

        LoginHomeActivity.startWithSource(activity, 2);
    }

    private void onAnonViewClicked(View view) {
        openLogin();
    }


    /**
     * A null login leads to the anonymous header; anything else, anonymous logins included, goes
     * through updateProfile.
     */
    private void loadLoginInfo() {
        loginResponse = null;
        loginResponse = externalService.getLoginResponse();
        DebugLog.debug(TAG, "loginInfo=" + GsonUtil.getGson().toJson(loginResponse));
        if (loginResponse == null) {
            showAnonymousState();
            return;
        }
        updateProfile(loginResponse);
    }

    /**
     * Resets the header to the default icon with the login prompt visible and the name hidden; a
     * header click then opens the login screen.
     */
    private void showAnonymousState() {
        loginStatusView.setVisibility(View.VISIBLE);
        nicknameView.setVisibility(View.GONE);
        avatarView.setImageResource(R.drawable.default_user_icon);
        loginParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginViewClicked(view);
            }
        });
        menuList.notifyDataChanged();
    }

    /**
     * Runs when the UpdatePresenter's dialog is dismissed, since this tab is its dismiss listener,
     * and finishes the hosting activity.
     */
    @Override
    public final void onDismissed() {
        activity.finish();
    }

    /**
     * Converts the picked item to a type code and asks the assist API for share data through
     * setTaskStatus while a non-cancelable loading dialog is up.
     */
    @Override
    public final void onSelect(int shareType) {
        final int type = ShareCodes.toWechatType(shareType);
        showLoadingDialog("正在获取分享数据，请稍等", false);
        loginService.setTaskStatus(type, 10);
    }

    /**
     * Only a failure is reported; a successful share shows nothing.
     */
    private void onShareCallback(boolean success, String type, ShareParams params, String errMsg) {
        if (!success) {
            showToastTip("分享失败");
            return;
        }
    }

    /**
     * Goes through showDialog, so the loading dialog replaces any open dialog and is not shown
     * after destroy.
     */
    private void showLoadingDialog(String msg, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity, msg);
        dialog.setCancelable(cancelable);
        showDialog(dialog);
    }

}
