/*
 * Lets a user bind an inviter by entering a six-character invite code, or shows the inviter
 * already bound. After the assist service finishes initialising, refreshInviter picks the view. A
 * user who is logged out or anonymous gets the code form, a cached inviter is shown at once, and
 * otherwise the inviter is fetched over HTTP. onHttpResult handles both the fetch and the bind
 * reply: it swaps the layout inside the content container and caches the inviter in the assist
 * service on success. Before the bind request is sent, the submit button asks for login or for
 * confirmation through a dialog.
 */
package com.valsaro.inputmethod.setting.view.invitation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.invitation.BindInviterRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.invitation.BindInviterRequestInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.invitation.BindInviterResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.invitation.GetInviterRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.invitation.GetInviterResponse;
import com.valsaro.inputmethod.setting.view.account.LoginInputActivity;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.ThrottleClickListener;
import com.valsaro.inputmethod.setting.view.dialog.PlainChoiceDialog;
import com.valsaro.inputmethod.setting.view.splash.SplashActivity;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;

@PageTag(id = true, value = "BindInviterActivity")
@AnalyseName(description = "settings/bindinviter")
public class BindInviterActivity extends BaseInputActivity {
    //未绑定
    EditText inviteCodeInput;
    /**
     * inviteCodeInput above and this button are assigned only by showBindLayout(false). While the
     * bound layout is showing, they are null or point at views already removed from the container.
     */
    TextView confirmView;
    //已绑定
    private TextView nameView;
    /**
     * nameView, this and inviteFriendView are looked up only by showBindLayout(true), so
     * showUserInfo must inflate that layout before setting them, as it does.
     */
    private ImageView avatarView;
    private TextView inviteFriendView;

    /**
     * Container whose children are all removed and replaced on every showBindLayout call.
     */
    private ViewGroup contentView;
    private LinearLayout ruleLayout;
    /**
     * Launch origin from the key_source extra, 2 when the extra is absent; a value of 1 makes back
     * navigation also start the splash screen.
     */
    private int source;

    /**
     * This listener and the button callback below only close the dialog held by the base activity;
     * both are wired to the register-time dialog.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        dismissDialog();
    }

    private void onDialogButtonClick(DialogInterface dialog, int which) {
        dismissDialog();
    }

    private void openAwardRule(View view) {
        WebViewInputActivity.start(mContext, "http://mp.host.example/hms/srf/tqsm.html", getResources().getString(R.string.invitation_award_rule),true);
    }

    /**
     * Rebuilds the bound layout before filling it, so it never writes to views from an earlier
     * unbound layout; the avatar is loaded with a placeholder.
     */
    private void showUserInfo(UserInfo userInfo) {
        showBindLayout(true);
        nameView.setText(userInfo.getUserName());
        ImageLoadHelper.loadImageWithPlaceholder(mContext, avatarView, userInfo.getAvatar());
    }

