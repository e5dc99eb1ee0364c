/*
 * Receives skin-discovery events: each SkinInfo as it is found, and integer state codes that tasks
 * send when loading ends.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.listener;

import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;

public interface SkinListener {
    /**
     * 状态更新回调接口
     *
     * @param msg 状态码
     */
    void onStateChanged(int msg);

    /**
     * 当发现新皮肤时回调
     */
    void onSkinFound(SkinInfo skinInfo);
}
