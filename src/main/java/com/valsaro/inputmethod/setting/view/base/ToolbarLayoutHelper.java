/*
 * Builds a toolbar screen inside a FrameLayout. The constructor adds the content view, then the
 * optional extra view, then inflates the toolbar layout into the same container, so the toolbar is
 * added last and drawn above them. Callers use the toolbar field afterwards.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valsaro.inputx.R;

public final class ToolbarLayoutHelper {

    private Context context;

    /**
     * actionbar容器
     */
    private FrameLayout container;
    private LayoutInflater inflater;
    private static int[] toolbarAttrs = {R.attr.windowActionBarOverlay, R.attr.actionBarSize};
    Toolbar toolbar;

    /**
     * 把内容 view 和可选的 extra view 加入容器，主题未设置 actionBar 覆盖时两者顶部都留出 toolbar 的高度，
     * 最后把 toolbar 加载到容器中。
     *
     * @param context                使用的context，一般为activity
     * @param actionBarContainer     跟actionbar相关的东西放在这个容器中
     * @param inflatedContentView    toolbar下方的view，一般是@layout inflate出来的
     * @param extraViewLowerThanBaseToolbar 可以为空，非空时加在内容 view 之后
     */
    public ToolbarLayoutHelper(Context context, FrameLayout actionBarContainer, View inflatedContentView, View extraViewLowerThanBaseToolbar) {
        this.context = context;
        container = actionBarContainer;
        inflater = LayoutInflater.from(this.context);

        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TypedArray abStyle = this.context.getTheme().obtainStyledAttributes(toolbarAttrs);
        // Only the overlay attribute at index 0 is read, and the top offset comes from the DIP_44
        // dimension resource. With overlay off, both views start below the toolbar's height; with
        // overlay on, they start at the top and the toolbar covers them.
        boolean actionBarOverlay = abStyle.getBoolean(0, false);
        int actionBarHeight = (int) this.context.getResources().getDimension(R.dimen.DIP_44);
        // recycle is called once the values are read, as TypedArray requires, before the array can
        // be reused.
        abStyle.recycle();

        contentLp.topMargin = actionBarOverlay ? 0 : actionBarHeight;
        container.addView(inflatedContentView, contentLp);

        if (extraViewLowerThanBaseToolbar != null) {
            ViewGroup.LayoutParams extraViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((FrameLayout.LayoutParams) extraViewLp).topMargin = actionBarOverlay ? 0 : actionBarHeight;
            container.addView(extraViewLowerThanBaseToolbar, extraViewLp);
        }

        // Passing the container as root attaches the inflated layout, and inflate then returns the
        // container itself, so the toolbar is looked up inside the whole container.
        View include = inflater.inflate(R.layout.include_toolbar, container);
        toolbar = (Toolbar) include.findViewById(R.id.toolbar);
    }
}
