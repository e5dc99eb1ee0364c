package com.valsaro.inputmethod.input.view.grid.controller;

import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;

/**
 * Item 视图控制器接口
 */
public interface ItemController {

    /**
     * 重绘控件
     */
    public Grid layoutItem(int index, Grid convertView, ViewContainer parent);
    
    /** 
     * 清除完成监听器
     */
    public void clearListener();

    /**
     * 有元素的数目
     */
    public int getCount();

    /**
     * 元素的绘制模式
     */
    public int getMode();
    
    /**
     * 计算显示长度
     */
    public int getLength(int position);

    /**
     * 设置绘图执行完的回调函数
     */
    public void setListener(FinishListener listener);
}
