/*
 * Shows one downloadable expression pack, taken from the launching intent under "key_expression",
 * and drives its download button from download status. onCreate fills in the logo, name, size,
 * description and a four-column preview grid, then gives the button its first state.
 * onServiceInitEnd gets the download API from mAssistService and registers mStatusListener, whose
 * status and finish callbacks both feed updateButtonState. Clicking the button in its download,
 * retry or update state calls startDownload, which queues a task that writes into the expression
 * download directory. onDestroy removes the listeners and releases the service acquired in
 * onCreate.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.input.view.display.common.DividerItemDecoration;
import com.valsaro.inputmethod.service.aidl.EmojiUpdateListener;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskDispatcher;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.tab.expression.model.ExpressionNetInfoDetail;
import com.valsaro.inputx.R;

/**
 * 表情包详情页
 */
@PageTag(id = true, value = "ExpressionDetailActivity")
@AnalyseName(description = "settings/myExpression")
public class ExpressionDetailActivity extends BaseInputActivity implements EmojiUpdateListener {
    private static final String TAG = ExpressionDetailActivity.class.getSimpleName();

    /**
     * Read from the intent in onCreate and used by every later method, so the activity must be
     * started with that extra, as launch does.
     */
    private ExpressionNetInfoDetail mExpression;

    private ImageView mLogo;
    private DownloadProgressButton mDownload;
    private TextView mExpressionNameText;
    private TextView mExpressionSizeText;
    private TextView mExpressionDescText;
    private RecyclerView mImageGridView;

