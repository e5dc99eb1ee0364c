/*
 * Copies a share text to the clipboard and then shows a toast if a tip string resource is set. The
 * text is the share id or the title (or the description if the title is empty), then a space and
 * the url.
 */
package com.valsaro.share;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.share.util.ShareUtils;

/**
 * 剪切板分享
 */
public final class ClipboardShare extends ShareStrategy {
    @Override
    public final void share(Context context, ShareParams shareParams) {
        String content;
        String label;
        // The id form needs both a non-empty shareId and a nonzero variant. For example, shareId
        // "abc" with url "u" gives "abc u" and the label "abc".
        if (!TextUtils.isEmpty(shareParams.shareId) && shareParams.variant != 0) {
            content = shareParams.shareId + " " + shareParams.url;
            label = shareParams.shareId;
        } else {
            // When the title is empty the text uses the description, but the clip label is still
            // the title.
            content = (!TextUtils.isEmpty(shareParams.title) ? shareParams.title : shareParams.description) + " " + shareParams.url;
            label = shareParams.title;
        }
        ShareUtils.copyToClipboard(context, content, label);
        int res = ShareResourceIds.StringIds.tip_info_been_copied_to_clipboard;
        // A zero resource id means no tip string is set, so no toast is shown.
        if (res != 0) {
            ShareUtils.showToast(context, context.getString(res));
        }
    }
}
