/*
 * Lists past withdrawals page by page. Once the service connects it requests the first page
 * through walletApi, and convertCallback appends each page's records and advances currentPage.
 * Further pages load when the scroll view reaches its bottom or the list's load-more area is
 * clicked. isLoading keeps to one request at a time, and hasMore stops scrolling from requesting
 * past the last page. Failures show a full-list hint when nothing is loaded yet, or a footer hint
 * under existing records.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecord;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecordResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertRecordResponseInfo;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.CustomRecycleView;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币提现记录
 */
@PageTag(id = true, value = "ConvertRecordActivity") //使用id作为pagetag
@AnalyseName(description = "settings/convertrecord")
public class ConvertRecordActivity extends BaseInputActivity implements ConnectionListener{
    private CustomRecycleView recordList;
    private List<ConvertRecord> records;
    private ConvertRecordAdapter recordAdapter;
    private NestedScrollView scrollView;

    /**
     * Next page to request, starting at 1. It only advances after a page arrives with a non-null
     * record list, so a failed page is requested again.
     */
    private int currentPage = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is out, and cleared once a flag 17 reply is handled, whatever its
     * outcome.
     */
    private boolean isLoading;


    private AssistClient assistService;
    private DownloadService walletApi;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_convert_record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordList = findViewById(R.id.rvRecord);
        setCenterTitle("提现记录");

        records = new ArrayList<>();
        recordAdapter = new ConvertRecordAdapter(records, mContext);

        recordList.setLayoutManager(new LinearLayoutManager(mContext));
        // The load-more click handler loads the next page without checking hasMore, unlike the
        // scroll path.
        recordList.setupBackground(this::onLoadMoreClick, true);

        scrollView = findViewById(R.id.nsConvertInfo);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

        // Key 48 is acquired here and released under the same key in onDestroy.
        assistService = (AssistClient) AppServiceRegistry.acquireService(mContext, 48);
        assistService.addListener(this);
    }

    @Override
    public void onConnected() {
        if (assistService.checkConnected()) {
            walletApi = assistService.getAssistApi();
            if (walletApi != null) {
                walletApi.registerListener(convertCallback);
            }

            loadNextPage();
        }
    }

    /**
     * Passes currentPage to walletApi.cancelTask. The guard drops calls made before connection or
     * while a request is pending.
     */
    private void loadNextPage() {
        if (walletApi != null && !isLoading) {
            showLoadingDialog(R.string.loading_message);
            isLoading = true;
            walletApi.cancelTask(currentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        assistService.removeListener(this);
        if (walletApi != null) {
            walletApi.clearAll();
        }
        AppServiceRegistry.releaseService(mContext, 48);
    }


    //服务接口回调
    private ResultListener convertCallback = (requestId, response, flag, timestamp) -> {
        // Only flag 17 replies are handled. isLoading is reset at the end of this branch for every
        // outcome, so a failure still allows a retry.
        if (flag == 17) {
            ConvertRecordResponseInfo result = (ConvertRecordResponseInfo) response;
            dismissLoadingDialog();
            DebugLog.info("ConvertRecordActivity", "result" + GsonUtil.getGson().toJson(result));
            if (result == null) {
                showLoadFailure();
            } else if (!result.success) {
                if (records.size() == 0) {
                    recordList.setFailedHint(getResources().getString(R.string.general_load_fail_text2) + result.message);
                } else {
                    recordList.setLoadHint(getResources().getString(R.string.general_load_fail_text2) + result.message);
                }
            } else {
                ConvertRecordResponse recordResponse = result.data;
                if (recordResponse == null || recordResponse.getConvertRecords() == null) {
                    showLoadFailure();
                } else {
                    // Appending keeps earlier pages: with 10 records loaded and a page of 10 more,
                    // the list holds 20 and currentPage moves from 2 to 3.
                    currentPage++;
                    records.addAll(recordResponse.getConvertRecords());

                    if (recordList.getAdapter() == null) {
                        recordList.setAdapter(recordAdapter);
                    } else {
                        recordAdapter.notifyDataSetChanged();
                    }
                    hasMore = recordResponse.isHasMore();

                    // An empty first page shows the empty hint; otherwise the footer shows "no
                    // more" only when the server reports the end.
                    if (records.size() == 0) {
                        recordList.setEmptyHint(getResources().getString(R.string.no_coin_record_detail_hint));
                    } else if (!hasMore) {
                        recordList.setLoadHint(getResources().getString(R.string.general_load_no_more_text));
                    }
                }
            }
            isLoading = false;
        } else {
            DebugLog.error("ConvertRecordActivity", "error type ");
        }
    };

    /**
     * canScrollVertically(1) is false at the bottom, so reaching the end while hasMore is true
     * requests the next page. The isLoading check in loadNextPage keeps repeated scroll events
     * from stacking requests.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!scrollView.canScrollVertically(1) && hasMore) {
            loadNextPage();
        }
    }

    private void onLoadMoreClick(View v) {
        loadNextPage();
    }

    /**
     * Uses the full-list failure hint when nothing is shown yet, and the footer hint when records
     * already are.
     */
    private void showLoadFailure() {
        if (records.size() == 0) {
            recordList.setFailedHint(getResources().getString(R.string.general_load_fail_text));
        } else {
            recordList.setLoadHint(getResources().getString(R.string.general_load_fail_text));
        }
    }
}
