package com.valsaro.inputmethod.setting.base.list.dslv;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Lays out a single child, aligned either to the top or to the bottom
 * of this layout depending on the gravity.
 */
public final class GravityLayout extends ViewGroup {

    /** Gravity.TOP aligns the child to the top; any other value aligns it to the bottom. */
    private int gravity = Gravity.TOP;

    // fills the list width, the height wraps the content
    public GravityLayout(Context context) {
        // Registered as a list item: full list width, height from the content.
        super(context);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);
    }

    public final int getGravity() {
        return gravity;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is laid out; any further children are ignored.
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        if (gravity == Gravity.TOP) {
            child.layout(0, 0, getMeasuredWidth(), child
                    .getMeasuredHeight());
        } else {
            // The child's bottom edge meets this layout's bottom. For example, a layout of 120 px
            // and a child of 80 px puts the child at 40..120.
            child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(),
                    getMeasuredWidth(), getMeasuredHeight());
        }

    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        // The child is measured with an unbounded height so it reports its natural height. It is
        // only remeasured when it asks for layout; otherwise its last size is kept.
        if (child.isLayoutRequested()) {
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED));
        }

        // A bounded spec is used as given. Under an unbounded spec, as in a list, a positive fixed
        // height wins, otherwise the child's height.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            LayoutParams lp = getLayoutParams();
            if (lp.height > 0) {
                height = lp.height;
            } else {
                height = child.getMeasuredHeight();
            }
        }

        setMeasuredDimension(width, height);
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