    /**
     * Null until onServiceInitEnd, and still null if the assist service returns no download API;
     * in that case startDownload only shows the failure toast.
     */
    private DownloadTaskService mDownloadService;
    private ServiceClient mServiceManager;
    private ImageView tagGif;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_expression_detail;
    }

    @Override
    public boolean needInitAssistService() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("表情包详情");
        mExpression = (ExpressionNetInfoDetail) getIntent().getSerializableExtra("key_expression");
        // Acquired here and released with the same id in onDestroy, so acquire and release stay
        // paired.
        mServiceManager = (ServiceClient) AppServiceRegistry.acquireService(this, 16);
        mServiceManager.addListener(this);
        mLogo = (ImageView) findViewById(R.id.logo);
        tagGif = (ImageView) findViewById(R.id.iv_tag_gif);
        mDownload = (DownloadProgressButton) findViewById(R.id.download);
        mExpressionNameText = (TextView) findViewById(R.id.name);
        mExpressionDescText = (TextView) findViewById(R.id.desc);
        mExpressionSizeText = (TextView) findViewById(R.id.size);
        mImageGridView = (RecyclerView) findViewById(R.id.image_grid_view);
        // The button starts in the red not-downloaded style; updateButtonState at the end of
        // onCreate may replace it straight away.
        mDownload.setButtonRadius(mContext.getResources().getDimension(R.dimen.DIP_16));
        mDownload.setBorderWidth((int) mContext.getResources().getDimension(R.dimen.px_1));
        mDownload.setBackgroundBorderColor(mContext.getResources().getColor(R.color.red_fa163c));
        mDownload.setTextCoverColor(mContext.getResources().getColor(R.color.red_fa163c));
        mDownload.setCurrentText("下载");

        ImageLoadHelper.loadImage(this, mLogo, mExpression.getPreUrl());
        tagGif.setVisibility(mExpression.isGif() ? View.VISIBLE : View.GONE);
        mExpressionNameText.setText(mExpression.getName());
        // The pack size is multiplied by 1000 before it is formatted as bytes, so a size of 250 is
        // shown as the formatted form of 250000 bytes.
        mExpressionSizeText.setText(Formatter.formatFileSize(this, mExpression.getPackageSize() * 1000L));
        mExpressionDescText.setText(mExpression.getDetail());
        final ExpressionPreviewAdapter expressionDetailsAdapter = new ExpressionPreviewAdapter(this);
        mImageGridView.setLayoutManager(new GridLayoutManager(mContext, 4));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this);
        mImageGridView.addItemDecoration(dividerItemDecoration);
        mImageGridView.setAdapter(expressionDetailsAdapter);
        expressionDetailsAdapter.urls = mExpression.getImgUrls();
        // The pack's index and total fields are passed as status and progress, so the button has a
        // state before any download callback arrives.
        updateButtonState(mExpression.index, mExpression.total);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mServiceManager.removeKeyListener(this);
        mServiceManager.removeListener(this);
        AppServiceRegistry.releaseService(this, 16);

        // Set only in onServiceInitEnd; the null check covers an activity that closes before that
        // point.
        if (mDownloadService != null) {
            mDownloadService.cancelTask(mStatusListener);
        }
    }

    @Override
    public void onServiceInitEnd() {
        super.onServiceInitEnd();
        // The key listener is added only if the main service is already connected at this point.
        if (mServiceManager.checkConnected()) {
            mServiceManager.addKeyListener(this);
        }

        mDownloadService = mAssistService.getDownloadApi();
        if (mDownloadService != null) {
            // Registers with the value 15, the same value startDownload passes to addTask, so
            // status changes for these tasks reach updateButtonState.
            mDownloadService.startTask(15, mStatusListener);
        }
    }

    /**
     * Maps a download status code to the button's text, colours and click handler; codes not
     * listed leave the button as it was. For example, status 3 with progress 40 draws progress 40
     * and removes the click handler.
     */
    private void updateButtonState(int status, int progress) {
        switch (status) {
            // 已下载
            case 4:
            case 8:
                mDownload.setBackgroundBorderColor(mContext.getResources().getColor(R.color.gray_999999));
                mDownload.setTextCoverColor(mContext.getResources().getColor(R.color.gray_999999));
                mDownload.setCurrentText("已下载");
                mDownload.setOnClickListener(null);
                break;
            // 下载中
            case 3:
            case 7:
                mDownload.setProgressText("", progress);
                mDownload.setOnClickListener(null);
                break;
            // 未下载
            case -1:
                mDownload.setCurrentText("下载");
                mDownload.setBackgroundBorderColor(mContext.getResources().getColor(R.color.red_fa163c));
                mDownload.setTextCoverColor(mContext.getResources().getColor(R.color.red_fa163c));
                mDownload.setOnClickListener(this::onDownloadClick);
                break;
            // 下载失败
            case 6:
                mDownload.setCurrentText("重试");
                mDownload.setOnClickListener(this::onRetryClick);
                break;
            default:
                break;
        }

        // Runs after the switch whatever the status, so an enabled pack always ends with the
        // update label and handler, even over the downloaded or in-progress styling.
        if (mExpression.enabled) {
            mDownload.setCurrentText("更新");
            mDownload.setBackgroundBorderColor(mContext.getResources().getColor(R.color.red_fa163c));
            mDownload.setTextCoverColor(mContext.getResources().getColor(R.color.red_fa163c));
            mDownload.setOnClickListener(this::onUpdateClick);
        }

        // postInvalidate can be called from a non-UI thread as well as from the UI thread.
        mDownload.postInvalidate();
    }

    /**
     * 查看详情
     */
    public static void launch(Context context, ExpressionNetInfoDetail detail) {
        // Stores the pack under the same key that onCreate reads back with getSerializableExtra.
        Intent intent = new Intent();
        intent.setClass(context, ExpressionDetailActivity.class);
        intent.putExtra("key_expression", detail);
        context.startActivity(intent);
    }

    private void onUpdateClick(View v) {
        startDownload();
    }

    private void onRetryClick(View v) {
        startDownload();
    }

    /**
     * Shared by the download, retry and update clicks. Without the download API or a URL it only
     * shows a toast. Otherwise it calls deleteUrl with the pack id when mOperationManager exists,
     * then queues a task whose file is the download directory followed by the id and ".exp"; for
     * example, id abc gives abc.exp in that directory.
     */
    private void startDownload() {
        if (mDownloadService == null || TextUtils.isEmpty(mExpression.getDownloadUrl())) {
            ToastUtil.showToastText(this, "下载失败", false);
            return;
        }
        if (mOperationManager != null) {
            mOperationManager.deleteUrl(mExpression.getRid());
        }
        mDownloadService.addTask(15, mExpression.getName(), mExpression.getDesc(),
                mExpression.getDownloadUrl(), ExpressionPaths.downloadDir() + mExpression.getRid() + ".exp");
    }

    private void onDownloadClick(View v) {
        startDownload();
    }

    /**
     * The emoji update callbacks are required by the listener interface and do nothing here; the
     * page state comes only from the download callbacks.
     */
    @Override public final void onAdd(EmojiPack emptyPack) {
    }

    @Override public final void onRemove(EmojiPack emptyPack) {
    }

    @Override public final void onUpdate(String packID, int state) {
    }

    @Override public final void onReset() {
    }

    /**
     * Both callbacks pass the task's status and progress to updateButtonState, so the final state
     * after completion is drawn the same way as the intermediate states.
     */
    private DownloadTaskDispatcher mStatusListener = new DownloadTaskDispatcher() {
        @Override public final void onStatusChanged(DownloadTaskInfo task) {
            DebugLog.debug(TAG, "onStatusChanged: " + task.status);
            updateButtonState(task.status, task.getProgress());
        }

        @Override public final void onFinished(DownloadTaskInfo task) {
            DebugLog.debug(TAG, "onProgress: " + task.downloadedBytes + " percent: " + task.getProgress());
            updateButtonState(task.status, task.getProgress());
        }
    };
}
