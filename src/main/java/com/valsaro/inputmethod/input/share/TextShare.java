/*
 * Passes the given string to WeChatHelper.shareEmoji, only when WeChatHelper.isWeChatAvailable
 * reports true for the stored Context; otherwise the call does nothing and shows no message.
 */
package com.valsaro.inputmethod.input.share;

import android.content.Context;

import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.share.WeChatHelper;

/**
 * @微信分享
 *
 *       通过WeChatHelper分享
 */
public final class TextShare extends ShareHandler {

    public TextShare(DialogHost host, Context context) {
        super(host, context);
    }

    @Override
    public void share(String sbcode) {
        if (WeChatHelper.isWeChatAvailable(context)) {
            WeChatHelper.shareEmoji(sbcode);
        }
    }
}
