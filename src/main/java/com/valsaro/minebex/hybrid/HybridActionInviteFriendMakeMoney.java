/*
 * Shares page-supplied text through WeChat, or shows a toast when WeChat is not available.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.share.WeChatHelper;

import org.json.JSONObject;

/**
 * 分享微信群赚零花
 */
public class HybridActionInviteFriendMakeMoney implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        String content = param.optString("content");
        // Empty or absent content fails at once and nothing is shared.
        if (TextUtils.isEmpty(content)) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }
        // Success is reported before the share is tried, so the page gets true even when WeChat is
        // missing and only a toast appears.
        callback.actionDidFinish(null, true);
        if (WeChatHelper.isWeChatAvailable(context)) {
            WeChatHelper.shareText(content, 0);
        } else {
            ToastUtil.showToastText(context, "您还没有安装微信", false);
        }
    }
}
