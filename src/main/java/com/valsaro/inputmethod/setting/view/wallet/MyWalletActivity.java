/*
 * Runs the wallet screen, with coin totals at the top and a paged list of earning entries loaded
 * through an assist service. onCreate builds the shared details list and adapter and acquires the
 * service. onConnected then fetches the loader and registers coinListener. refreshLoginState,
 * called from both onConnected and onResume, requests a first page once a login response exists.
 * Result type 14 replaces the list and totals, type 15 appends a page, and reaching the scroll
 * view's bottom asks for the next page while the loading flag keeps a single request outstanding.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.ApiResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.EarningDetail;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetCoinDetailListResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.GetCoinDetailListResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.WalletInfoResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.WalletInfoResponseInfo;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.CustomRecycleView;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

@PageTag(id = true, value = "MyWalletActivity")
@AnalyseName(description = "settings/mywallet")
public class MyWalletActivity extends BaseInputActivity implements ConnectionListener {

    private CustomRecycleView recyclerView;
    private TextView getCashView;
    private TextView getCashRecordView;
    private TextView totalHistoryCoinView;
    private TextView todayCoinView;
    private TextView beiCoinView;
    private TextView nowTotalCoinView;
    private View helpView;
    private NestedScrollView scrollView;
    private TextView unloginHintView;
    private TextView loginView;

    /**
     * Holds the last page loaded. The summary result resets it to 1 and each successful next-page
     * result adds 1. Requests ask for pageIndex + 1, so after the first page the scroll handler
     * requests page 2.
     */
    private int pageIndex = 1;
    /**
     * Cleared only when a next-page response reports no more; a successful summary sets it back to
     * true.
     */
    private boolean hasMore = true;

    private EarningDetailAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is mutated in place and never replaced.
     */
    private List<EarningDetail> details;

    private LinearLayoutManager layoutManager;

    private DownloadService coinDetailLoader;
    /**
     * True from sending a summary or next-page request until coinListener handles its result; both
     * request paths skip sending while it is set.
     */
    private boolean loading = false;

    private AssistClient accountService;

    /**
     * Runs for each result the loader delivers; resultType selects the response class. Both
     * handled branches close the loading dialog and clear loading whatever the outcome.
     */
    private ResultListener coinListener = (int requestType, ApiResponse response, int resultType, long seqID) -> {
        switch (resultType) {
            // next page of the coin detail list
            case 15:
                GetCoinDetailListResponseInfo responseInfo = (GetCoinDetailListResponseInfo) response;
                dismissLoadingDialog();
                DebugLog.debug("MyWalletActivity", "result" + GsonUtil.getGson().toJson(responseInfo));

                // Null or unsuccessful responses leave pageIndex and hasMore unchanged, so a later
                // scroll to the bottom retries the same page.
                if (responseInfo == null) {
                    recyclerView.setLoadHint(getResources().getString(R.string.general_load_fail_text));
                } else {
                    if (!responseInfo.success) {
                        recyclerView.setLoadHint(getResources().getString(R.string.general_load_fail_text2) + responseInfo.message);
                    } else {
                        GetCoinDetailListResponse data = responseInfo.data;
                        if (data != null && data.getEarningDetails() != null) {
                            pageIndex++;
                            details.addAll(data.getEarningDetails());
                            adapter.notifyDataSetChanged();
                            hasMore = data.isHasMore();
                            if (!hasMore) {
                                recyclerView.setLoadHint(getResources().getString(R.string.general_load_no_more_text));
                            }
                        } else {
                            recyclerView.setLoadHint(getResources().getString(R.string.general_load_fail_text));
                        }
                    }
                }
                loading = false;
                break;
            // wallet summary with the first page of details
            case 14:
                WalletInfoResponseInfo walletResponseInfo = (WalletInfoResponseInfo) response;
                dismissLoadingDialog();
                DebugLog.debug("MyWalletActivity", "result" + GsonUtil.getGson().toJson(walletResponseInfo));
                if (walletResponseInfo == null) {
                    showEmptyAmounts();
                    recyclerView.setFailedHint(getResources().getString(R.string.general_load_fail_text));
                } else {
                    if (!walletResponseInfo.success) {
                        showEmptyAmounts();
                        recyclerView.setFailedHint(getResources().getString(R.string.general_load_fail_text2) + walletResponseInfo.message);
                    } else {
                        WalletInfoResponse data = walletResponseInfo.data;
                        if (data != null && data.getEarningDetails() != null) {
                            hasMore = true;
                            // An empty detail list still proceeds: the empty hint is set and the
                            // list is cleared to nothing.
                            if (data.getEarningDetails().size() == 0) {
                                recyclerView.setEmptyHint(getResources().getString(R.string.no_coin_detail_hint));
                            }
                            // A successful summary replaces the list: the page counter restarts at
                            // 1 and old entries are cleared before the new ones are added.
                            pageIndex = 1;
                            details.clear();
                            details.addAll(data.getEarningDetails());
                            // The adapter is attached on the first successful load; later loads
                            // only notify it.
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            totalHistoryCoinView.setText(data.getAllAwardAmt() + "");
                            // The total string resource is a format pattern. Its placeholder gets
                            // the amount here and a dash placeholder in showEmptyAmounts.
                            beiCoinView.setText(String.format(getResources().getText(R.string.total_beibi_hint).toString(), data.getTotalBbAmt() + ""));
                            todayCoinView.setText(data.getTodayCoinAmt() + "");
                            nowTotalCoinView.setText(data.getTotalCoinAmt() + "");
                        } else {
                            recyclerView.setFailedHint(getResources().getString(R.string.general_load_fail_text));
                            showEmptyAmounts();
                        }
                    }
                }
                loading = false;
                break;
            default:
                DebugLog.error("MyWalletActivity", "error type ");
                break;

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = (CustomRecycleView) findViewById(R.id.rvCoinDetail);
        getCashView = (TextView) findViewById(R.id.tvGetCash);
        getCashRecordView = (TextView) findViewById(R.id.tvGetCashRecord);
        totalHistoryCoinView = (TextView) findViewById(R.id.tvTotalHistoryCoin);
        todayCoinView = (TextView) findViewById(R.id.tvTodayCoin);
        beiCoinView = (TextView) findViewById(R.id.tvBeiCoin);
        nowTotalCoinView = (TextView) findViewById(R.id.tvNowTotalCoin);
        helpView = findViewById(R.id.vHelp);
        scrollView = (NestedScrollView) findViewById(R.id.nsWalletInfo);
        unloginHintView = (TextView) findViewById(R.id.tvUnloginHint);
        loginView = (TextView) findViewById(R.id.tvLogin);

        setCenterTitle("我的钱包");

        showEmptyAmounts();

        details = new ArrayList<>();
        adapter = new EarningDetailAdapter(details, mContext);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setupBackground(view -> onRefreshClick(view), false);

        loginView.setOnClickListener(view -> onLoginClick(view));

        // The cast selects NestedScrollView's own listener type for the lambda, and every scroll
        // change is checked for reaching the bottom.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY)
                -> MyWalletActivity.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));

        getCashView.setOnClickListener(view -> onGetCashClick(view));
        getCashRecordView.setOnClickListener(view -> onCashRecordClick(view));
        helpView.setOnClickListener(view -> onHelpClick(view));

        // Service 48 is acquired here and released in onDestroy. Registering this activity lets
        // onConnected supply the loader once the connection is up.
        accountService = (AssistClient) AppServiceRegistry.acquireService(mContext, 48);
        accountService.addListener(this);
    }


    private void onGetCashClick(View view) {
        EventParams params = new EventParams().setEventName("我的钱包_提现点击");
        EventTracker.trackClick(params);
        // Taps do nothing until the service is connected. A non-anonymous login opens the
        // conversion screen, while no login or an anonymous login leads to the login screen.
        if (accountService != null && accountService.checkConnected()) {
            if (accountService.getLoginResponse() != null && !accountService.getLoginResponse().isAnonLogin()) {
                SettingNavigator.start(this, ConvertCoinActivity.class);
            } else {
                LoginHomeActivity.startWithSource(mContext, 2);
            }
        }

    }

    private void onCashRecordClick(View view) {
        EventParams params = new EventParams().setEventName("我的钱包_提现记录点击");
        EventTracker.trackClick(params);
        // Same connection and login gate as the cash tap, leading to the record screen.
        if (accountService != null && accountService.checkConnected()) {
            if (accountService.getLoginResponse() != null && !accountService.getLoginResponse().isAnonLogin()) {
                SettingNavigator.start(this, ConvertRecordActivity.class);
            } else {
                LoginHomeActivity.startWithSource(mContext, 2);
            }
        }
    }

    private void onHelpClick(View view) {
        WebViewInputActivity.start(mContext, "https://wallet.example/hms/srf/txsm.html", "提现说明", true);
    }

    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // reached the bottom: load the next page
        if (!scrollView.canScrollVertically(1)) {
            if (hasMore) {
                DebugLog.debug("MyWalletActivity", "loadMoreDetail: execute");
                if (coinDetailLoader != null && !loading) {
                    loading = true;
                    showLoadingDialog(R.string.loading_message);
                    // Asks for the page after the last one loaded; pageIndex itself is raised only
                    // when that page comes back.
                    coinDetailLoader.resumeTask(pageIndex + 1);
                }
            }
        }
    }

    /**
     * Called from onResume and onConnected. Before the connection exists it does nothing, and
     * onConnected calls it again later.
     */
    private void refreshLoginState() {
        if (accountService.checkConnected()) {
            // Only a missing login response shows the login prompt; an anonymous login still loads
            // the wallet data.
            if (accountService.getLoginResponse() == null) {
                unloginHintView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.VISIBLE);
            } else {
                unloginHintView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
                requestFirstPage();
            }
        }

    }

    /**
     * Requests a fresh first page through flush(). The request is skipped while disconnected,
     * while another request is pending, or before onConnected has set the loader.
     */
    private void requestFirstPage() {
        if (!accountService.checkConnected()) {
            return;
        }
        if (coinDetailLoader != null && !loading) {
            loading = true;
            showLoadingDialog(R.string.loading_message);
            coinDetailLoader.flush();
        }
    }

    private void onLoginClick(View view) {
        LoginHomeActivity.startWithSource(mContext, 2);
    }

    /**
     * Dashes fill every amount at startup and whenever the summary fails, so no number is shown
     * without a received value.
     */
    private void showEmptyAmounts() {
        totalHistoryCoinView.setText("- -");
        beiCoinView.setText(String.format(getResources().getText(R.string.total_beibi_hint).toString(), "- -"));
        todayCoinView.setText("- -");
        nowTotalCoinView.setText("- -");
    }

    /**
     * Passed to the list's setupBackground in onCreate; it re-requests the first page.
     */
    private void onRefreshClick(View view) {
        requestFirstPage();
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void launchActivity(Intent intent) {

    }

    @Override
    public void launchActivity(Intent intent, Runnable finishRunnable) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate and onConnected: the connection listener is removed, the
        // loader's tasks are cleared and service 48 is released.
        accountService.removeListener(this);
        if (coinDetailLoader != null) {
            coinDetailLoader.clearAll();
        }
        AppServiceRegistry.releaseService(mContext, 48);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks login on every return to the screen, for example after the login screen
        // closes, and reloads the first page when a login response exists.
        refreshLoginState();

    }

    @Override
    public void onConnected() {
        // The loader is fetched only after the connection is confirmed. coinListener is registered
        // on it before refreshLoginState can send a request.
        if (accountService.checkConnected()) {
            coinDetailLoader = accountService.getAssistApi();
            if (coinDetailLoader != null) {
                coinDetailLoader.registerListener(coinListener);
            }
            refreshLoginState();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onTimeout() {

    }


}