    /**
     * Clears the container and inflates one of two layouts, logging an exposure event of type 3
     * for the bound layout and type 2 for the code form.
     */
    private void showBindLayout(boolean bind) {
        contentView.removeAllViews();
        if (bind) {
            EventTracker.trackClick(createStatBuilder().setEventName("输入邀请码页面曝光").setType(3));
            LayoutInflater.from(mContext).inflate(R.layout.activity_bind_invitation_bind, contentView, true);
            nameView = this.findViewById(R.id.tvName);
            avatarView = this.findViewById(R.id.ivInviterHead);
            // Cleared here; showUserInfo sets the real name right after.
            nameView.setText("");
            inviteFriendView = this.findViewById(R.id.tvInviteFriend);
            inviteFriendView.setOnClickListener(this::openInviteFriend);
        } else {
            EventTracker.trackClick(createStatBuilder().setEventName("输入邀请码页面曝光").setType(2));

            LayoutInflater.from(mContext).inflate(R.layout.activity_bind_invitation_unbind_unfind, contentView, true);
            inviteCodeInput = this.findViewById(R.id.etCode);
            confirmView = this.findViewById(R.id.tvConfirm);
            inviteCodeInput.setText("");
            // Starts disabled and stays so until the text watcher below sees a valid length.
            confirmView.setEnabled(false);
            confirmView.setOnClickListener(new ThrottleClickListener() {
                private void openLoginPage(DialogInterface dialog, int which) {
                    dismissDialog();
                    LoginInputActivity.start(mContext);
                }

                // Reads the code when the user confirms, so edits made before confirming are what
                // gets sent; the reply arrives in onHttpResult.
                private void submitInviteCode(DialogInterface dialog, int which) {
                    dismissDialog();
                    BindInviterRequestInfo requestInfo = new BindInviterRequestInfo();
                    requestInfo.setInviteCode(inviteCodeInput.getText().toString());
                    requestHttp(BindInviterRequest.class, requestInfo);
                }

                private void onLaterClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }

                @Override
                public final void onThrottledClick() {
                    EventTracker.trackClick(createStatBuilder().setEventName("输入邀请码_提交邀请码按钮点击"));
                    // Submitting needs a finished service init and a login that is not anonymous;
                    // failing any of these shows the login prompt instead of the confirm dialog.
                    if (!mIsServiceInitEnd || mAssistService.getLoginResponse() == null || mAssistService.getLoginResponse().isAnonLogin()) {
                        UnloginDialog unloginDialog = new UnloginDialog(mContext);
                        showDialog(unloginDialog);
                        unloginDialog.setPositiveListener(this::openLoginPage);
                    } else {
                        PlainChoiceDialog dialog = new PlainChoiceDialog(mContext);
                        dialog
                                .setNegativeText("暂不使用")
                                .setNegativeListener(this::onLaterClick)
                                .setPositiveText("确认使用")
                                .setPositiveListener(this::submitInviteCode);
                        showDialog(dialog);
                    }

                }
            });

            inviteCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public final void afterTextChanged(Editable s) {
                    // Enabled at exactly six characters only: with 5 characters it stays disabled,
                    // a 6th enables it, and a 7th disables it again.
                    confirmView.setEnabled(s.length() == 6);
                }
            });
        }
        // Looked up after either inflation, so both layouts must contain this rule row; tapping it
        // opens the award rule page in a web view.
        ruleLayout = this.findViewById(R.id.llRule);
        ruleLayout.setOnClickListener(this::openAwardRule);
    }

    /**
     * Every event from this page carries the same router value.
     */
    static EventParams createStatBuilder() {
        return new EventParams().setRouter("settings/bindinviter");
    }

    private void openInviteFriend(View view) {
        WebViewInputActivity.start(mContext, "https://im.host.example/service/inputEditor/inviteFriend", getString(R.string.invite_friend), false);
    }

    /**
     * With no login or an anonymous login, shows the code form without any request. A cached
     * inviter is shown at once. Otherwise it opens a loading dialog and fetches the inviter, which
     * completes in onHttpResult.
     */
    private void refreshInviter() {
        if (mAssistService.getLoginResponse() == null || mAssistService.getLoginResponse().isAnonLogin()) {
            showBindLayout(false);
        } else {
            if (mAssistService.getInviterInfo() == null) {
                showLoadingDialog();
                requestHttp(GetInviterRequest.class);
            } else {
                showUserInfo(mAssistService.getInviterInfo());
            }
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_bind_invitation_container;
    }

    @Override
    public boolean usePageError()
    {
        return true;
    }

    @Override
    public boolean needInitAssistService() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with an OK result re-runs the inviter lookup; everything else is
        // left to the base class.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
           refreshInviter();
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first; with source 1, the splash activity is then started as
        // well.
        super.onBackPressed();
        if (source == 1) {
            SplashActivity.start(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = this.findViewById(R.id.content);
        setCenterTitle(R.string.bind_invitation);
        source = this.getIntent().getIntExtra("key_source", 2);
    }

    @Override
    public void onHttpResult(ApiResponse response, int requestId, long reqId, Class clazz) {
        super.onHttpResult(response, requestId, reqId, clazz);
        // A null bind reply gives a fail toast. Code 220328 opens the register-time dialog before
        // success is checked. Success with user info shows and caches the inviter. Success without
        // user info gives a plain fail toast, and failure adds the server message to the toast.
        if (clazz == BindInviterRequest.class) {
            if (response == null) {
                String tip = mContext.getString(R.string.bind_inviter_fail_text) + mContext.getString(R.string.general_load_fail_suffix);
                showToast(tip);
            } else {
                if (response.code == 220328) {
                    RegisterTimeDialog timeDialog = new RegisterTimeDialog(mContext);
                    timeDialog.setOnDismissListener(this::onDialogDismiss);
                    timeDialog.setPositiveListener(this::onDialogButtonClick);
                    showDialog(timeDialog);
                } else {
                    if (response.success) {
                        BindInviterResponse bindInviterResponse = (BindInviterResponse) response.data;
                        if (bindInviterResponse != null && bindInviterResponse.getUserInfo() != null) {
                            showUserInfo(bindInviterResponse.getUserInfo());
                            // Caching lets a later refreshInviter show the inviter without
                            // fetching.
                            mAssistService.setInviterInfo(bindInviterResponse.getUserInfo());
                        } else {
                            showToast(R.string.bind_inviter_fail_text);
                        }
                    } else {
                        String tip = mContext.getString(R.string.bind_inviter_fail_text) + "，" + response.message;
                        showToast(tip);
                    }
                }

            }
        } else if (clazz == GetInviterRequest.class) {
            // A null, empty or failed fetch shows the page error view with a hint. The exception
            // is failure code 220326, which instead shows the empty code form and hides the error
            // view.
            if (response == null) {
                setPageErrorVisibility(View.VISIBLE);
                String tip = mContext.getString(R.string.general_load_fail_text) + mContext.getString(R.string.general_load_fail_suffix);
                setErrorHint(tip);
            } else {
                if(response.success){
                    GetInviterResponse getInviterResponse = (GetInviterResponse) response.data;
                    if(getInviterResponse != null && getInviterResponse.getUserInfo() != null){
                        setPageErrorVisibility(View.GONE);
                        showUserInfo(getInviterResponse.getUserInfo());
                        mAssistService.setInviterInfo(getInviterResponse.getUserInfo());
                    }else{
                        setPageErrorVisibility(View.VISIBLE);
                        setErrorHint(R.string.general_load_fail_text);
                    }
                }else {
                    if(response.code == 220326){
                        showBindLayout(false);
                        setPageErrorVisibility(View.GONE);
                    }else{
                        setPageErrorVisibility(View.VISIBLE);
                        String tip = mContext.getResources().getString(R.string.general_load_fail_text2) + response.message;
                        setErrorHint(tip);
                    }
                }
            }
        }
        // Runs for every reply, null or not, closing the loading dialog opened by refreshInviter.
        dismissLoadingDialog();
    }

    @Override
    public void onServiceInitEnd() {
        super.onServiceInitEnd();
        refreshInviter();
    }
}
