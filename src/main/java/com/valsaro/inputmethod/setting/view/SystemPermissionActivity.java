/*
 * Shows whether the app holds camera, storage and microphone permission and, from Android 8.0,
 * install-unknown-apps permission. Each row has a description whose 《…》 part opens a web page in
 * WebViewInputActivity. Statuses are recomputed in every onResume, so coming back from the system
 * screens opened by onClickGoToAppDetail and onClickGoInstallApp refreshes them. On the ROM types
 * detected in onCreate, the three runtime-permission rows show the go-to-settings label whatever
 * the grant.
 */
package com.valsaro.inputmethod.setting.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.inputmethod.setting.view.util.RomUtils;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;

public class SystemPermissionActivity extends BaseInputActivity {

    private TextView cameraStatusView;
    private TextView cameraDescView;
    private TextView photoStatusView;
    private TextView photoDescView;
    private TextView locationStatusView;
    private TextView locationDescView;
    private LinearLayout installLayout;
    private TextView installStatusView;
    private TextView installDescView;
    /**
     * Set once in onCreate; when true, the camera, storage and microphone rows show 去设置 regardless
     * of the actual grant state.
     */
    private boolean isCompatRom;

    @Override
    public int getLayoutXml() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity_system_permission);
        cameraStatusView = (TextView) findViewById(R.id.tv_camera_status);
        cameraDescView = (TextView) findViewById(R.id.tv_camera_desc);
        photoStatusView = (TextView) findViewById(R.id.tv_photo_status);
        photoDescView = (TextView) findViewById(R.id.tv_photo_desc);
        locationStatusView = (TextView) findViewById(R.id.tv_location_status);
        locationDescView = (TextView) findViewById(R.id.tv_location_desc);
        installLayout = (LinearLayout) findViewById(R.id.ll_install);
        installStatusView = (TextView) findViewById(R.id.tv_install_status);
        installDescView = (TextView) findViewById(R.id.tv_install_desc);

        // Only ROM types 5, 2 and 8 set the flag.
        isCompatRom = RomUtils.getRomType() == 5
                || RomUtils.getRomType() == 2
                || RomUtils.getRomType() == 8;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isCompatRom && PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            cameraStatusView.setText("已开启");
        } else {
            cameraStatusView.setText("去设置");
        }
        setClickableLink(cameraDescView, "拍照生成输入法皮肤。关于《访问相机》",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewInputActivity.start(SystemPermissionActivity.this, "https://input.example/service/keyboard/rule/camera.html", getResources().getString(R.string.camera_permission), true);
                    }
                });

        if (!isCompatRom && PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            photoStatusView.setText("已开启");
        } else {
            photoStatusView.setText("去设置");
        }
        setClickableLink(photoDescView, "实现更换头像、上传或下载皮肤及表情包等。关于《访问存储》",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewInputActivity.start(SystemPermissionActivity.this, "https://input.example/service/keyboard/rule/storage.html", getResources().getString(R.string.storage_permission), true);
                    }
                });
        // The location* views carry the microphone row, and RECORD_AUDIO decides its status.
        if (!isCompatRom && PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            locationStatusView.setText("已开启");
        } else {
            locationStatusView.setText("去设置");
        }
        setClickableLink(locationDescView, "实现语音转文字输入功能。关于《访问麦克风》",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewInputActivity.start(SystemPermissionActivity.this, "https://input.example/service/keyboard/rule/microphone.html", getResources().getString(R.string.mic_permission), true);
                    }
                });
        // canRequestPackageInstalls exists only from API 26, so the install row is shown and
        // checked only there and is hidden below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//安装权限 8.x
            installLayout.setVisibility(View.VISIBLE);
            installDescView.setVisibility(View.VISIBLE);
            if (getPackageManager().canRequestPackageInstalls()) {
                installStatusView.setText("已开启");
            } else {
                installStatusView.setText("去设置");
            }
            setClickableLink(installDescView, "实现应用自动更新及参与本产品新版内部测试。关于《获取安装应用权限》",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebViewInputActivity.start(SystemPermissionActivity.this, "https://input.example/service/keyboard/rule/install.html", getResources().getString(R.string.install_permission), true);
                        }
                    });
        }else {
            installLayout.setVisibility(View.GONE);
            installDescView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the text from the first 《 to the end clickable and blue. content must contain 《,
     * because indexOf returns -1 otherwise and setSpan rejects a negative start. For
     * 拍照生成输入法皮肤。关于《访问相机》, the span covers indices 12 to 18, the six characters 《访问相机》.
     */
    private void setClickableLink(final TextView textView, String content, final View.OnClickListener clickListener) {
        SpannableString spannableString = new SpannableString(content);
        int start = content.indexOf("《");
        int end = content.length();
        ClickableSpan clickableSpan = new ClickableSpan(){//设置点击事件并修改文本样式
            @Override
            public void onClick(View view) {
                // A transparent highlight hides the default pressed background on the link.
                textView.setHighlightColor(getResources().getColor(R.color.transparent));
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        };
        spannableString.setSpan(clickableSpan,start,end, Spanned.SPAN_MARK_MARK);
        spannableString.setSpan(new LinkStyleSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new LinkStyleSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    /**
     * Although it extends UnderlineSpan, it turns underlining off and only recolours the text.
     */
    final class LinkStyleSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#4A90E2"));
        }
    }

    public void onClickGoToAppDetail(View view) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both branches target the app's own settings page: from Gingerbread on it uses the
        // standard details action with a package URI, and older versions use the
        // InstalledAppDetails component with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Opens the system screen for allowing installs from this package; the action is defined from
     * API 26.
     */
    public void onClickGoInstallApp(View view) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
