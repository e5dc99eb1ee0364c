/*
 * Sets the host activity's center header from page parameters: a non-empty image URL becomes a
 * logo, otherwise a non-empty title becomes the header text.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;

import org.json.JSONObject;

// 修改标题
public class HybridActionChangeTitle implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView view, Context context, HybridActionCallback callback) {
        String title = param.optString("title");
        String image = param.optString("image");
        // Contexts that are not a BaseInputActivity get the failed error.
        if (context instanceof BaseInputActivity) {
            // When both are given only the image is used and the title is ignored.
            if (!TextUtils.isEmpty(image)) {
                ((BaseInputActivity)context).addCenterLogoByUrl(image);
                callback.actionDidFinish(null, null);
            }
            else if (!TextUtils.isEmpty(title)) {
                ((BaseInputActivity) context).setCenterTitle(title);
                callback.actionDidFinish(null, null);
            }
            else {
                // Both image and title are empty, so the invalid-param error names title or image.
                callback.actionDidFinish(HybridActionError.getInvalidParamError("title or image"), null);
            }

        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
