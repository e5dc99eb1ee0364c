/*
 * Drives a phone-number sign-in screen: the user types a mobile number, requests a verification
 * code, enters it and submits it, and each reply arrives later in one shared ResultListener.
 * onCreate acquires two services from AppServiceRegistry and wires the inputs. The assist client's
 * API object is fetched on demand by attachLoginService, which registers the listener before any
 * request is sent. Code replies (type 2) start a once-a-second countdown driven by the
 * WeakHandler. Login replies (type 1) store the session and route either to finishAfterBind or to
 * a phone-binding screen, whose result returns through onActivityResult. onDestroy detaches the
 * listeners and releases both services acquired in onCreate.
 */
package com.valsaro.inputmethod.setting.view.account;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.minebex.config.AgreementConfig;
import com.valsaro.common.WeakHandler;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputmethod.setting.view.invitation.BindInviterActivity;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.activity.PrivacyWebViewActivity;
import com.valsaro.privacy.dialog.PrivacyDialogController;
import com.valsaro.inputx.R;

@AnalyseName(description = "settings/login_phone")
@PageTag(id = true, value = "LoginInputActivity")
public class LoginInputActivity extends BaseInputActivity implements WeakHandler.Callback, ConnectionListener {
    private static final String logTag = LoginInputActivity.class.getSimpleName();
    Button loginButton;
    private TextView policyText;
    private ImageView policyCheckBox;
    private boolean agreed;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Seconds left before a new code may be requested; set to 60 when a code is sent and again
     * when the countdown ends.
     */
    private int countdownSeconds;
    private ServiceClient serviceManager;
    private AssistClient assistService;
    /**
     * Login API taken from the assist client; null until attachLoginService succeeds, and its
     * pending work is cleared in onDestroy.
     */
    private DownloadService loginTask;
    Button getCodeButton;
    /**
     * Launch origin read from key_source; it decides how finishAfterBind exits and is forwarded to
     * BindPhoneActivity.
     */
    private int source;
    /**
     * True for a plain login and false for a bind request; fixed once in onCreate.
     */
    private boolean isDirectLogin;
    /**
     * Token sent with type 3 bind requests when isDirectLogin is false.
     */
    protected String bindToken;
    /**
     * One callback serves both request kinds: type 1 carries the login or bind reply and type 2
     * the code-request reply. Login replies are split by getLoginType(): 1 and 3 need a non-empty
     * session, and 3 returns to the caller with key_bind at once. Type 2 without a session but
     * with WeChat info diverts to BindPhoneActivity under request code 10010.
     */
    private ResultListener requestCallback = (requestId, response, type, time) -> {
        switch (type) {
            case 1:
                LoginResponseInfo loginInfo = (LoginResponseInfo) response;
                // The loading dialog shown in onLoginClick is dismissed for every type 1 reply,
                // whether it succeeded or not.
                dismissLoadingDialog();
                if (loginInfo != null && loginInfo.success) {
                    if (loginInfo.data == null) {
                        showToast("登录失败");
                        return;
                    }
                    DebugLog.debug(logTag, "loginInfo: " + GsonUtil.getGson().toJson(loginInfo));
                    // Types 1 and 3 store the session and profile on the assist client and
                    // broadcast the whole reply on EventBus before deciding how to leave.
                    if (loginInfo.data.getLoginType() == 1 || loginInfo.data.getLoginType() == 3) {
                        String session = loginInfo.data.getSession();
                        if (!TextUtils.isEmpty(session)) {
                            EventTracker.trackClick(new EventParams().setEventName("登录界面_登录成功"));
                            assistService.setLoginSession(session);
                            assistService.setLoginInfo(loginInfo.data);
                            showToast("登录成功");
                            EventBus.getDefault().post(loginInfo);
                            // Type 3 is the bind path; the caller receives key_bind true when the
                            // returned uid is zero or negative, and finishAfterBind is skipped.
                            if (loginInfo.data.getLoginType() == 3) {
                                setResult(Activity.RESULT_OK, new Intent().putExtra("key_bind", isUidInvalid(loginInfo.data)));
                                finish();
                                return;
                            }
                        } else {
                            showToast("登录失败");
                            return;
                        }
                    } else if (loginInfo.data.getLoginType() == 2) {
                        if (TextUtils.isEmpty(loginInfo.data.getSession())) {
                            if (loginInfo.data.getUserMember() != null && loginInfo.data.getUserMember().getWechatInfo() != null) {
                                showToast("请先绑定手机号");
                                mContext.startActivityForResult(SettingNavigator.createIntent(mContext, BindPhoneActivity.class).putExtra("key_open_id",
                                    loginInfo.data.getUserMember().getWechatInfo().getOpenID()).putExtra("key_source", source), 10010);
                                return;
                            } else {
                                showToast("登录失败");
                                return;
                            }
                        } else {
                            EventTracker.trackClick(new EventParams().setEventName("登录界面_登录成功"));
                            assistService.setLoginSession(loginInfo.data.getSession());
                            assistService.setLoginInfo(loginInfo.data);
                            showToast("登录成功");
                        }
                    } else {
                        showToast("登录失败");
                        return;
                    }
                    // Reached for login type 1, and for type 2 with a session; the uid check
                    // decides whether source 1 goes to the inviter screen.
                    finishAfterBind( isUidInvalid(loginInfo.data));
                } else {
                    showToast("登录失败, " + (loginInfo != null ? loginInfo.message : ""));
                }
                break;
            case 2:
                // A successful code request starts the countdown at 60. arg1 carries that value,
                // but handleMessage reads the field instead. A failure re-enables the button that
                // onGetCodeClick disabled.
                if (response != null && response.success) {
                    showToast(response.message);
                    countdownSeconds = 60;
                    handler.obtainMessage(1, countdownSeconds, 0).sendToTarget();
                } else {
                    showToast("获取验证码失败：" + (response != null ? response.message : ""));
                    getCodeButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    };

    /**
     * Swaps the checkbox drawable to match agreed; called after every toggle and once at the end
     * of onCreate.
     */
    private void updateAgreeIcon() {
        policyCheckBox.setImageResource(agreed ? R.drawable.ic_protocal_select : R.drawable.ic_protocal_unselect);
    }

    public LoginInputActivity() {
        super();
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_login;
    }

    /**
     * Launches for a result with request code 1001 and source 6, so finishAfterBind reports
     * RESULT_OK back. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginInputActivity.class);
        intent.putExtra("key_source", 6);
        ((Activity) context).startActivityForResult(intent, 1001);
    }

    /**
     * Starts without waiting for a result. The new-task flag lets a non-Activity context launch
     * it, and clear-top with single-top lets an instance already on top receive onNewIntent
     * instead of a new one being created.
     */
    public static void startWithSource(Context context, int source) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, LoginInputActivity.class);
        intent.putExtra("key_source", source);
        context.startActivity(intent);
    }

