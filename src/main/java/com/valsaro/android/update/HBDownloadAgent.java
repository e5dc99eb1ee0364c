/*
 * Binds to HBDownloadingService, submits one download job built from an UpdateResponse, and passes
 * the service's replies on to a DownloadListener. start() binds with BIND_AUTO_CREATE. When the
 * connection reports onServiceConnected, the agent wraps the binder in a Messenger and sends the
 * job as a Bundle, with its own client Messenger as replyTo. Replies arrive on IncomingHandler,
 * which updates mIsDownloading, forwards start, progress and completion to the listener, and
 * unbinds on completion. DownloadItem's toBundle and fromBundle share one set of keys, so a job
 * survives a round trip through a Bundle.
 */
package com.valsaro.android.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.valsaro.android.update.model.UpdateResponse;
import com.valsaro.android.update.util.DeltaUtils;

import java.lang.ref.WeakReference;

/**
 * 下载Agent
 */
public class HBDownloadAgent {

    private static final String TAG = "HBDownloadAgent";

    private final Context mContext;
    private final String mTitle;
    private final String mPath;
    private final String mSourcePath;
    private final String mMd5;
    private final String m4kMd5;
    private final int mSize;
    private final boolean mDelta;
    private final String mPatchPath;
    private final String mMd5Patch;
    private final String m4kMd5Patch;
    private final int mPatchSize;

    private Messenger mServiceMessenger;
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the agent must
     * be built on a thread that has one. Every service reply lands on this agent's
     * IncomingHandler.
     */
    private final Messenger mClientMessenger = new Messenger(new IncomingHandler(this));
    private DownloadListener mDownloadListener = null;

    public HBDownloadAgent(Context context, String title, UpdateResponse response) {
        mContext = context;
        mTitle = title;
        mPath = response.path;
        mSourcePath = response.source_path;
        mMd5 = response.md5;
        m4kMd5 = response.md5_4k;
        // The response sizes are cast to int because DownloadItem carries sizes as int.
        mSize = (int) response.size;
        // Delta is requested only when the server offered it and DeltaUtils reports ready, so a
        // true response.delta can still give false here.
        mDelta = response.delta && DeltaUtils.isReady();
        mPatchPath = response.patch_path;
        mMd5Patch = response.patch_md5;
        m4kMd5Patch = response.patch_md5_4k;
        mPatchSize = (int) response.patch_size;
    }

    /**
     * Reflects only what the service's replies have reported: false before the first reply and
     * after the completion reply.
     */
    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * Holds the agent through a WeakReference so queued replies do not keep a discarded agent
     * alive; once the agent is collected, replies are dropped.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<HBDownloadAgent> mAgent;

        public IncomingHandler(HBDownloadAgent agent) {
            mAgent = new WeakReference<>(agent);
        }

