/*
 * Shows an update prompt as an Activity, built from an UpdateResponse and three boolean flags
 * passed as Intent extras, and closes at once when no response is present. onCreate binds the
 * views in setupView, then fills them in setupData. setupData chooses between the direct download
 * or install path and the updateFromYyb path, hides the ignore checkbox in some cases, and, when
 * must_update is set, registers a download listener on the HBUpdateAgent singleton to show
 * progress in place. Button clicks go to HBUpdateAgent and, if HBUpdateConfig allows it, are
 * reported through a synchronous local broadcast. onDestroy clears the listener again.
 */
package com.valsaro.android.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.AppUtils;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.android.update.view.RatingBar;

import java.util.Locale;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the "response" extra. onCreate finishes the activity when it is null, so the view
     * setup and click handling can dereference it.
     */
    private UpdateResponse mResponse;

    private LinearLayout mLayoutNewVersion;
    private TextView mTextTitle;
    private TextView mTextSubTitle;
    private LinearLayout mLayoutSupportTip;
    private TextView mTextNewVersion;
    private TextView mTextInstallApk;
    private LinearLayout mLayoutContent;
    private TextView mTextContent;
    private RatingBar mRatingBar;

    private Button buttonOk;
    private Button buttonCancel;
    private CheckBox mCheckBoxUpdate;
    private TextView mUpdateAppsotre;
    private TextView mTextLowVersionWarning;
    private TextView mTextProgress;
    private ProgressBar mProgressBar;

    private static final int MAX_PERCENT = 100;

    /**
     * Set from the extras. isDownloaded switches OK between install and download, isForce hides
     * the ignore checkbox, and mustUpdate keeps the dialog open while downloading and shows
     * progress.
     */
    private boolean isDownloaded = false;
    private boolean isForce = false;
    private boolean mustUpdate = false;
    /**
     * Mirrors the checkbox, and onClick's fallback branch reads it to decide whether to call
     * ignoreUpdate.
     */
    private boolean mIsIgnore = false;

    //标识当前点击状态的广播
    public static final String ACTION_UPDATE_DIALOG_BROADCAST = "com.valsaro.android.action.hbupdate.updatedialog";
    /**
     * Extra key that carries one of the BROADCAST_CLICK_* codes in the intent built by
     * sendBroadcast.
     */
    public static final String BROADCAST_OPERATION = "broadcast_operation";
    //标识着点击了确定，取消，点击了返回键
    public static final int BROADCAST_CLICK_OK = 0;
    public static final int BROADCAST_CLICK_CANCLE = 1;
    public static final int BROADCAST_CLICK_BACK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mResponse = (UpdateResponse) extras.getSerializable("response");
            isDownloaded = extras.getBoolean("isDownloaded", false);
            isForce = extras.getBoolean("force", false);
            mustUpdate = extras.getBoolean("must_update", false);
        }
        // Covers both a missing extras bundle and a bundle without a response. Returning here
        // skips setupView and setupData, which would otherwise dereference null.
        if (mResponse == null) {
            finish();
            return;
        }
        setupView();
        setupData();
    }

    private void setupView() {
        mLayoutNewVersion = (LinearLayout) findViewById(R.id.layout_new_version);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextSubTitle = (TextView) findViewById(R.id.text_sub_title);
        mLayoutSupportTip = (LinearLayout) findViewById(R.id.support_tip);
        mTextNewVersion = (TextView) findViewById(R.id.text_new_version);
        mTextInstallApk = (TextView) findViewById(R.id.text_install_apk);
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mTextContent = (TextView) findViewById(R.id.text_content);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mUpdateAppsotre = (TextView) findViewById(R.id.update_appsotre);
        mTextLowVersionWarning = (TextView) findViewById(R.id.text_must_update_reason);
        mTextProgress = (TextView) findViewById(R.id.update_progress_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);

        //下划线
        mUpdateAppsotre.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUpdateAppsotre.getPaint().setAntiAlias(true);
        // Hide the appstore link if market download is disabled
        if(HBUpdateConfig.isDisableMarketDownload()) {
            mUpdateAppsotre.setVisibility(View.GONE);
        }
        mUpdateAppsotre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMarketUI();
            }
        });
        mCheckBoxUpdate = (CheckBox) findViewById(R.id.update_check_box);
        mCheckBoxUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsIgnore = isChecked;
                // Long.MAX_VALUE marks this version as never to remind again, and the current time
                // turns the reminder back on. Both are stored per version code, so version 42
                // writes the key show_time_42.
                if (mIsIgnore) {
                    //如果是选中，设置不在显示升级气泡
                    HBUpdateConfig.saveShowTime(UpdateDialogActivity.this, mResponse.version_code, Long.MAX_VALUE);
                } else {
                    //如果未选中，显示升级气泡
                    HBUpdateConfig.saveShowTime(UpdateDialogActivity.this, mResponse.version_code, System.currentTimeMillis());
                }
            }
        });
        buttonOk = (Button) findViewById(R.id.update_btn_ok);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) findViewById(R.id.update_btn_cancel);
        buttonCancel.setOnClickListener(this);
    }

    private boolean isGrayVersion() {
        return mResponse != null && mResponse.is_gray == 1;
    }

    private void setupData() {
        // Forced updates and the global ignore filter both hide the "don't remind" option, so the
        // user cannot set mIsIgnore in those cases.
        if (isForce || HBUpdateConfig.isUpdateIgnoreNotShown()) {
            mCheckBoxUpdate.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mResponse.update_title)) {
            mTextTitle.setText(mResponse.update_title);
        }

        if (!TextUtils.isEmpty(mResponse.update_sub_title)) {
            mLayoutSupportTip.setVisibility(View.VISIBLE);
            mTextSubTitle.setText(mResponse.update_sub_title);
            // Defaults to 5 stars. If star is null or not a number, the parse throws, the stack
            // trace is printed and the default is kept, so "4.5" gives 4.5 while "" gives 5.
            float star = 5;
            try {
                star = Float.parseFloat(mResponse.star);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mRatingBar.setStar(star);
        } else {
            mLayoutSupportTip.setVisibility(View.GONE);
        }

        mTextNewVersion.setText(mResponse.version);
        mTextContent.setText(mResponse.update_log);

        if (!TextUtils.isEmpty(mResponse.cancel_desc)) {
            buttonCancel.setText(mResponse.cancel_desc);
        }

        // Gray builds, and devices where AppUtils reports the store unavailable, take the direct
        // path with the server's confirm text. Otherwise OK is relabelled and the market link and
        // install hint are hidden. onClick repeats this same test, so the button label and its
        // action match.
        if (isGrayVersion() || !AppUtils.isYingYongBaoAvailable(this)) {
            if (!TextUtils.isEmpty(mResponse.confirm_desc)) {
                buttonOk.setText(mResponse.confirm_desc);
            }
            if (isDownloaded) {
                mTextInstallApk.setVisibility(View.VISIBLE);
            }
        } else {
            buttonOk.setText(R.string.update_yingyongbao);
            mUpdateAppsotre.setVisibility(View.GONE);
            mTextInstallApk.setVisibility(View.GONE);
        }

        if (mustUpdate) {
            mTextLowVersionWarning.setVisibility(View.VISIBLE);
            // Registered on the shared agent so that download progress appears inside this dialog.
            // onDestroy removes it, otherwise the agent would keep calling into a destroyed
            // activity.
            HBUpdateAgent.getInstance().setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart() {
                    // Returns early once the bar is visible, so a repeated start does not reset
                    // the progress to 0.
                    if (mProgressBar.getVisibility() != View.GONE) {
                        return;
                    }
                    mTextProgress.setVisibility(View.VISIBLE);
                    mTextProgress.setText("开始下载");
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(0);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    // %d%% prints the number followed by a literal percent sign, so a progress of
                    // 37 shows as 下载中：37%.
                    mTextProgress.setText(String.format(Locale.CHINA, "下载中：%d%%", progress));
                    mProgressBar.setProgress(progress);
                }

                @Override
                public void onDownloadComplete(int result) {
                    // 1 means the download succeeded
                    if (result == 1) {
                        mTextProgress.setText("下载完成");
                        mProgressBar.setProgress(MAX_PERCENT);
                    } else {
                        // Any result other than 1 is treated as a failure, and the bar is reset to
                        // empty.
                        mTextProgress.setText("下载失败");
                        mProgressBar.setProgress(0);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same condition as the registration in setupData; when onCreate finished early,
        // mResponse is null and no listener was set.
        if (mustUpdate && mResponse != null) {
            HBUpdateAgent.getInstance().setDownloadListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the back-press code is broadcast after
        // it.
        super.onBackPressed();
        sendBroadcast(BROADCAST_CLICK_BACK);
    }

    @Override
    public void onClick(View view) {
        // Collected across the branches so that finish() is called only once, at the end, after
        // the broadcast has been sent.
        boolean finish = false;
        if (R.id.update_btn_ok == view.getId()) {
            if (isGrayVersion() || !AppUtils.isYingYongBaoAvailable(this)) {
                if (isDownloaded) {
                    // An APK that is already downloaded is installed straight away, so no new
                    // download starts.
                    HBUpdateAgent.getInstance().startInstall(mResponse);
                    finish = true;
                } else {
                    HBUpdateAgent.getInstance().startDownload(mResponse);
                    // During a must-update download the dialog stays open so the listener from
                    // setupData can show progress; an optional download closes it right away.
                    if(!mustUpdate) {
                        finish = true;
                    }
                }
            } else {
                // Gets isDownloaded as well, so the agent can take into account an APK that is
                // already on the device.
                HBUpdateAgent.getInstance().updateFromYyb(isDownloaded, mResponse);
                finish = true;
            }
            sendBroadcast(BROADCAST_CLICK_OK);
        } else if (R.id.update_btn_cancel == view.getId()) {
            finish = true;
            sendBroadcast(BROADCAST_CLICK_CANCLE);
        } else {
            // Any other view handled here closes the dialog, and only this branch applies the
            // ticked "don't remind" choice by telling the agent to ignore this response.
            finish = true;
            //这里加入不在提醒的
            if (mIsIgnore) {
                HBUpdateAgent.getInstance().ignoreUpdate(mResponse);
            }
        }
        if (finish) {
            finish();
        }
    }

    private void loadMarketUI() {
        String pkg = DeviceConfig.getPackageName(this);
        String url = "market://details?id=" + pkg;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles the URI. Checking first
        // avoids an ActivityNotFoundException from startActivity and shows a toast instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.update_appsotre_no_market, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendBroadcast(int operation) {
        // Off by default, because the config flag starts as false.
        if (!HBUpdateConfig.isSendUpdateDialogBroadcast()) {
            return;
        }
        Intent intent = new Intent(ACTION_UPDATE_DIALOG_BROADCAST);
        intent.putExtra(BROADCAST_OPERATION,operation);
        // sendBroadcastSync delivers to the local receivers before it returns, so they run before
        // onClick goes on to finish the activity.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }
}
