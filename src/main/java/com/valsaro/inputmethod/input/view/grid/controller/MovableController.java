/*
 * Extends the item controller defaults with abstract operations to move, resize and transform a
 * Grid.
 */
package com.valsaro.inputmethod.input.view.grid.controller;

import com.valsaro.inputmethod.input.view.grid.Grid;

/**
 * 可以移动和变换
 */
public abstract class MovableController extends BaseItemController {

    abstract public void moveItem(Grid grid, int offsetX, int offsetY);

    abstract public void resizeItem(Grid outBounds, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom);

    /**
     * 执行转换
     */
    abstract public Grid transform(Grid grid);
};
