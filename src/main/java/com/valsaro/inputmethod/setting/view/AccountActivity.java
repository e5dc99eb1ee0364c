/*
 * Shows the account screen: the bound phone number, an account-cancellation row and a logout
 * button, all driven by the login state held by the AssistClient service. onCreate acquires the
 * client and registers for its callbacks. onConnected then reads the login response, registers
 * accountListener on the client's DownloadService and builds the click handlers through
 * refreshLoginState. Logout goes from the button through a confirmation dialog to resumeAll.
 * accountListener handles replies by id: id 3 clears the stored login and closes the screen, and
 * id 23 fills in the phone number and the cancellation link.
 */
package com.valsaro.inputmethod.setting.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.myinfo.AccountInfoResponseInfo;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.ThrottleClickListener;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;

public class AccountActivity extends BaseInputActivity {
    private TextView phoneNumView;
    private ConstraintLayout accountService;
    private Button loginButton;

    /**
     * Lets onResume skip its first call, so the initial load happens only in onConnected; later
     * resumes re-read the login state.
     */
    private boolean firstResume = true;

    private AssistClient assistClient;
    private DownloadService accountManager;
    private LoginResponse loginResponse;

    @Override
    public boolean useToolBarHelper() {
        return true;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.setting_account);
        // Service key 48 must match the releaseService call in onDestroy; the cast assumes the
        // registry hands back an AssistClient for it.
        assistClient = (AssistClient) AppServiceRegistry.acquireService(mContext, 48);
        assistClient.addListener(this);
        phoneNumView = (TextView) findViewById(R.id.tv_phone_num);
        accountService = (ConstraintLayout) findViewById(R.id.cl_log_off);
        loginButton = (Button) findViewById(R.id.bt_login);
    }

    @Override
    public void onConnected() {
        // Fields are filled only when the client reports a connection; otherwise loginResponse and
        // accountManager stay null and no listener is registered.
        if (assistClient != null && assistClient.checkConnected()) {
            loginResponse = assistClient.getLoginResponse();
            accountManager = assistClient.getAssistApi();
            accountManager.registerListener(accountListener);
            refreshLoginState();
        }
    }

    /**
     * Rebuilds the click handlers from loginResponse, where null or an anonymous login counts as
     * logged out. The logged-out branch hides the logout button, blanks the phone number and makes
     * the cancellation row show a toast. The logged-in branch leaves the row handler and the phone
     * text to the id 23 reply.
     */
    private void refreshLoginState() {
        if (loginResponse == null || loginResponse.isAnonLogin()) {
            accountService.setOnClickListener(null);
            loginButton.setVisibility(View.GONE);
            phoneNumView.setText("");
            accountService.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onThrottledClick() {
                    showToastTip("未登录，无法进行账号注销");
                }
            });
            // The login button is hidden in this branch, so its handler does nothing.
            loginButton.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onThrottledClick() {
                }
            });
        } else {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onThrottledClick() {
                    // Checked again at click time, since onResume can replace loginResponse and
                    // the id 3 reply can clear it after this handler was attached.
                    boolean isLogin = loginResponse != null && !loginResponse.isAnonLogin();
                    if (!isLogin) {
                        showToastTip("未登录，无法退出登录");
                        return;
                    }

                    showDialog(DialogUtil.createAlertDialog(mContext, "确认退出？",
                            "退出后，部分功能将无法使用哦",
                            "退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onLogoutConfirmed(dialog, which);
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onCancelLogout(dialog, which);
                                }
                            }));
                }
            });
            accountManager.shutdown();
        }
    }

    private static void onCancelLogout(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog before resumeAll; accountListener calls dismissDialog again when a
     * reply arrives.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        accountManager.resumeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        assistClient.removeListener(this);
        // accountManager is assigned only in onConnected, so it stays null if the client never
        // reported a connection.
        if (accountManager != null) {
            accountManager.clearAll();
        }
        AppServiceRegistry.releaseService(mContext, 48);
    }

    private ResultListener accountListener = (type, apiResponse, id, refId) -> {
        // Ids other than 3 and 23 are ignored.
        switch (id) {
            case 3: {
                CommonResponseInfo commonResponseInfo = (CommonResponseInfo) apiResponse;
                dismissDialog();
                // A null reply counts as failure: only a toast is shown and the login state is
                // kept.
                if (commonResponseInfo != null && commonResponseInfo.success) {
                    showToastTip("退出登录成功");
                    // Clears the login both locally and in the client. refreshLoginState then
                    // takes the logged-out branch before the activity finishes.
                    loginResponse = null;
                    assistClient.setLoginInfo(null);
                    assistClient.setLoginSession("");
                    assistClient.setInviterInfo(null);
                    refreshLoginState();
                    finish();
                } else {
                    showToastTip("退出登录失败");
                }
                break;
            }
            case 23: {
                AccountInfoResponseInfo accountInfoResponseInfo = (AccountInfoResponseInfo) apiResponse;
                // Without data nothing changes, so the row keeps the handler refreshLoginState
                // gave it.
                if (accountInfoResponseInfo != null && accountInfoResponseInfo.data != null) {
                    accountService.setOnClickListener(new ThrottleClickListener() {
                        @Override
                        public void onThrottledClick() {
                            WebViewInputActivity.start(mContext, accountInfoResponseInfo.data
                                    .getAccountCancelLink(), "",true);
                        }
                    });
                    phoneNumView.setText(accountInfoResponseInfo.data.getTel());
                }
                break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        // Later resumes re-read the login response but reuse the listener registration made in
        // onConnected.
        if(assistClient != null && assistClient.checkConnected()) {
            loginResponse = assistClient.getLoginResponse();
            refreshLoginState();
        }
    }

    @Override
    public void showToastTip(String toastText) {
        // Every message on this screen uses LENGTH_LONG.
        Toast.makeText(mContext,toastText,Toast.LENGTH_LONG).show();
    }
}
