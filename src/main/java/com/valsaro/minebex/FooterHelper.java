/*
 * Picks a FooterStyle for an Activity context by matching the package name of its class against
 * the keys of a static map shared by all instances. The constructor runs the lookup once and keeps
 * the result in the style field, which is null when no key matches.
 */
package com.valsaro.minebex;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FooterHelper {
    private Context context;
    private Fragment fragment;
    /**
     * Keys are package-name fragments. The first key whose text appears in the package name wins,
     * and HashMap iteration order decides which key is tried first.
     */
    private static Map<String, FooterStyle> styleMap = new HashMap<>();
    private FooterStyle style;

    public FooterHelper(Context context) {
        this.context = context;
        if (style == null) {
            style = resolveStyle();
        }
    }

    /***
     * 获得该Activity所对应的style
     */
    private FooterStyle resolveStyle() {
        // A fragment takes priority over the context. A context that is not an Activity yields no
        // style.
        Object target;
        if (null != fragment) {
            target = fragment;
        } else if (context instanceof Activity) {
            target = context;
        } else {
            return null;
        }

        // The lookup key is the package name of the target's class, not its class name. For a
        // class in com.example.shop, a key "shop" would match.
        String className = target.getClass().getPackage().getName();

        if (TextUtils.isEmpty(className)) {
            Log.d("CompletedFooter", "activity class name get failed!");
            return null;
        }

        for (String key : styleMap.keySet()) {
            if (className.contains(key)) {
                return styleMap.get(key);
            }
        }

        return null;
    }

    public interface FooterStyle {
    }
}