    /**
     * Listeners are removed before the services are released, using the same ids passed to
     * acquireService in onCreate; any pending task on the login API is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceManager.removeListener(this);
        assistService.removeListener(this);
        if (loginTask != null) {
            loginTask.clearAll();
        }
        AppServiceRegistry.releaseService(this, 16);
        AppServiceRegistry.releaseService(this, 48);
    }

    /**
     * Chooses the exit by source: 5 and 6 set RESULT_OK for the launching activity. Source 1 opens
     * the inviter screen when uidInvalid and the settings home otherwise. Any other source, such
     * as the default 2, only finishes. Example: source 1 with uid 0 opens BindInviterActivity with
     * key_source 1.
     */
    private void finishAfterBind(boolean uidInvalid) {
        if (source == 5) {
            setResult(Activity.RESULT_OK);
        }
        if (source == 6) {
            setResult(Activity.RESULT_OK);
        }
        if (source == 1) {
            if (uidInvalid) {
                mContext.startActivity(SettingNavigator.createIntent(mContext, BindInviterActivity.class).putExtra("key_source",
                    1));
            } else {
                SettingsMainActivity.start(mContext);
            }
        }
        finish();
    }

    /**
     * A uid of 0 or below counts as not yet assigned.
     */
    private static boolean isUidInvalid(LoginResponse loginResponse) {
        return loginResponse.uid <= 0L;
    }

    private void toggleAgree(View view) {
        agreed = !agreed;
        updateAgreeIcon();
    }

