/*
 * Shows the login choice page: a quick-login button that hands off to AuthLoginLauncher, a link to
 * the account login form, and a policy checkbox that must be ticked before either one proceeds.
 * When a later intent reaches onNewIntent with a non-empty token extra, the token is submitted as
 * a task to the assist service. The answer comes back through assistCallback to onLoginResult,
 * which stores the session and closes the page. onCreate acquires two app services with this page
 * as listener, and onConnected binds the assist API. onDestroy removes these registrations and
 * releases both services.
 */
package com.valsaro.inputmethod.setting.view.account;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.inputx.R;

@PageTag(id = true, value = "LoginHomeActivity")
@AnalyseName(description = "settings/login")
public class LoginHomeActivity extends BaseInputActivity {

    private Button loginButton;
    private TextView phoneLoginText;
    private ImageView agreeCheckBox;
    private TextView policyText;
    AuthLoginLauncher helper;
    private ServiceClient mainService;
    private AssistClient externalService;
    private DownloadService assistClient;

    /**
     * Only the checkbox toggles this flag. Both login entries refuse to go on while it is false.
     */
    boolean agreedPolicy = false;

    /**
     * Records where the page was opened from, read from key_source in onCreate. It is 2 when the
     * extra is absent and 3 from startFreshTask; the values 1 and 5 change what happens after
     * login and on back.
     */
    int source;

    /**
     * The assist service reports all of its tasks through this one listener, so it forwards only
     * request type 22 to onLoginResult and ignores the others.
     */
    private ResultListener assistCallback = (taskId, result, requestType, errorType) -> {
        if (requestType == 22) {
            onLoginResult(taskId, result, requestType, errorType);
        }
    };

    /**
     * The result is cast straight to LoginResponseInfo. The loading dialog is dismissed before any
     * branch runs. A non-empty session is the only path that skips the failure toast, because it
     * returns early after calling finish.
     */
    private void onLoginResult(int taskId, ApiResponse result, int requestType, long errorType) {
        LoginResponseInfo response = (LoginResponseInfo) result;
        dismissLoadingDialog();

        // This default text covers both a null response and a successful response that carries no
        // data.
        String toastTip = "登录失败";

        if (response != null && response.success) {
            LoginResponse loginResponse = response.data;
            if (loginResponse == null) {
                toastTip = "登录失败";
            } else {
                String token = loginResponse.getSession();
                // An empty or null session counts as a failure even when the response reports
                // success.
                if (TextUtils.isEmpty(token)) {
                    toastTip = "登录失败,没有获取到session";
                } else {
                    externalService.setLoginSession(token);
                    externalService.setLoginInfo(loginResponse);
                    showToast("登录成功");

                    // Source 5 sets RESULT_OK, which only matters when the page was started for a
                    // result. Source 1 reopens the settings main screen, the same as onBackPressed
                    // does for that source.
                    if (source == 5) {
                        setResult(Activity.RESULT_OK);
                    }
                    if (source == 1) {
                        SettingsMainActivity.start(mContext);
                    }
                    finish();

                    return;
                }
            }
        } else if (response != null) {
            // An unsuccessful response appends its own message after the fixed failure prefix.
            toastTip = "登录失败, " + response.message;
        }

        showToast(toastTip);
    }