        @Override
        public void handleMessage(Message msg) {
            HBDownloadAgent agent = mAgent.get();
            if (null == agent) {
                return;
            }
            try {
                Log.d(TAG, "HBDownloadAgent.handleMessage(" + msg.what + "): ");
                switch (msg.what) {
                    case 1:
                        // An arg2 of 1 clears the flag and any other value sets it. For example,
                        // arg2 0 marks a download as running, and HBUpdateAgent then shows a toast
                        // instead of a second dialog.
                        agent.mIsDownloading = msg.arg2 == 1 ? false : true;
                        if (null != agent.mDownloadListener) {
                            agent.mDownloadListener.onDownloadStart();
                        }
                        break;
                    case 4:
                        if (null != agent.mDownloadListener) {
                            // arg1 is passed through unchanged as the progress value.
                            agent.mDownloadListener.onDownloadProgress(msg.arg1);
                        }
                        break;
                    case 2:
                        // Only replies whose arg1 equals 2 change the flag; this kind of reply
                        // never reaches the listener.
                        if (msg.arg1 == 2) {
                            agent.mIsDownloading = msg.arg2 == 1 ? false : true;
                        }
                        break;
                    case 3:
                        // Unbinding ends the connection made by start(). The flag is cleared
                        // before the listener runs, so inside onDownloadComplete isDownloading()
                        // already returns false.
                        agent.mContext.unbindService(agent.mConnection);
                        agent.mIsDownloading = false;
                        if (null != agent.mDownloadListener) {
                            agent.mDownloadListener.onDownloadComplete(msg.arg1);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                // An exception from the listener or from unbindService is logged and swallowed, so
                // later replies are still handled.
                e.printStackTrace();
                Log.d(TAG, "HBDownloadAgent.handleMessage(" + msg.what + "): " + e.getMessage());
            }
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            Log.d(TAG, "ServiceConnection.onServiceConnected");
            // Kept so onServiceDisconnected can clear it; this connection sends only the one
            // submission message.
            mServiceMessenger = new Messenger(binder);
            try {
                Message msg = Message.obtain();
                // 注册客户端并提交下载任务
                msg.what = 4;
                // HBUpdateConfig.isUpdateSilent() is read at connect time, not when the agent was
                // built, so a change made in between is picked up.
                msg.setData(new DownloadItem(
                        mTitle,
                        mPath,
                        mSourcePath,
                        mMd5,
                        m4kMd5,
                        mSize,
                        mDelta,
                        mPatchPath,
                        mMd5Patch,
                        m4kMd5Patch,
                        mPatchSize,
                        HBUpdateConfig.isUpdateSilent()
                ).toBundle());
                // replyTo is the channel the service uses for the progress and status replies
                // handled above.
                msg.replyTo = mClientMessenger;
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "ServiceConnection.onServiceDisconnected");
            // Only the service Messenger is dropped; mIsDownloading keeps its last value.
            mServiceMessenger = null;
        }
    };

    private boolean mIsDownloading = false;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    /**
     * The job is not sent here; it is submitted only once the connection reports
     * onServiceConnected.
     */
    public void start() {
        Intent serviceIntent = new Intent(mContext, HBDownloadingService.class);
        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Flat value holder for one download job. The md5 values are called sign fields here but are
     * stored under md5 keys in the Bundle.
     */
    public static class DownloadItem {

        public final String title;
        public final String path;
        public final String sourcePath;
        public final String sign;
        public final String sign4k;
        public final int size;
        public final boolean delta;
        public final String patchPath;
        public final String signPatch;
        public final String sign4kPatch;
        public final int patchSize;
        /**
         * The only field that is not final.
         */
        public boolean isSilent;

        public DownloadItem(String title,
                            String path,
                            String sourcePath,
                            String sign,
                            String sign4k,
                            int size,
                            boolean delta,
                            String patchPath,
                            String signPatch,
                            String sign4kPatch,
                            int patchSize,
                            boolean isSilent) {
            this.title = title;
            this.path = path;
            this.sourcePath = sourcePath;
            this.sign = sign;  // 使用MD5做唯一标识
            this.sign4k = sign4k;
            this.size = size;
            this.delta = delta;
            this.patchPath = patchPath;
            this.signPatch = signPatch;
            this.sign4kPatch = sign4kPatch;
            this.patchSize = patchSize;
            this.isSilent = isSilent;
        }

        /**
         * Missing keys fall back to Bundle defaults: null strings, 0 ints and false booleans.
         */
        public static DownloadItem fromBundle(Bundle bundle) {
            String title = bundle.getString("title");
            String path = bundle.getString("path");
            String sourcePath = bundle.getString("source_path");
            String sign = bundle.getString("md5");
            String sign4k = bundle.getString("md5_4k");
            int size = bundle.getInt("size");
            boolean delta = bundle.getBoolean("delta");
            String patchPath = bundle.getString("patch_path");
            String signPatch = bundle.getString("md5_patch");
            String sign4kPatch = bundle.getString("md5_4k_patch");
            int patchSize = bundle.getInt("patch_size");
            boolean isSilent = bundle.getBoolean("silent");
            return new DownloadItem(
                    title,
                    path,
                    sourcePath,
                    sign,
                    sign4k,
                    size,
                    delta,
                    patchPath,
                    signPatch,
                    sign4kPatch,
                    patchSize,
                    isSilent
            );
        }

        /**
         * Keys must match fromBundle exactly. For example, signPatch is stored under md5_patch,
         * while UpdateResponse names the same value patch_md5.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("path", path);
            bundle.putString("source_path", sourcePath);
            bundle.putString("md5", sign);
            bundle.putString("md5_4k", sign4k);
            bundle.putInt("size", size);
            bundle.putBoolean("delta", delta);
            bundle.putString("patch_path", patchPath);
            bundle.putString("md5_patch", signPatch);
            bundle.putString("md5_4k_patch", sign4kPatch);
            bundle.putInt("patch_size", patchSize);
            bundle.putBoolean("silent", isSilent);
            return bundle;
        }
    }
}
