/*
 * Singleton entry point that asks an update server whether a newer build exists, then shows a
 * dialog, starts a download or launches the installer. init() must run before getInstance(), which
 * returns null until then. update() and forceUpdate() set the force flag in HBUpdateConfig and run
 * updateInternal(), which posts a JSON request from buildUpdateRequest() on a background thread
 * and parses the reply with Gson. handleSuccess() turns the reply into a status code, and
 * onUpdateReturn() acts on that code and reports it to the UpdateListener. APKs are named by their
 * md5 and located through downloadedFile(); downloads go through HBDownloadAgent and installs
 * through a package-archive VIEW intent.
 */
package com.valsaro.android.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsaro.android.update.model.UpdateRequest;
import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeltaUtils;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.android.update.util.DownloadFileProvider;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.android.update.util.UIUtils;
import com.valsaro.android.update.util.UpdateUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HBUpdateAgent {
    private static final String TAG = "HBUpdateAgent";
    /**
     * updateInternal switches this to https when HBUpdateConfig.isHttpsSupport() is true.
     */
    private static final String UPDATE_URL = "http://au.update.example/api/check_app_update";

    /**
     * Set by init(). Several methods below call back through getInstance(), so they act on
     * whatever instance was set last.
     */
    private static HBUpdateAgent sUpdateAgent = null;

    public static HBUpdateAgent getInstance() {
        return sUpdateAgent;
    }

    private final Context mContext;
    private UpdateListener mUpdateListener = null;
    private DownloadListener mDownloadListener = null;
    /**
     * When true together with the force flag, onUpdateReturn installs or downloads without showing
     * the dialog.
     */
    private boolean mSilentInstallWithoutDialog = false;
    /**
     * The agent from the latest startDownload(); onUpdateReturn checks it to avoid opening a
     * second dialog while a download runs.
     */
    private HBDownloadAgent agent;

    private HBUpdateAgent(Context context) {
        this.mContext = context;
    }

    private UpdateRequest buildUpdateRequest() {
        UpdateRequest request = new UpdateRequest();
        request.version_code = DeviceConfig.getAppVersionCode(mContext);
        request.package_name = DeviceConfig.getPackageName(mContext);
        request.channel = DeviceConfig.getChannel(mContext);
        request.udid = DeviceConfig.getUdid();
        request.model = DeviceConfig.getModel(mContext);
        request.model_version = DeviceConfig.getOS(mContext);
        request.network = DeviceConfig.getNetType(mContext);
        // Tells the server whether this client can apply a delta patch.
        request.delta = DeltaUtils.isReady();
        return request;
    }

    /**
     * Returns the cached APK only if <md5>.apk exists in the download dir and its MD5 matches the
     * response, compared case-insensitively. Otherwise it returns null, so a partial or stale file
     * counts as not downloaded.
     */
    private File downloadedFile(UpdateResponse response) {
        String fileName = response.md5 + ".apk";
        boolean[] isPrivatePath = new boolean[1];
        File downloadDir = UpdateUtils.getDownloadDir(mContext, isPrivatePath);
        File outputFile = new File(downloadDir, fileName);
        if (outputFile.exists() && response.md5.equalsIgnoreCase(UpdateUtils.getFileMD5(outputFile))) {
            return outputFile;
        } else {
            return null;
        }
    }

    /**
     * Branches are checked top to bottom. An invalid reply or update other than 1 gives 1. A
     * minVersionCode above the installed version gives 11 and forces a non-silent update. A server
     * force flag or an earlier force gives 0. Otherwise the display-frequency check may give 10.
     * For example, installed 40 with minVersionCode 45 gives 11 even when force is 0.
     */
    private void handleSuccess(UpdateResponse response) {
        int updateStatus = 0;
        if (!verify(response) || response.update != 1) {
            updateStatus = 1;
        } else if (response.minVersionCode > DeviceConfig.getAppVersionCode(mContext)) {
            updateStatus = 11;
            HBUpdateConfig.setUpdateForce(true);
            HBUpdateConfig.setUpdateSilent(false);
        } else if (response.force == 1 || HBUpdateConfig.isUpdateForce()) {
            updateStatus = 0;
            HBUpdateConfig.setUpdateForce(true);
        } else {
            // 命中版本显示频次限制
            long showTime = HBUpdateConfig.getShowTime(mContext, response.version_code);
            // Turning silent mode on before the frequency check lets an autodownload reply pass
            // the one-day test below.
            if (response.autodownload == 1) {
                HBUpdateConfig.setUpdateSilent(true);
            }
            // A showTime of 0 keeps status 0 and Long.MAX_VALUE always gives 10. Any other stored
            // time gives 10 only when UIUtils.isOneDay holds and the update is not silent.
            if (showTime == 0) {
                // 从未展示过
            } else if (showTime == Long.MAX_VALUE) {
                updateStatus = 10;
            } else if (UIUtils.isOneDay(showTime) && !HBUpdateConfig.isUpdateSilent()) {
                // 一天内已展示过且非静默更新
                updateStatus = 10;
            }
        }

        onUpdateReturn(updateStatus, response);
    }

    public static void init(Context context) {
        sUpdateAgent = new HBUpdateAgent(context);
    }

    private void onUpdateReturn(int updateStatus, UpdateResponse response) {
        // In check mode the status goes straight to the listener, with no dialog, download or
        // saved show time.
        if (HBUpdateConfig.isCheck()) {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdateReturned(updateStatus, response);
            }
            return;
        }

        try {
            if (updateStatus == 0) {
                File file = downloadedFile(response);
                boolean isDownloaded = file != null;
                // WiFi环境
                if (HBUpdateConfig.isUpdateSilent() && !isDownloaded && NetworkUtil.isWifiConnected(mContext)) {
                    HBUpdateAgent.getInstance().startDownload(response);
                } else {
                    if (agent != null && agent.isDownloading()) {
                        Log.i(TAG, "Is updating now.");
                        Toast.makeText(mContext, R.string.update_is_downloading, Toast.LENGTH_SHORT).show();
                    } else {
                        // Saving the show time here feeds the frequency check in handleSuccess on
                        // the next run.
                        HBUpdateConfig.saveShowTime(mContext, response.version_code, System.currentTimeMillis());
                        if (mSilentInstallWithoutDialog && HBUpdateConfig.isUpdateForce()) {
                            if (isDownloaded) {
                                HBUpdateAgent.getInstance().startInstall(response);
                            } else {
                                HBUpdateAgent.getInstance().startDownload(response);
                            }
                        } else {
                            showUpdateDialog(response, isDownloaded);
                        }
                    }
                }
            } else if (updateStatus == 11) {
                File file = downloadedFile(response);
                boolean isDownloaded = file != null;

                // The subtitle and cancel text on the response are overwritten before it goes to
                // the mandatory dialog.
                response.update_sub_title = "";
                response.cancel_desc = "【退出应用】";
                showMustUpdateDialog(response, isDownloaded);
            }
        } catch (Throwable e) {
            // A failure to start an activity is only logged; the listener below is still called.
            Log.e(TAG, "Fail to create update dialog box.", e);
        }
        // The listener receives every status, including 1 and 10, which show nothing.
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateReturned(updateStatus, response);
        }
    }

    /**
     * Differs from showUpdateDialog by adding must_update and clearing the task, so the dialog
     * becomes the only activity in its task.
     */
    private void showMustUpdateDialog(UpdateResponse response, boolean isDownloaded) {
        Intent intent = new Intent(mContext, UpdateDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("response", response);
        bundle.putBoolean("isDownloaded", isDownloaded);
        bundle.putBoolean("force", HBUpdateConfig.isUpdateForce());
        bundle.putBoolean("must_update", true);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    private void showUpdateDialog(UpdateResponse response, boolean isDownloaded) {
        Intent intent = new Intent(mContext, UpdateDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("response", response);
        bundle.putBoolean("isDownloaded", isDownloaded);
        bundle.putBoolean("force", HBUpdateConfig.isUpdateForce());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * The request and parsing run on the thread-pool executor; onPostExecute runs on the main
     * thread and hands off to onUpdateReturn or handleSuccess.
     */
    private void updateInternal() {
        new AsyncTask<Void, Void, UpdateResponse>() {
            @Override
            protected UpdateResponse doInBackground(Void... params) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                InputStream is = null;
                String resultData = null;
                UpdateRequest request = buildUpdateRequest();
                if (DeviceConfig.isDebug()) {
                    Log.d(TAG, "request: " + request.toString());
                }
                try {
                    String updateUrl = UPDATE_URL;
                    if (HBUpdateConfig.isHttpsSupport()) {
                        updateUrl = updateUrl.replace("http://", "https://");
                    }
                    URL urlObj = new URL(updateUrl);
                    connection = (HttpURLConnection) urlObj.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/json");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.connect();

                    // The body is the request serialized by toJsonString(), encoded as UTF-8.
                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    String content = request.toJsonString();
                    writer.write(content.getBytes("UTF-8"));
                    writer.flush();
                    writer.close();
                    is = connection.getInputStream();
                    // No charset is given, so the platform default decodes the reply.
                    reader = new BufferedReader(new InputStreamReader(is));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // readLine strips line breaks, so a multi-line JSON reply is joined into one
                    // string before parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    resultData = sb.toString();
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure here leaves resultData null.
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                UpdateResponse updateResponse = null;
                try {
                    Gson gson = new Gson();
                    // Gson.fromJson returns null for null input, so a failed request reaches
                    // onPostExecute as a null response.
                    updateResponse = gson.fromJson(resultData, UpdateResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return updateResponse;
            }

            @Override
            protected void onPostExecute(UpdateResponse updateResponse) {
                super.onPostExecute(updateResponse);
                // A null response reports status 3 and a reply with update -1 reports -1; both
                // pass null as the response to onUpdateReturn.
                if (updateResponse == null) {
                    if (DeviceConfig.isDebug()) {
                        Log.d(TAG, "Update failed: ");
                    }
                    onUpdateReturn(3, null);
                    return;
                } else {
                    if (DeviceConfig.isDebug()) {
                        Log.d(TAG, "Update success: " + updateResponse);
                    }
                    if (updateResponse.update == -1) {
                        onUpdateReturn(-1, null);
                        return;
                    }

                    handleSuccess(updateResponse);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * md5, md5_4k and path are always required; a delta reply also needs all three patch fields.
     */
    private boolean verify(UpdateResponse response) {
        if (null == response) {
            return false;
        } else if (TextUtils.isEmpty(response.md5) || TextUtils.isEmpty(response.md5_4k) || TextUtils.isEmpty(response.path)) {
            return false;
        } else if (response.delta) {
            return !TextUtils.isEmpty(response.patch_md5) && !TextUtils.isEmpty(response.patch_md5_4k) && !TextUtils.isEmpty(response.patch_path);
        }
        return true;
    }

    /**
     * Installs the cached APK when its MD5 matches, otherwise starts a download.
     */
    public void downloadAndInstallUpdateApk(UpdateResponse response) {
        File file = downloadedFile(response);
        boolean isDownloaded = file != null;
        if (isDownloaded) {
            HBUpdateAgent.getInstance().startInstall(response);
        } else {
            HBUpdateAgent.getInstance().startDownload(response);
        }
    }

    /**
     * Setting force first makes handleSuccess skip the display-frequency limit.
     */
    public void forceUpdate() {
        HBUpdateConfig.setUpdateForce(true);
        updateInternal();
    }

    public void ignoreUpdate(UpdateResponse response) {
        HBUpdateConfig.saveIgnoreMd5(mContext, response.md5);
    }

    public boolean isApkDownloaded(UpdateResponse response) {
        File file = downloadedFile(response);
        return file != null;
    }

    /**
     * Also applied to a running agent, so its remaining callbacks reach the new listener.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
        if (agent != null) {
            agent.setDownloadListener(downloadListener);
        }
    }

    public void setSilentInstallWithoutDialog(boolean silentInstallWithoutDialog) {
        this.mSilentInstallWithoutDialog = silentInstallWithoutDialog;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.mUpdateListener = updateListener;
    }

    @Deprecated
    public void silentUpdate() {
        update();
    }

    public void startDownload(UpdateResponse response) {
        // Replaces any previous agent; the application label becomes the download title.
        agent = new HBDownloadAgent(mContext, DeviceConfig.getApplicationLabel(mContext), response);
        agent.setDownloadListener(mDownloadListener);
        agent.start();
    }

    /**
     * Expects <md5>.apk to be in the download dir, as the callers first check with
     * downloadedFile().
     */
    public void startInstall(UpdateResponse response) {
        String fileName = response.md5 + ".apk";
        boolean[] isPrivatePath = new boolean[1];
        File downloadDir = UpdateUtils.getDownloadDir(mContext, isPrivatePath);
        File outputFile = new File(downloadDir, fileName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android N 适配
        Uri fileUri;
        // Above API 23 a content URI from the file provider with authority
        // <package>.download_file_provider is used; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            fileUri = DownloadFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".download_file_provider", outputFile);
        } else {
            fileUri = Uri.fromFile(outputFile);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Returns without action when no activity can handle the archive.
        if (resInfoList == null || resInfoList.size() <= 0) {
            return;
        }
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // A content URI needs an explicit grant, so read and write access is given to each
            // package that can handle the intent.
            mContext.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mContext.startActivity(intent);

    }

    public void update() {
        // Clearing the force flag puts the frequency limit in handleSuccess back in effect.
        HBUpdateConfig.setUpdateForce(false);
        updateInternal();
    }

    /**
     * Opens a VIEW intent on the configured URI, or on one built from the package name and
     * HBUpdateConfig.getmYybVia(). If no activity handles it, this falls back to install or
     * download, depending on isDownloaded.
     */
    public void updateFromYyb(boolean isDownloaded, UpdateResponse response) {
        if (mContext == null) {
            return;
        }
        Intent yybIntent = new Intent(Intent.ACTION_VIEW);
        String uri;
        if (!TextUtils.isEmpty(HBUpdateConfig.getmTmastUri())) {
            uri = HBUpdateConfig.getmTmastUri();
        } else {
            uri = String.format("tmast://download?pname=%1$s&via=%2$s&oplist=1;2", mContext.getPackageName(), HBUpdateConfig.getmYybVia());
        }
        Uri yybUri = Uri.parse(uri);
        yybIntent.setData(yybUri);
        yybIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(yybIntent);
        } catch (ActivityNotFoundException e) {
            if (DeviceConfig.isDebug()) {
                Log.d("UpdateDialogActivity", "请确保已安装应用宝:" + e.getMessage());
            }
            if (isDownloaded) {
                startInstall(response);
            } else {
                startDownload(response);
            }
        }
    }

}
