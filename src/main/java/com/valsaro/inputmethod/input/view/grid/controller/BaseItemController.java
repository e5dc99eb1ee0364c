/*
 * Supplies ItemController defaults (mode 1, length 0 and an empty layout) and leaves drawing to
 * subclasses through drawItem. It holds a single FinishListener: setListener replaces it,
 * clearListener drops it, and notifyListener calls it only when one is set.
 */
package com.valsaro.inputmethod.input.view.grid.controller;

import com.valsaro.inputmethod.input.view.grid.Grid;

/**
 * Item 视图控制器基类
 */
public abstract class BaseItemController implements ItemController {

    public FinishListener listener; 

    /**
     * 默认模式
     */
    @Override
    public int getMode () {
        return 1;
    };
    
    /**
     * 默认长度为零
     */
    @Override
    public int getLength(int position) {
        return 0;
    };
    
    /**
     * 默认空实现
     */
    public void layout(int position, Grid view, int widthSpec, int heightSpec) {
    };
    
    /**
     * 绘图
     */
    public abstract void drawItem(int position, Grid view, int left, int top, int right, int bottom);

    
    /**
     * 设置完成监听器
     */
    @Override
    public final void setListener(FinishListener listener) {
        this.listener = listener;
    }
    
    /**
     * 通知绘图完成
     */
    public void notifyListener () {
        // Calling this with no listener is a no-op.
        if (listener != null) {
            listener.onFinished();
        }
    }
    
    @Override
    public final void clearListener() {
        this.listener = null;
    }
}
