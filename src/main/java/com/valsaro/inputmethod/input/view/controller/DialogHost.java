package com.valsaro.inputmethod.input.view.controller;

import android.app.Dialog;

/**
 * Dialog的IME控制者
 *
 */
public interface DialogHost {
    /**
     * 显示Dialog
     *
     * @param dialog     要显示的Dialog
     * @param showSelect 文本在选中状态的显示
     * @return the value
     */
    boolean showDialog(Dialog dialog, boolean showSelect);

    /**
     * 取消当前Dialog
     */
    void dismissDialog();

    /**
     * 获取当前Dialog的状态
     *
     * @return the value
     */
    int getDialogState();

    /**
     * 是否Locked逻辑
     *
     * @return the value
     */
    boolean isDialogLocked();

    /**
     * 当前Dialog是否展示
     *
     * @return the value
     */
    boolean isDialogShowing();

    /**
     * 检查Dialog是否展示中
     *
     * @return the value
     */
    boolean isDialogVisible();

    /**
     * 设置对话框的alpha
     *
     * @param alpha
     */
    void setDialogAlpha(int alpha);

    /**
     * 设置Dialog的坐标
     *
     * @param offset the offset
     */
    void setDialogOffset(int offset);

    /**
     * 显示指定类型的弹窗
     *
     * @param type 弹窗类型
     * @return 弹窗是否已显示
     */
    boolean showPopup(int type);

    /**
     * 检查Key是否在范围内
     *
     * @param blockGradeValue Grade Value
     * @param keyCodeValue    Block Value
     * @return the value
     */
    boolean isInRange(int blockGradeValue, int keyCodeValue);

}
