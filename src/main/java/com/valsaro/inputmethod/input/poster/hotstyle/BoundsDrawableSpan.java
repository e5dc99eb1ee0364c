package com.valsaro.inputmethod.input.poster.hotstyle;

import android.graphics.Rect;
import android.text.style.DynamicDrawableSpan;

/**
 * 可调整文本位置与Span位置关系的抽象基类
 */
public abstract class BoundsDrawableSpan extends DynamicDrawableSpan {
    /**
     * 用于记录上/左/下/右的padding值
     */
    final Rect padding = new Rect(0, 0, 0, 0);
    /**
     * 用于记录上/左/下/右的margin值
     */
    final Rect margin = new Rect(0, 0, 0, 0);
}
