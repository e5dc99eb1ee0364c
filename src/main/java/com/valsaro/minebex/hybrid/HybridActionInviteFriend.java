/*
 * Opens a share dialog for inviting friends and, when the user picks a platform, asks the host
 * activity for share content for it. The page's callback gets true as soon as the dialog is shown,
 * before any choice is made.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.share.ShareCodes;
import com.valsaro.share.ShareDialog;
import com.valsaro.share.ShareMenuAdapter;
import com.valsaro.inputmethod.webview.WebViewInputActivity;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class HybridActionInviteFriend implements HybridAction,
        ShareMenuAdapter.OnShareItemListener {

    /**
     * Set by doAction and read later by onSelect, so onSelect relies on doAction having run first.
     */
    private WebViewInputActivity activity;

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        activity = (WebViewInputActivity) context;
        ShareDialog dialog = new ShareDialog();
        // Caps the share dialog at three columns.
        dialog.maxColumns = 3;
        dialog.show(context, "weixin_timeline_erweima", this);
        callback.actionDidFinish(null, true);
    }

    @Override
    public final void onSelect(int platform) {
        // platform is mapped through ShareCodes.toWechatType before the content request.
        activity.requestGetShareContent(ShareCodes.toWechatType(platform));
    }
}
