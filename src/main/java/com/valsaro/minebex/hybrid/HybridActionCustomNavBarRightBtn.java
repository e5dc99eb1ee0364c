/*
 * Shows or hides a custom right-hand menu item in the host and wires its clicks back to the page's
 * callback.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.inputmethod.menu.MenuActionCallback;

import org.json.JSONObject;

// 自定义导航栏右侧按钮
public class HybridActionCustomNavBarRightBtn implements HybridAction{

    @Override
    public void doAction(JSONObject param, WebView view, Context context,
                         final HybridActionCallback callback) {
        // A host that does not implement MenuActionCallback is ignored and the callback is never
        // called.
        if (context instanceof MenuActionCallback) {
            // hidden true passes an empty title and a null listener; no callback is made in this
            // case.
            if (param.optBoolean("hidden", false)) {
                ((MenuActionCallback)context).showCustomMenuItem("", null);
            } else {
                String title = param.optString("title");
                ((MenuActionCallback)context).showCustomMenuItem(title, new MenuActionCallback.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClicked(View item) {
                        // 无需返回任何数据
                        callback.actionDidFinish(null, null);
                    }
                });
            }
        }

    }
}
