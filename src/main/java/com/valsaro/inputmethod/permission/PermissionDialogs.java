/*
 * Builds dialogs that lead the user toward granting runtime permissions. The storage helpers first
 * ask PermissionUtils and run the GrantedCallback at once when the permission is already held.
 * Otherwise a dialog is built whose button does one of three things: it starts
 * RequestPermissionActivity with the permission array, it calls Activity.requestPermissions
 * directly, or it opens the app's system details screen and shows a hint toast chosen by kind. The
 * methods that return a Dialog leave show() to the caller, while checkStoragePermission and
 * requestPermissionsWithDialog show the dialog themselves.
 */
package com.valsaro.inputmethod.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.valsaro.common.util.device.PermissionUtils;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputx.R;

public final class PermissionDialogs {

    /**
     * 请求权限的弹框
     */
    public static Dialog requestStoragePermission(Context context, String title, final String message, String button, final GrantedCallback callback) {
        // When the permission is already held this runs callback, if present, and returns null, so
        // callers must handle a null dialog. When it is not held, callback is neither run nor
        // kept, and the returned dialog is not yet shown.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PermissionUtils.hasPermission(context, permission)) {
            if (callback != null) {
                callback.doWork();
            }
            return null;
        }
        final String[] permissions = new String[]{permission};
        return showPermissionRequestDialog(context, title, message, button, permissions);
    }

    /**
     * Returns an unshown dialog whose button dismisses it and starts RequestPermissionActivity,
     * which reads the array from the "key_permissions" extra in its onCreate.
     */
    public static Dialog showPermissionRequestDialog(final Context context, String title, String message, String button, final String[] permissions) {
        return DialogUtil.createDialog(context, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putStringArray("key_permissions", permissions);
                Intent intent = new Intent(context, RequestPermissionActivity.class);
                // NEW_TASK is needed because context may not be an Activity; SINGLE_TOP and
                // CLEAR_TOP reuse a running instance instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }, button);
    }

    /**
     * kind selects which string resource the toast shows, for the values 0 through 7; any other
     * value leaves the toast with its empty text.
     */
    public static Dialog showSettingsDialog(final Context context, String title, String message, String button, final int kind) {
        return DialogUtil.createDialog(context, title, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details screen is addressed by a fixed package name, not by one read from
                // context.
                Uri uri = Uri.fromParts("package", "com.valsaro.inputx", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                final Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
                switch (kind) {
                    case 0:
                        toast.setText(R.string.request_record_permission_toast_tip);
                        break;
                    case 1:
                        toast.setText(R.string.request_contacts_and_phone_permission_toast_tip);
                        break;
                    case 2:
                        toast.setText(R.string.request_contacts_permission_toast_tip);
                        break;
                    case 3:
                        toast.setText(R.string.request_phone_permission_toast_tip);
                        break;
                    case 4:
                        toast.setText(R.string.request_external_storage_permission_toast_tip);
                        break;
                    case 5:
                        toast.setText(R.string.request_external_storage_and_imei_permission_toast_tip);
                        break;
                    case 6:
                        toast.setText(R.string.request_camera_permission_toast_tip);
                        break;
                    case 7:
                        toast.setText(R.string.request_storage_camera_tip);
                        break;
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Showing the same Toast again after 3000 ms keeps the hint visible beyond one
                // LENGTH_LONG period. The no-argument Handler binds to the current thread's
                // Looper, which the dialog click thread provides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 3000);
            }

        }, button);
    }

    /**
     * 请求存储权限的弹框,如果系统已经赋权，我们就执行赋权处理（就是不弹那个框框）
     */
    public static void checkStoragePermission(final Activity activity, String title, String dialogMessage,
                                              String dialogButton, String settingsMessage, int requestCode,
                                              int deniedTimes, GrantedCallback callback) {
        // deniedTimes counts earlier refusals. Below 2 the system request is offered again through
        // a dialog; from 2 on, the user is sent to the app settings instead. For example,
        // deniedTimes 2 shows the settings dialog with hint kind 4.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PermissionUtils.hasPermission(activity, permission)) {
            if (callback != null) {
                callback.doWork();
            }
        } else {
            if (deniedTimes < 2) {
                final String[] permissions = new String[]{permission};
                requestPermissionsWithDialog(activity, title, dialogMessage, dialogButton, permissions, requestCode);
            } else {
                // 4: 存储权限的设置提示
                PermissionDialogs.showSettingsDialog(activity, title, settingsMessage, dialogButton, 4).show();
            }
        }
    }

    /**
     * 权限请求弹窗
     */
    public static void requestPermissionsWithDialog(final Activity activity, String title, String message,
                                                    String button, final String[] permissions, final int requestCode) {
        // Unlike showPermissionRequestDialog, this asks from the given activity itself, so the
        // result arrives in that activity's onRequestPermissionsResult with requestCode.
        Dialog dialog = DialogUtil.createDialog(activity, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                activity.requestPermissions(permissions, requestCode);
            }
        }, button);
        dialog.show();
    }
}
