/*
 * Callbacks for agreeing to and dismissing the privacy prompt.
 */
package com.valsaro.privacy;

/**
 * 隐私弹框监听事件
 */
public interface PrivacyListener {
    void onAgree();

    void onDismiss();
}