    /**
     * Accepts exactly 11 digits that begin with 1 and have a second digit from 3 to 9: 13812345678
     * passes, while 12812345678 and 1381234567 fail. Each failure shows a toast.
     */
    private boolean validatePhone() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || !phone.matches("^[1]([3-9])[0-9]{9}$")) {
            ToastUtil.showToastRes(this, R.string.invalid_hone, false);
            return false;
        }
        return true;
    }

    /**
     * Requests a code for the entered number through removeUrl. The button stays disabled until
     * the reply arrives; if no login API is attached yet, it is re-enabled at once so the user can
     * retry.
     */
    private void onGetCodeClick(View view) {
        if (!validatePhone()) {
            return;
        }
        getCodeButton.setEnabled(false);
        if (validatePhone()) {
            attachLoginService();
            if (loginTask != null) {
                loginTask.removeUrl(phoneInput.getText().toString());
            } else {
                getCodeButton.setEnabled(true);
            }
        }
    }

    /**
     * getAssistApi can return null while the assist service is not connected. On success
     * requestCallback is registered so that replies reach this activity. Called from each button
     * click and from onConnected.
     */
    private boolean attachLoginService() {
        loginTask = assistService.getAssistApi();
        if (loginTask == null) {
            return false;
        }
        loginTask.registerListener(requestCallback);
        return true;
    }

    /**
     * Checks run in order: agreement ticked, phone valid, code at least 4 characters. Any failure
     * shows a toast and stops before the loading dialog. isDirectLogin selects a plain login (type
     * 1, no token) or a bind request (type 3 with bindToken). If no login API is attached, the
     * dialog is dismissed at once, since no reply will come.
     */
    private void onLoginClick(View view) {
        EventTracker.trackClick(new EventParams().setEventName("示例账号登录页_确认登录按钮点击"));
        attachLoginService();
        boolean valid = true;
        if (!agreed) {
            ToastUtil.showToastText(this, "请先勾选协议哦", false);
            valid = false;
        }
        if (valid && validatePhone()) {
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString()) || verifyCodeInput.getText().toString().length() < 4) {
                ToastUtil.showToastText(this, "请输入正确的验证码", false);
                valid = false;
            }
            if (!valid) {
                return;
            }
            showLoadingDialog("正在登录中...");
            String mobile = phoneInput.getText().toString();
            String vCode = verifyCodeInput.getText().toString();
            if (loginTask != null) {
                if (isDirectLogin) {
                    EventTracker.trackClick(new EventParams().setEventName("登录界面_立即登录按钮点击"));
                    loginTask.addTask(mobile, vCode, 1, null);
                } else {
                    EventTracker.trackClick(new EventParams().setEventName("登录界面_立即绑定按钮点击"));
                    loginTask.addTask(mobile, vCode, 3, bindToken);
                }
            } else {
                dismissLoadingDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info(logTag, "onCreate: ");
        setCenterTitle("手机号登录");
        // Source defaults to 2 when the extra is missing, which makes finishAfterBind only finish.
        source = getIntent().getIntExtra("key_source", 2);
        serviceManager = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        serviceManager.addListener(this);
        assistService = (AssistClient) AppServiceRegistry.acquireService(this, 48);
        assistService.addListener(this);
        // True only when the runtime class is exactly LoginInputActivity, so subclasses submit
        // bind requests.
        isDirectLogin = this.getClass().equals(LoginInputActivity.class);
        agreed = true;
        countdownSeconds = 60;
        phoneInput = findViewById(R.id.et_login_phone);
        verifyCodeInput = findViewById(R.id.et_login_verify_code);
        getCodeButton = findViewById(R.id.bt_get_verify_code);
        loginButton = findViewById(R.id.bt_login);
        policyCheckBox = findViewById(R.id.cb_login_agree_policy);
        policyText = findViewById(R.id.tv_user_policy);
        // The get-code button starts disabled and becomes usable only once the number reaches 11
        // characters.
        getCodeButton.setEnabled(false);
        loginButton.setOnClickListener(this::onLoginClick);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void afterTextChanged(Editable s) {
                // Enabled only at exactly 11 characters; the digit pattern itself is checked on
                // click by validatePhone.
                if (s.length() == 11) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void afterTextChanged(Editable s) {
                // Login becomes enabled only at exactly 4 characters, and any other length
                // disables it.
                if (s.length() == 4) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}

        });
        getCodeButton.setOnClickListener(this::onGetCodeClick);
        policyCheckBox.setOnClickListener(this::toggleAgree);
        String policy = policyText.getText().toString();
        SpannableString builder = new SpannableString(policy);
        // Link ranges come from the bracket characters in the layout text. The first pair marks
        // the authorization link and the last pair the privacy link. The user-agreement link is
        // assumed to start two characters after the first closing bracket and to run for 8
        // characters. Example: a first closing bracket at 10 gives a user span from 12 up to, but
        // not including, 20. The text must contain the brackets, because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        int authStart = policy.indexOf("《");
        int authEnd = policy.indexOf("》");
        int userStart = authEnd + 2;
        int userEnd = userStart + 8;
        int privacyStart = policy.lastIndexOf("《");
        int privacyEnd = policy.lastIndexOf("》");
        // Each link uses the configured address when AgreementConfig returns a non-empty one, and
        // falls back to a built-in default otherwise.
        final String authUrl = !TextUtils.isEmpty(AgreementConfig.getAuthAgreementUrl()) ? AgreementConfig.getAuthAgreementUrl() :
            "https://shurufa.example/service/sampleInput/rule/authorization.html";
        final String userUrl = !TextUtils.isEmpty(AgreementConfig.getUserAgreementUrl()) ? AgreementConfig.getUserAgreementUrl() :
            "http://dsapi.example/privacy/content.html?platform=android&app_name=sample&type=2";
        final String privacyUrl = !TextUtils.isEmpty(AgreementConfig.getPrivacyUrl()) ? AgreementConfig.getPrivacyUrl() :
            "http://dsapi.example/privacy/content.html?platform=android&app_name=sample&type=1";

        // Bracket spans add 1 to the closing index because setSpan's end is exclusive, so the
        // closing bracket is included; each span also turns off underlining.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyWebViewActivity.launch(LoginInputActivity.this, authUrl, PrivacyDialogController.getLinkType(authUrl), "隐私");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, authStart, authEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                PrivacyWebViewActivity.launch(LoginInputActivity.this, userUrl, PrivacyDialogController.getLinkType(userUrl), "隐私");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, userStart, userEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyWebViewActivity.launch(LoginInputActivity.this, privacyUrl, PrivacyDialogController.getLinkType(privacyUrl), "隐私");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The same three ranges are colored, so the clickable text and the colored text match.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FA163C")), authStart, authEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FA163C")), userStart, userEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FA163C")), privacyStart, privacyEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        policyText.setText(builder);
        // A transparent highlight hides the press background, and LinkMovementMethod is required
        // for ClickableSpan taps to fire.
        policyText.setHighlightColor(getResources().getColor(R.color.transparent));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A click on the policy view itself opens the user agreement through PrivacyDialogManager.
        policyText.setOnClickListener(this::openPrivacy);
        updateAgreeIcon();
    }

    private void openPrivacy(View view) {
        PrivacyDialogManager.getInstance().openUserAgreement(this);
    }

    /**
     * Each message 1 shows the current count. It then either decrements and schedules the next
     * tick 1000 ms later or, at zero, re-enables the button with a retry label and resets the
     * count to 60. Starting from 60 this gives 61 ticks, the last replacing the "0s" label at
     * once, so about a minute in all.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                getCodeButton.setText(countdownSeconds + "s后重发");
                if (countdownSeconds == 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新获取");
                    countdownSeconds = 60;
                } else {
                    --countdownSeconds;
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Attaches the login API as soon as the assist service reports that it is connected; clicks
     * before then find loginTask null.
     */
    @Override
    public void onConnected() {
        if (assistService.checkConnected()) {
            attachLoginService();
        }
    }

    @Override
    public void onDisconnected() {}

    @Override
    public void onTimeout() {}

    /**
     * Finishes without setting a result, so a caller started through start() receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public BaseSettingView getBaseSettingView() {
        return null;
    }

    /**
     * Result of the BindPhoneActivity started from requestCallback. A missing intent or a missing
     * key_bind extra counts as true, which for source 1 sends the user to the inviter screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10010) {
            if (resultCode == Activity.RESULT_OK) {
                finishAfterBind(data == null || data.getBooleanExtra("key_bind", true));
            }
        }
    }
}
