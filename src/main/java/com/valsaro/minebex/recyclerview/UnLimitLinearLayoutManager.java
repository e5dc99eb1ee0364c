/*
 * A LinearLayoutManager subclass that only forwards its three constructors to the superclass and
 * adds no behavior, so it lays out items exactly as LinearLayoutManager does.
 */
package com.valsaro.minebex.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class UnLimitLinearLayoutManager extends LinearLayoutManager {


    public UnLimitLinearLayoutManager(Context context) {
        super(context);
    }

    public UnLimitLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public UnLimitLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
