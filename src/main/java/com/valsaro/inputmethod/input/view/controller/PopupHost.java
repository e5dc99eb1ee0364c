package com.valsaro.inputmethod.input.view.controller;

import android.view.View;
import android.widget.PopupWindow;

/**
 * IME PopupView的Host
 */
public interface PopupHost {

    /**
     * 展示Popup
     *
     * @param popupWindow PopupWindow
     * @param gravity     显示位置
     * @param listener    关闭PopupWindow的监听器
     * @return 是否显示成功
     */
    boolean show(final PopupWindow popupWindow, final int gravity,
                 final PopupWindow.OnDismissListener listener);

    /**
     * 显示PopupWindow
     *
     * @param anchor       the anchor view
     * @param popupWindow  PopupWindow
     * @param x            坐标X
     * @param y            坐标Y
     * @param gravity      显示位置
     * @param dismissListener 关闭PopupWindow的监听器
     */
    boolean showAsDropDown(final View anchor, final PopupWindow popupWindow, final int x,
                           final int y, final int gravity, final PopupWindow.OnDismissListener dismissListener);

    /**
     * 显示PopupWindow
     *
     * @param parent       the parent view
     * @param popupWindow  PopupWindow
     * @param x            the x offset
     * @param y            the y offset
     * @param gravity      the gravity
     * @param customOffset custom offset
     * @param listener     the listener
     */
    boolean showAtLocation(final View parent, final PopupWindow popupWindow, final int x,
                           final int y, final int gravity, final int customOffset,
                           final PopupWindow.OnDismissListener listener);

    /**
     * PopupWindow是否显示中
     *
     * @return the value
     */
    boolean isShowing();

    /**
     * PopupWindow是否被启用
     *
     * @return the value
     */
    boolean isEnabled();

    /**
     * 是否设置了flag
     *
     * @param flag the value
     * @return the value
     */
    boolean isFlagSet(int flag);

}
