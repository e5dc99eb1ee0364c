/*
 * Holds the long-click callback that BaseRecyclerAdapter checks first on a long press, returning
 * whether the press was consumed.
 */
package com.valsaro.minebex.recyclerview;

/**
 * 自定义的一些事件
 */
public final class ClickListeners {
    public static interface LongClickListener {
        /**
         * 长时间的点击回调
         */
        boolean onLongClick();
    }
}
