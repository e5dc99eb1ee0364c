/*
 * A GridView that measures its height against a very large AT_MOST limit, so it reports the full
 * height of all its rows instead of fitting the height the parent offers.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 重写了onMeasure的GridView，把高度的measureSpec mode设为MeasureSpec.AT_MOST，使其按内容完整展开。
 * 
 */
public class UserDefGridView extends GridView {
    public UserDefGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserDefGridView(Context context) {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec passes through unchanged; only the height constraint is replaced.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
