/*
 * Shows the coin withdrawal page. It acquires a service client and waits for onConnected, then
 * fetches withdrawal info through walletApi and renders the balances, the account state and a
 * two-column grid of amount choices. Replies from walletApi reach convertCallback, which branches
 * on a flag: 16 carries a ConvertInfoResponseInfo that fills the page, and 18 carries a
 * ConvertResponseInfo after a withdrawal. The callback, the grid click handler and the confirm
 * handler share the selection state: status 1 on the chosen MoneyConfigs item, status 2 on the
 * others, and selectedIndex.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.beidian.BeidianDownloadActivity;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.BalanceInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.BDInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertInfoResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertInfoResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertResponseInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.MoneyConfigs;
import com.valsaro.inputmethod.setting.SettingNavigator;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputmethod.setting.view.base.CustomRecycleView;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币提现中心
 */
@PageTag(id = true, value = "ConvertCoinActivity") //使用id作为pagetag
@AnalyseName(description = "settings/convertcoin")
public class ConvertCoinActivity extends BaseInputActivity
        implements ConnectionListener, MoneyConfigAdapter.OnItemClickListener {

    private TextView totalBeiCoinText;
    private TextView bdNameText;
    private TextView registerText;
    private TextView nowTotalCoinText;
    private TextView convertButton;
    private TextView bdTelText;
    private CustomRecycleView choiceList;
    /**
     * Backing list handed to configAdapter at creation; it is cleared and refilled in place on
     * each valid info response, so the adapter sees new items without being replaced.
     */
    private List<MoneyConfigs> moneyConfigs;
    private MoneyConfigAdapter configAdapter;
    /**
     * Last info response that passed the callback's null checks; onConvertClick reads it to choose
     * between the confirm dialog and the register tip.
     */
    private ConvertInfoResponse convertInfo;
    private NestedScrollView infoScrollView;

    /**
     * Index into moneyConfigs of the item holding status 1; -1 before any list has loaded and
     * after an empty one.
     */
    private int selectedIndex = -1;
    /**
     * Coin total from the last valid info response, compared with a choice's sell price before a
     * withdrawal is sent.
     */
    private long totalCoinAmount;
    /**
     * Non-null whenever the last accepted response said the account is registered, because the
     * callback rejects a registered response that lacks it.
     */
    private BDInfo bdInfo;


    private AssistClient assistService;
    private DownloadService walletApi;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_convert_coin;
    }

    /**
     * Builds the page in a placeholder state: the button is disabled and the totals show "- -"
     * until the first info response arrives. Adding the listener here is what lets onConnected
     * start the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalBeiCoinText = findViewById(R.id.tvBeiCoin);
        bdNameText = findViewById(R.id.tvBdName);
        registerText = findViewById(R.id.tvRegister);
        convertButton = findViewById(R.id.tvConvert);
        nowTotalCoinText = findViewById(R.id.tvNowTotalCoin);
        choiceList = findViewById(R.id.rvChoice);
        bdTelText = findViewById(R.id.tvBdTel);
        infoScrollView = findViewById(R.id.nsConvertInfo);

        setCenterTitle("立即提现");

        moneyConfigs = new ArrayList<>();
        configAdapter = new MoneyConfigAdapter(moneyConfigs, mContext);
        configAdapter.listener = this::onItemClick;

        choiceList.setLayoutManager(new GridLayoutManager(mContext, 2));
        choiceList.addItemDecoration(new ItemOffsetDecoration());
        choiceList.setupBackground(null, false);
        choiceList.setEmptyHint(getResources().getString(R.string.no_coin_detail_hint));

        // The client comes from the shared registry under key 48; onDestroy releases the same key,
        // so the two calls must stay paired.
        assistService = (AssistClient) AppServiceRegistry.acquireService(mContext, 48);
        assistService.addListener(this);

        // Stays disabled until a response with at least one amount choice selects the first item.
        convertButton.setEnabled(false);
        convertButton.setOnClickListener(this::onConvertClick);
        setOnClickRetryListener(this::onRetryClick);

        bdTelText.setVisibility(View.GONE);
        bdNameText.setText("");
        totalBeiCoinText.setText(String.format(getResources().getText(R.string.total_beibi_hint).toString(), "- -"));
        nowTotalCoinText.setText("- -");
        registerText.setVisibility(View.GONE);
        registerText.setOnClickListener(this::onRegisterClick);
    }

    /**
     * Registers convertCallback before requesting data, so the reply to loadConvertInfo has a
     * listener to reach.
     */
    @Override
    public void onConnected() {
        if (assistService.checkConnected()) {
            walletApi = assistService.getAssistApi();
            if (walletApi != null) {
                walletApi.registerListener(convertCallback);
            }

            loadConvertInfo();
        }
    }

    // 获取提现信息
    private void loadConvertInfo() {
        // Does nothing until onConnected has set walletApi; the loading dialog shown here is
        // dismissed inside convertCallback.
        if (walletApi != null){
            showLoadingDialog(R.string.loading_message);
            walletApi.sync();
        }
    }

    @Override
    public void onResume() {
        // Reloads each time the page returns to the front, but only once the base class flags
        // service setup as finished; before that, onConnected does the first load.
        super.onResume();
        if (mIsServiceInitEnd) {
            loadConvertInfo();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onTimeout() {

    }

    /**
     * Registered accounts get the confirm dialog filled with name, phone and avatar from bdInfo.
     * Unregistered accounts, and clicks before any info has loaded, get the register tip instead.
     */
    private void onConvertClick(View view) {
        if (convertInfo != null && convertInfo.isBdRegistered()) {
            final ConvertCoinDialog dialog = new ConvertCoinDialog(mContext);
            dialog.confirmListener = v -> onConfirmClick(dialog, v);
            showDialog(dialog);

            String name = bdInfo.getName();
            String headImg = bdInfo.getAvatar();
            String tel = bdInfo.getTel();

            dialog.accountNameView.setText(name);
            dialog.accountTelView.setText(tel);
            ImageLoadHelper.loadImage(dialog.context, (ImageView) dialog.findViewById(R.id.ivHead), headImg);
        } else {
            showConvertTipDialog();
        }
    }

    private void showConvertTipDialog() {
        showDialog(DialogUtil.createAlertDialog(mContext,
                "温馨提示？",
                "由于目前仅支持提现到好币账户，您可以选择注册好店后进行提现哦~",
                "注册好店",
                this::onRegisterShopClick,
                "稍后提现",
                ConvertCoinActivity::onLaterClick));
    }

    /**
     * Opens the registration page through a custom-scheme view intent, passing
     * openDownloadActivity to launchActivity as a second action, which opens
     * BeidianDownloadActivity.
     */
    private void onRegisterShopClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("shopapp://bb/base/webview?url=https://m.shop.example/shop/invite/vip_fans.html"));
        launchActivity(intent, this::openDownloadActivity);
    }

    private void openDownloadActivity() {
        SettingNavigator.start(mContext, BeidianDownloadActivity.class);
    }

    private static void onLaterClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onRetryClick(View view) {
        // 重新获取提现信息
        loadConvertInfo();
    }

    /**
     * Spaces the two-column grid: odd positions, the right column, get a 12 dp left gap, and every
     * item but the last gets a 12 dp bottom gap. With 4 configs, positions 1 and 3 get the left
     * gap and positions 0 to 2 the bottom gap.
     */
    final class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private ItemOffsetDecoration() {}

        @Override
        public final void getItemOffsets(Rect outRect, View itemView, RecyclerView parent,
                                         RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(itemView);
            if (position % 2 != 0) {
                outRect.left = NumberUtils.dpToPx(mContext, 12);
            }
            if (position < moneyConfigs.size() - 1) {
                outRect.bottom = NumberUtils.dpToPx(mContext, 12);
            }
        }
    }

    private void onRegisterClick(View view) {
        showConvertTipDialog();
    }

    // 确认提现
    private void onConfirmClick(ConvertCoinDialog dialog, View v) {
        dialog.dismiss();
        MoneyConfigs moneyConfigs = this.moneyConfigs.get(selectedIndex);
        if (moneyConfigs.getSellPriceCoin() > totalCoinAmount) {
            showToast("金币余额不足");
            return;
        }
        if (walletApi != null) {
            showLoadingDialog(R.string.loading_message);
            walletApi.pauseUrl(this.moneyConfigs.get(selectedIndex).getConfigId());
        }
    }


    //服务接口回调
    private ResultListener convertCallback = (requestId, response, flag, timestamp) -> {
        // Both handled branches dismiss the loading dialog before checking anything, so every
        // reply of those two kinds clears it.
        if (flag == 16) {
            ConvertInfoResponseInfo result = (ConvertInfoResponseInfo) response;
            dismissLoadingDialog();
            DebugLog.info("ConvertCoinActivity", "result" + GsonUtil.getGson().toJson(result));
            if (result == null) {
                updatePageState(false, null);
                return;
            }

            if (!result.success) {
                updatePageState(false, getResources().getString(R.string.general_load_fail_text2) + result.message);
                return;
            }

            ConvertInfoResponse infoResponse = result.data;
            // && binds before ||, so the last test only rejects a registered response that lacks
            // BDInfo. Any missing piece shows the error page rather than a half-filled one.
            if (infoResponse == null || infoResponse.getMoneyConfigs() == null
                    || infoResponse.getBalanceInfo() == null
                    || infoResponse.isBdRegistered() && infoResponse.getBDInfo() == null) {
                updatePageState(false, null);
                return;
            }

            updatePageState(true, null);
            convertInfo = infoResponse;
            totalCoinAmount = infoResponse.getTotalCoinAmt();
            bdInfo = infoResponse.getBDInfo();

            // With no configs the loop below selects nothing, so the selection is cleared and the
            // button disabled here.
            if (infoResponse.getMoneyConfigs().size() == 0) {
                choiceList.setEmptyHint("没有更多了");
                selectedIndex = -1;
                convertButton.setEnabled(false);
            }

            // The loop resets the choice on every refresh: with three configs, item 0 gets status
            // 1, items 1 and 2 get status 2, and selectedIndex becomes 0.
            moneyConfigs.clear();
            moneyConfigs.addAll(infoResponse.getMoneyConfigs());
            for (int i = 0; i < moneyConfigs.size(); i++) {
                MoneyConfigs moneyConfigs = this.moneyConfigs.get(i);
                if (i == 0) {
                    convertButton.setEnabled(true);
                    moneyConfigs.setStatus(1);
                    selectedIndex = i;
                } else {
                    moneyConfigs.setStatus(2);
                }
            }
            // The adapter is attached on the first successful load; later loads only notify it.
            if (choiceList.getAdapter() == null) {
                choiceList.setAdapter(configAdapter);
            } else {
                configAdapter.notifyDataSetChanged();
            }

            totalBeiCoinText.setText(String.format(getResources().getText(R.string.total_beibi_hint).toString(),
                    "" + infoResponse.getTotalBbAmt()));

            BalanceInfo balanceInfo = infoResponse.getBalanceInfo();

            // The unit name is appended only when present: a balance of "10" with unit "元"
            // displays "10元".
            nowTotalCoinText.setText(balanceInfo.getUnitName() != null ?
                    balanceInfo.getBalance() + balanceInfo.getUnitName() : balanceInfo.getBalance());

            if (infoResponse.isBdRegistered()) {
                registerText.setVisibility(View.GONE);
                bdNameText.setText(infoResponse.getBDInfo().getName());
                bdTelText.setText(infoResponse.getBDInfo().getTel());
                bdTelText.setVisibility(View.VISIBLE);
            } else {
                registerText.setVisibility(View.VISIBLE);
                bdNameText.setText("当前手机号未注册好店");
                bdTelText.setVisibility(View.GONE);
            }
        } else if (flag == 18) {
            ConvertResponseInfo result = (ConvertResponseInfo) response;
            dismissLoadingDialog();
            DebugLog.info("ConvertCoinActivity", "result" + GsonUtil.getGson().toJson(result));
            if (result == null) {
                showToast("提现失败，请稍候再试");
                return;
            }

            // Code 220329 is checked before success, so this reply opens the invite dialog instead
            // of an error toast.
            if (result.code == 220329) {
                EventTracker.trackClick(createPageTracker()
                        .setEventName("解锁提现popup"));
                InviteDialog inviteDialog = new InviteDialog(mContext);
                showDialog(inviteDialog);
                inviteDialog.setPositiveListener(this::onInviteClick);
                return;
            }

            if (!result.success) {
                showToast("提现失败，" + result.message);
                return;
            }

            ConvertResponse resultData = result.data;
            if (resultData == null) {
                showToast("提现失败，请稍候再试");
                return;
            }

            // After a successful withdrawal the server's message is shown and the info is
            // reloaded, which also moves the selection back to the first item.
            showToast(resultData.getMessage());
            loadConvertInfo();
        } else {
            DebugLog.error("ConvertCoinActivity", "error type ");
        }
    };

    /**
     * Opens the invite page in the in-app web view, then dismisses the current dialog.
     */
    private void onInviteClick(DialogInterface dialogInterface, int which) {
        EventTracker.trackClick(createPageTracker()
                .setEventName("提现解锁popup_邀请按钮点击"));
        WebViewInputActivity.start(mContext,
                "https://im.shop.example/service/inputEditor/inviteFriend",
                getString(R.string.invite_friend),
                false);
        dismissDialog();
    }

    private static EventParams createPageTracker() {
        return new EventParams()
                .setRouter("settings/convertcoin");
    }

    /**
     * Undoes the setup from onCreate and onConnected: removes this listener, calls clearAll on
     * walletApi if it was obtained, then releases key 48.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        assistService.removeListener(this);
        if (walletApi != null) {
            walletApi.clearAll();
        }
        AppServiceRegistry.releaseService(mContext, 48);
    }

    @Override
    public boolean usePageError() {
        return true;
    }

    /**
     * Switches between the content scroll view and the base page's error view; a null or empty
     * hint leaves the current error text in place.
     */
    private void updatePageState(boolean isSuccess, String hint) {
        if (isSuccess) {
            infoScrollView.setVisibility(View.VISIBLE);
            setPageErrorVisibility(View.GONE);
        } else {
            infoScrollView.setVisibility(View.GONE);
            setPageErrorVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(hint)) {
                setErrorHint(hint);
            }
        }
    }

    /**
     * Clicking the item that already has status 1 changes nothing but still refreshes the list.
     * Clicking another item moves status 1 to it and status 2 to the old index: from selectedIndex
     * 0, a click on position 2 leaves 2 chosen and 0 unchosen.
     */
    @Override
    public void onItemClick(int position) {
        MoneyConfigs selectedConfigs = moneyConfigs.get(position);
        if (selectedConfigs.getStatus() == 2) {
            convertButton.setEnabled(true);
            selectedConfigs.setStatus(1);
            moneyConfigs.get(selectedIndex).setStatus(2);
            selectedIndex = position;
        }
        configAdapter.notifyDataSetChanged();
    }
}
