/*
 * Hosts one runtime permission request: the permission array arrives in the "key_permissions"
 * extra, the request is made once in onResume, and any result for its own request code finishes
 * the activity. When the first permission is recording or external storage and it is refused, a
 * toast is shown and the matching denial count in InnerPreferences goes up by one. Those
 * preferences come from a component acquired in onCreate and released in onDestroy.
 */
package com.valsaro.inputmethod.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputx.R;

public class RequestPermissionActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to tell this activity's own request apart from others.
     */
    private final static int REQUEST_CODE = 101;

    private String[] permissions;
    /**
     * Prevents a second request when onResume runs again, for example after the system permission
     * dialog closes.
     */
    private boolean requested = false;
    private InnerPreferences usageTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            permissions = bundle.getStringArray("key_permissions");
        }
        // Acquired here and released with the same id in onDestroy, so usageTracker is only usable
        // between the two.
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(this, 19);
        usageTracker = components.preferences;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppServiceRegistry.releaseService(this, 19);
        usageTracker = null;
    }

    /**
     * 回调方法,请求权限的返回结果
     *
     * @param requestCode  请求码，用来区分请求的合法性
     * @param permissions  权限数组
     * @param grantResults int数组，本次请求的权限结果【授权或者拒绝】
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only the first permission and its first result are examined; other entries in the
            // array never change the counters.
            if (permissions != null && permissions.length > 0) {
                if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                    //录音权限
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        //权限被拒绝
                        final int deniedTimes = usageTracker.recordPermissionDeniedTimes;
                        Toast.makeText(getApplicationContext(), R.string.request_record_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
                        // Each refusal adds one to the stored count, so a stored 1 becomes 2.
                        usageTracker.setRecordPermissionDeniedTimes(deniedTimes + 1);
                    }
                } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //存储权限
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        final int deniedTimes = usageTracker.externalStoragePermissionDeniedTimes;
                        Toast.makeText(getApplicationContext(), R.string.request_external_storage_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
                        usageTracker.setExternalStoragePermissionDeniedTimes(deniedTimes + 1);
                    }
                }
            }
            // Finishes whether the permission was granted or refused, so the activity lives for a
            // single request.
            finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With nothing to ask for, such as a missing extra, the activity closes at once.
        if (permissions == null || permissions.length <= 0) {
            finish();
            return;
        }
        if (!requested) {
            requested = true;
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }
}
