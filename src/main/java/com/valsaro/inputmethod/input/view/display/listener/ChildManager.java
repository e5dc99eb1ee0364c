/*
 * Contract for a resizable tool that adds and removes standalone child views and is called back
 * when a child is attached or detached.
 */
package com.valsaro.inputmethod.input.view.display.listener;

import android.view.View;

public interface ChildManager {

    /**
     * 工具的大小改变
     */
    void setSize(int width, int height);

    /**
     * 添加独立视图
     */
    void addChild(View view);

    /**
     * 移除独立视图
     */
    void removeChild(View view);

    /**
     * 独立视图添加回调
     */
    void onChildAttached(View view);

    /**
     * 独立视图移除回调
     */
    void onChildDetached(View view);
}