    /**
     * Opens the page with source 3. NEW_TASK allows a context that is not an Activity to start it.
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task, so that instance
     * gets the intent in onNewIntent instead of a second copy being created.
     */
    public static void startFreshTask(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, LoginHomeActivity.class);
        intent.putExtra("key_source", 3);
        context.startActivity(intent);
    }

    /**
     * Unlike startFreshTask, this adds no flags, so the caller's own task decides where the page
     * opens.
     */
    public static void startWithSource(Context context, int source) {
        Intent intent = new Intent();
        intent.setClass(context, LoginHomeActivity.class);
        intent.putExtra("key_source", source);
        context.startActivity(intent);
    }

    /**
     * Flips the agreement flag and swaps the checkbox image to match the new state.
     */
    private void onAgreeClick(View v) {
        agreedPolicy = !agreedPolicy;
        agreeCheckBox.setImageResource(agreedPolicy ? R.drawable.ic_protocal_select :
                R.drawable.ic_protocal_unselect);
    }

    /**
     * Fetches the assist API from the external client and registers assistCallback on it. It
     * returns false without registering when getAssistApi gives null. It runs from onConnected and
     * again on each token in onNewIntent, and it calls registerListener each time.
     */
    private boolean bindAssistService() {
        assistClient = externalService.getAssistApi();
        if (assistClient == null) {
            return false;
        }
        assistClient.registerListener(assistCallback);
        return true;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_login_home;
    }

    /**
     * From source 1 the settings main screen is opened before finishing. Any other source just
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (source == 1) {
            SettingsMainActivity.start(this);
            finish();
            return;
        }
        finish();
    }

    @Override
    public void onConnected() {
        if (externalService.checkConnected()) {
            bindAssistService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration lets onEventMainThread close the page when a LoginResponseInfo is
        // posted. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Defaults to 2 when the intent carries no key_source, for example when the page is opened
        // without either static starter.
        source = getIntent().getIntExtra("key_source", 2);

        loginButton = ((Button) findViewById(R.id.bt_login));
        phoneLoginText = ((TextView) findViewById(R.id.tv_login_with_phone));
        agreeCheckBox = (ImageView) findViewById(R.id.cb_login_agree_policy);
        policyText = (TextView) findViewById(R.id.tv_user_policy);

        helper = new AuthLoginLauncher(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before the agreement check, so blocked taps are tracked as
                // well.
                EventTracker.trackClick(new EventParams()
                        .setEventName("登录页_橙果快捷登录点击"));


                if (!agreedPolicy) {
                    ToastUtil.showToastText(LoginHomeActivity.this, "请先同意协议", false);
                    return;
                }

                // When the launcher is missing or reports login unavailable, the page only shows a
                // long hint toast and starts nothing.
                if (helper == null || !helper.isLoginAvailable()) {
                    ToastUtil.showToastText(LoginHomeActivity.this,
                            "橙果APP未下载或版本过低，试试橙果账号登录吧", true);
                } else {
                    helper.launchLogin();
                }
            }
        });

        phoneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackClick(new EventParams()
                        .setEventName("登录页_橙果账号登录点击"));

                if (!agreedPolicy) {
                    ToastUtil.showToastText(LoginHomeActivity.this, "请先同意协议", false);
                    return;
                }

                // Passes this page's source through to the account login form.
                LoginInputActivity.startWithSource(LoginHomeActivity.this, source);
            }
        });
        agreeCheckBox.setOnClickListener(v -> onAgreeClick(v));

        // The spans come from the first and the last 《…》 pair, and each end index includes the
        // closing bracket. For 同意《用户协议》和《隐私政策》 the agreement span is 2 to 8 and the policy span is
        // 9 to 15. If the text holds only one pair, both spans cover it. The text must hold at
        // least one pair, because setSpan rejects the -1 that indexOf returns when a bracket is
        // missing.
        String content = policyText.getText().toString();
        SpannableString ss = new SpannableString(content);
        int agreementLeftIndex = content.indexOf("《");
        int agreementRightIndex = content.indexOf("》") + 1;
        int policyLeftIndex = content.lastIndexOf("《");
        int policyRightIndex = content.lastIndexOf("》") + 1;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyDialogManager.getInstance().openUserAgreement(LoginHomeActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreementLeftIndex, agreementRightIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                PrivacyDialogManager.getInstance().openPrivacyPolicy(LoginHomeActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, policyLeftIndex, policyRightIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FA163C")), agreementLeftIndex,
                agreementRightIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FA163C")), policyLeftIndex,
                policyRightIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        policyText.setText(ss);
        // A transparent highlight hides the background that would otherwise be painted behind a
        // span while it is tapped.
        policyText.setHighlightColor(getResources().getColor(R.color.transparent));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Service ids 16 and 48 are released with the same ids in onDestroy. Adding this page as a
        // listener is what brings the onConnected call that binds the assist API.
        mainService = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        mainService.addListener(this);

        externalService = (AssistClient) AppServiceRegistry
                .acquireService(this, 48);
        externalService.addListener(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();

        // Listeners are removed before the services are released, matching the order in which
        // onCreate set them up.
        mainService.removeListener(this);
        externalService.removeListener(this);


        // assistClient stays null unless bindAssistService found an API, so clearAll runs only
        // after a successful bind.
        if (assistClient != null) {
            assistClient.clearAll();
        }

        AppServiceRegistry.releaseService(this, 16);
        AppServiceRegistry.releaseService(this, 48);
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * EventBus calls this on the main thread for any posted LoginResponseInfo, and it closes the
     * page whatever the content is.
     */
    public void onEventMainThread(LoginResponseInfo info) {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent, which the token check below reads.
        setIntent(intent);

        // Only an intent carrying a non-empty token starts a login. The loading dialog shown here
        // is dismissed in onLoginResult once a type-22 response arrives. Whenever
        // bindAssistService returns true, assistClient has been set.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("token"))) {
            if (bindAssistService()) {
                if (assistClient != null) {
                    showLoadingDialog("正在登录中...");
                    assistClient.addTask(null, null, 5, getIntent()
                            .getStringExtra("token"));
                }
            }
        }
    }

    @Override
    public boolean useToolBarHelper() {
        return false;
    }
}
