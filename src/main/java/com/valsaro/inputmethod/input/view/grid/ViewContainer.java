/*
 * Keeps an ordered array of child grids that is drawn, hit-tested and notified as a group, and
 * forwards layout object, host attachment, state, alpha and scaling to every child. draw runs any
 * pending doLayout first with inLayout set, then draws the background, clips to the padding and
 * shifts by the scroll offset before drawing visible children in array order. Touch dispatch picks
 * a target child on ACTION_DOWN and routes the rest of the gesture to it, moving event coordinates
 * by the scroll offset and back. Padding, margin and insets each keep a base rectangle captured on
 * the first set call, and scaleBounds rebuilds the live values from it.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;

import java.util.List;

/**
 * 能容纳子组件的容器基础类
 */
public class ViewContainer extends Grid implements OffsetParent {
    private static final String TAG = "l";
    /**
     * Captured only by the first setPadding call and never rewritten there; scaleBounds rebuilds
     * padding from it each time, so repeated scaling starts from the same values instead of
     * compounding rounding.
     */
    private Rect paddingBase = EMPTY_RECT; // 内边距基准值
    private Rect marginBase = EMPTY_RECT; // 外边距基准值
    private Rect insetsBase = EMPTY_RECT; // 边界塌陷基值

    /**
     * Starts as the shared EMPTY_RECT; the setters switch to a private Rect before writing nonzero
     * values, and draw compares by identity against EMPTY_RECT to skip padding clipping.
     */
    protected Rect padding = EMPTY_RECT; // 内边距值
    protected Rect margin = EMPTY_RECT; // 外边距值
    public Rect insets = EMPTY_RECT;// 边界坍缩值

    /**
     * Content offset: children are drawn translated by the negated scroll, and touch coordinates
     * are shifted by the positive scroll into child space.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Only the first childCount entries are valid; capacity grows in steps of five, and
     * removeRange nulls freed slots so they hold no references.
     */
    private Grid[] children = new Grid[5]; // MAGIC 申请的子组件数量
    public int childCount; // 下级组件总数
    /**
     * Set by requestLayout and cleared in draw after doLayout, so layout runs lazily, at most once
     * per draw.
     */
    protected boolean layoutRequested; // 是否需要布局
    /**
     * True only while doLayout runs inside draw; notifyParentChanged and requestChildRectangle
     * ignore calls while it is set.
     */
    private boolean inLayout; // 标记这个组件是否正在布局过程中

    protected int[] tagArray;
    /**
     * Child receiving the current gesture; chosen on ACTION_DOWN and cleared on UP or CANCEL, on
     * an unhandled DOWN, or when that child is detached.
     */
    protected Grid touchTarget;
    public KeyForegroundDrawable scaleHelper;
    public TintableDrawable alphaLayer;

    public ViewContainer(Context context) {
        super(context);
    }

    public void setTagAt(int index, Object tag) {

    }

    /**
     * Places the list's grids at the front of the array ahead of the existing children, then
     * attaches each one.
     */
    protected void addAllChildren(List<Grid> gridList) {

        if (0 < 0 || 0 > childCount) {
            throw new IndexOutOfBoundsException("index=" + 0 + " count=" + childCount);
        }
        final Object[] array = gridList.toArray();
        final int count = array.length;

        if (count == 0) {
            for (int j = 0; j < gridList.size(); j++) {
                attachChild(gridList.get(j));
            }
            return;
        }

        Grid[] children = this.children;
        final int oldSize = childCount;
        final int newSize = oldSize + count;
        if (newSize <= children.length) {
            // Enough capacity: existing children shift right by count to open slots at the front.
            System.arraycopy(children, 0, children, 0 + count, oldSize - 0);
        } else {

            // Capacity grows by the smallest number of five-slot steps that fits; e.g. capacity 5
            // with 3 children plus 4 new gives newSize 7, delta 2, capacity 5 + (0 + 1) * 5 = 10,
            // with old children moved to slots 4 to 6.
            int newArraySize = children.length;
            int delta = (newSize - newArraySize);
            newArraySize += (delta / 5 + 1) * 5;
            children = new Grid[newArraySize];

            System.arraycopy(this.children, 0, children, 0, 0);

            System.arraycopy(this.children, 0 , children, 0 + count, oldSize - 0);

            this.children = children;
        }

        // The new grids fill slots 0 to count - 1 in list order.
        System.arraycopy(array, 0, children, 0, count);
        childCount = newSize;
        for (int j = 0; j < gridList.size(); j++) {
            attachChild(gridList.get(j));
        }
    }

    /**
     * 做该类对布局的请求，标记其需要布局了
     */
    public final void requestLayout() {
        layoutRequested = true;
        invalidate();
    }

    public final boolean isLayoutRequested() {
        return layoutRequested;
    }

    /**
     * E.g. width 100 with left padding 8 and right padding 12 gives 80.
     */
    public final int getContentWidth() {
        return width - padding.left - padding.right;
    }

    public final int getContentHeight() {
        return height - padding.top - padding.bottom;
    }

    @Override
    public final int getAbsoluteOffsetX() {
        // Sums the negated scroll of this container and every ancestor; e.g. scrollX 30 under a
        // parent with scrollX 10 and no further parent gives -40.
        if (parent == null)
        {
            return -scrollX;
        }
        return -scrollX + parent.getAbsoluteOffsetX();
    }

    /**
     * When defaultEnabled, the current clip is intersected with the child's bounds; a child
     * outside the clip is skipped, otherwise it draws clipped to the overlap and the canvas is
     * restored. tmpRect is shared scratch and is overwritten by each call.
     */
    protected static void drawChild(Canvas canvas, Grid child) {
        canvas.getClipBounds(tmpRect);
        if (defaultEnabled) {
            if (tmpRect.intersect(child.left, child.top, child.left + child.width, child.top + child.height)) {
                int restore = canvas.save();
                canvas.clipRect(tmpRect);
                child.draw(canvas);
                canvas.restoreToCount(restore);
            }
        } else {
            child.draw(canvas);
        }
    }

    /**
     * Puts child at index and shifts later entries right; index equal to childCount appends, and
     * an index above childCount throws. When full, a new array five slots larger is built around
     * the gap; e.g. 5 of 5 slots used, insert at 2: slots 0 and 1 copy over, 2 to 4 move to 3 to
     * 5, child lands at 2, count becomes 6.
     */
    private void insertChild(Grid child, int index) {
        final Grid[] array = children;
        final int count = childCount;
        final int size = array.length;

        if (index == count) {
            if (size == count) {
                children = new Grid[size + 5]; // MAGIC
                System.arraycopy(array, 0, children, 0, size);
                children[childCount++] = child;
            } else {
                array[childCount++] = child;
            }
        } else if (index >= count) {
            throw new IndexOutOfBoundsException("index=" + index + " count=" + count);
        } else {
            if (size == count) {
                children = new Grid[size + 5]; // MAGIC
                System.arraycopy(array, 0, children, 0, index);
                System.arraycopy(array, index, children, index + 1, count - index);
                children[index] = child;
                childCount++;
            } else {
                System.arraycopy(array, index, array, index + 1, count - index);
                array[index] = child;
                childCount++;
            }
        }
    }

    /**
     * 从列表中移除从begin开始的count个子组件
     */
    private void removeRange(int begin, int count) {
        final Grid[] array = children;

        final int size = childCount;
        int start = Math.max(0, begin);
        final int end = Math.min(size, start + count);

        if (start == end) {
            return;
        }
        if (end == size) {
            for (int i = start; i < end; i++) {
                array[i] = null;
            }
        } else {
            System.arraycopy(array, end, array, start, size - end);
            // Null out entries from the end.
            for (int i = size - (end - start); i < size; i++) {
                array[i] = null;
            }
        }
        childCount -= (end - start);
    }

    /**
     * Sets the parent, passes this container's layout object when it has one, attaches to the host
     * when this container is attached, then calls the onChildAdded hook.
     */
    private void attachChild(Grid child) {
        child.setParent(this);
        if (layout != null) {
            child.setLayout(layout);
        }
        if (host != null) {
            child.attach(host);
        }
        onChildAdded(child);
    }

    /**
     * The touch is cancelled first so the child gets its ACTION_CANCEL while still parented and
     * attached.
     */
    private void detachChild(Grid child) {
        cancelTouchTarget(child);
        if (child.host != null) {
            child.detach();
        }
        child.setParent(null);
        onChildRemoved(child);
    }

    @Override
    final void detach() {
        cancelTouch(null);
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].detach();
        }
        super.detach();
    }

    protected void onChildAdded(Grid child) {

    }

    protected void onChildRemoved(Grid child) {

    }

    /**
     * Attaches, inserts, then invalidates the child so it gets drawn; moveChild does the same two
     * steps in the opposite order without the invalidate.
     */
    public void addChildAt(Grid child, int index) {
        attachChild(child);
        insertChild(child, index);
        child.invalidate();
    }

    /**
     * Every array slot from index to index + count - 1 is read and detached, so the range must lie
     * within the current children; slots are then closed up by removeRange.
     */
    protected void detachChildren(int index, int count) {
        final int offset = index;
        final int end = offset + count;
        final Grid[] array = children;

        for (int i = offset; i < end; ++i) {
            detachChild(array[i]);
        }
        removeRange(index, count);
    }

    protected final void detachAllChildren() {
        detachChildren(0, childCount);
    }

    /**
     * 找到子组件的位置并把它从容器中分离
     */
    protected final void detachChildFromContainer(Grid child) {
        int index = 0;
        while (true) {
            if (index >= childCount) {
                index = -1;
                break;
            }
            if (children[index] == child) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            detachChildren(index, 1);
        }
    }

    /**
     * Same as detachChildren, except each removed child is also invalidated after detaching.
     */
    public void removeChildren(int index, int count) {
        final int offset = index;
        final int end = offset + count;
        final Grid[] array = children;

        for (int i = offset; i < end; ++i) {
            Grid child = array[i];
            detachChild(child);
            child.invalidate();
        }
        removeRange(index, count);
    }

    /**
     * 先把子组件插入到指定位置，再挂接到当前容器
     *
     * @param child 子组件
     * @param index 新位置
     */
    protected void moveChild(Grid child, int index) {
        insertChild(child, index);
        attachChild(child);
    }

    /**
     * Passing childCount makes insertChild append at the end.
     */
    protected final void appendChild(Grid child) {
        moveChild(child, childCount);
    }

    public void addChild(Grid child) {
        addChildAt(child, childCount);
    }

    /**
     * Array order is paint order, so later children cover earlier ones; only visibility 0 is
     * drawn, matching the hit test in dispatchTouch.
     */
    protected void drawChildren(Canvas canvas) {
        final int count = childCount;
        final Grid[] array = children;
        for (int i = 0; i < count; i++) {
            Grid child = array[i];
            if (child.visibility == 0) {
                drawChild(canvas, child);
            }
            // The debug outline is drawn for every child, visible or not, shrunk by one pixel on
            // the right and bottom so the stroke stays inside the bounds.
            if (debugMode) {
                child.getBounds(tmpRect);
                tmpRect.right--;
                tmpRect.bottom--;
                canvas.drawRect(tmpRect, getDebugPaint(0xFF0000FF));
            }
        }
    }

    /**
     * touchTarget is cleared before dispatch so a re-entrant call cannot cancel twice. A caller's
     * event is reused briefly as CANCEL in child coordinates, then its action and location are
     * restored; without one, a fresh cancel event at 0,0 is created and recycled.
     */
    protected final void cancelTouch(MotionEvent event) {
        if (touchTarget != null) {
            final Grid target = touchTarget;
            touchTarget = null;
            if (event != null) {
                final int action = event.getAction();
                event.setAction(MotionEvent.ACTION_CANCEL);
                event.offsetLocation(scrollX, scrollY);
                target.onTouchEvent(event);
                event.offsetLocation(-scrollX, -scrollY);
                event.setAction(action);
            } else {
                final long now = SystemClock.uptimeMillis();
                event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                target.onTouchEvent(event);
                event.recycle();
            }
        }
    }

    /**
     * Acts only when the given child is the current target, sending it a synthetic cancel.
     */
    private void cancelTouchTarget(Grid child) {
        if (touchTarget != null && touchTarget == child) {
            touchTarget = null;
            final long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            child.onTouchEvent(event);
            event.recycle();
        }
    }

    protected final boolean dispatchTouch(MotionEvent event) {
        boolean handled = false;
        Grid child = null;
        final int action = event.getAction();
        // A new DOWN first ends any gesture still routed to the old target.
        if (action == MotionEvent.ACTION_DOWN) {
            cancelTouch(event);
            event.offsetLocation(scrollX, scrollY);
            final float x = event.getX();
            final float y = event.getY();

            final Grid[] children = this.children;
            int index = -1;

            // Scans from the end so the topmost drawn child wins when children overlap.
            for (int i = childCount - 1; i >= 0; i--) {
                final Grid touchee = children[i];
                if (touchee.getVisibility() == 0) {
                    if (touchee.contains(x, y)) {
                        index = i;
                        break;
                    }
                }
            }
            // 没有命中时，取距离最近的可见子组件
            if (index < 0) {
                // Fallback to the nearest visible child, accepted only within spacingSmall; e.g.
                // with spacingSmall 6, a child 4 away is chosen and one 9 away leaves no target.
                float distance = Float.MAX_VALUE;
                float tepDistance = 0;
                for (int i = childCount - 1; i >= 0; i--) {
                    final Grid touchee = children[i];
                    if (touchee.getVisibility() == 0) {
                        tepDistance = touchee.distanceTo(x, y);
                        if (tepDistance < distance) {
                            distance = tepDistance;
                            index = i;
                        }

                    }
                }
                DisplayDimens displayDimens = DisplayDimens.getInstance(context);
                if (!(distance <= displayDimens.spacingSmall)) {
                    index = -1;
                }
            }

            if (index >= 0) {
                touchTarget = child = children[index];
            }
        } else {
            // Later events go to the target chosen on DOWN, even if they move outside its bounds.
            event.offsetLocation(scrollX, scrollY);
            child = touchTarget;

            // The target is cleared on UP or CANCEL, but this final event is still delivered
            // through the local copy.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                touchTarget = null;
            }
        }

        if (child != null) {
            handled = child.onTouchEvent(event);
        }

        // An unhandled DOWN drops the target so the rest of the gesture is not routed to that
        // child.
        if (!handled && action == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
        }

        // Undoes the scroll shift so the caller sees the event unchanged.
        event.offsetLocation(-scrollX, -scrollY);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouch(event);
    }

    @Override
    final void notifyParentChanged(int left, int top, int right, int bottom, boolean force) {
        if (!inLayout) {
            super.notifyParentChanged(left, top, right, bottom, force);
        }
    }

    public void removeAllChildren() {
        removeChildren(0, childCount);
    }

    /**
     * Base layout only clears the flag; subclasses override it to position children.
     */
    public void doLayout() {
        layoutRequested = false;
    }

    @Override
    public void scaleBounds(float scaleX, float scaleY) {
        super.scaleBounds(scaleX, scaleY);
        if (paddingBase != EMPTY_RECT) {
            int x = (int) (paddingBase.left * scaleX);
            int y = (int) (paddingBase.top * scaleY);
            int w = (int) (paddingBase.width() * scaleX);
            int h = (int) (paddingBase.height() * scaleY);
            padding.set(x, y, x + w, y + h);

            requestLayout();
        }

        if (marginBase != EMPTY_RECT) {
            int x = (int) (marginBase.left * scaleX);
            int y = (int) (marginBase.top * scaleY);
            int w = (int) (marginBase.width() * scaleX);
            int h = (int) (marginBase.height() * scaleY);
            margin.set(x, y, x + w, y + h);

            requestLayout();
        }

        if (insetsBase != EMPTY_RECT) {
            int x = (int) (insetsBase.left * scaleX);
            int y = (int) (insetsBase.top * scaleY);
            int w = (int) (insetsBase.width() * scaleX);
            int h = (int) (insetsBase.height() * scaleY);
            insets.set(x, y, x + w, y + h);
            requestLayout();
        }

        // With a scale helper, children are not scaled here; onScale hands scaling to the helper
        // instead.
        if (scaleHelper != null) {
            return;
        }

        if (children == null) {
            return;
        }
        final Grid[] children = this.children;
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].scaleBounds(scaleX, scaleY);
        }
    }

    @Override
    public void onScale(float scaleFactor) {
        // The helper takes the whole factor and a relayout follows; children get onScale only when
        // no helper is set.
        if (scaleHelper != null) {
            scaleHelper.scale(scaleFactor);
            requestLayout();
            return;
        }

        if (children == null) {
            return;
        }
        final Grid[] children = this.children;
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].onScale(scaleFactor);
        }
    }

    public final void setTagArray(int value[]) {
        tagArray = value;
    }

    public final int[] getTagArray() {
        return tagArray;
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        if (alphaLayer != null) {
            alphaLayer.setAlpha(alpha);
        }
        final Grid[] children = this.children;
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].setAlpha(alpha);
        }
    }

    public void setExtra(int id, Object extra) {

    }

    @Override
    public void draw(Canvas canvas) {
        // Layout runs before drawing so children paint at up-to-date positions.
        prepareDraw();
        if (layoutRequested) {
            inLayout = true;
            doLayout();
            inLayout = false;
            layoutRequested = false;
        }

        drawBackground(canvas);

        int restore = -1;
        // The padding clip is applied before the scroll translation, so it stays in unscrolled
        // coordinates while the children move.
        if (padding != EMPTY_RECT && defaultEnabled) {
            restore = canvas.save();
            tmpRect.left = left + padding.left;
            tmpRect.top = top + padding.top;
            tmpRect.right = left + width - padding.right;
            tmpRect.bottom = top + height - padding.bottom;

            canvas.clipRect(tmpRect);
            if (scrollX != 0 || scrollY != 0) {
                canvas.translate(-scrollX, -scrollY);
            }
        } else if (scrollX != 0 || scrollY != 0) {
            restore = canvas.save();
            canvas.translate(-scrollX, -scrollY);
        }

        drawChildren(canvas);
        // Restores only if one of the branches above saved the canvas.
        if (restore != -1) {
            canvas.restoreToCount(restore);
        }
    }

    @Override
    final void attach(LayoutNotifier notifier) {
        super.attach(notifier);
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].attach(notifier);
        }
    }

    /**
     * 到了准备绘制的时候了。容器类继承了它就可以尝试做一些要准备改动界面组件内容的工作。
     */
    public void prepareDraw() {
    }

    @Override
    final void setLayout(ViewComponents layout) {
        if (this.layout != null) {
            return;
        }
        super.setLayout(layout);
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].setLayout(layout);
        }
    }

    @Override
    final void notifyStateChanged(int state) {
        super.notifyStateChanged(state);
        for (int i = 0, count = childCount; i < count; i++) {
            children[i].notifyStateChanged(state);
        }
    }

    /**
     * Invalidates only when the offset actually changes.
     */
    public final void setScroll(int scrollX, int scrollY) {
        if (this.scrollX != scrollX || this.scrollY != scrollY) {
            this.scrollX = scrollX;
            this.scrollY = scrollY;
            invalidate();
        }
    }

    public final void scrollBy(int diffX, int diffY) {
        setScroll(scrollX + diffX, scrollY + diffY);
    }

    @Override
    public final void requestChildRectangle(Grid child, Rect position) {
        if (!inLayout) {
            if (host != null && parent != null) {
                position.offset(-scrollX, -scrollY);
                if (position.intersect(left + padding.left, top + padding.top, left + width - padding.right,
                        top + height - padding.bottom)) {
                    if (host.tempRect.contains(position)) {
                        return;
                    }
                    parent.requestChildRectangle(child, position);
                }
            }
        }
    }

    /**
     * 设置当前组件的外边距。
     */
    public final boolean setMargin(int left, int top, int right, int bottom) {
        Rect margin = this.margin;
        if (margin == EMPTY_RECT && (left != 0 || top != 0 || right != 0 || bottom != 0)) {
            margin = new Rect();
        }
        int oleft = margin.left;
        int oTop = margin.top;
        int oRight = margin.right;
        int oBottom = margin.bottom;

        margin.set(left, top, right, bottom);

        this.margin = margin;
        if (marginBase == EMPTY_RECT) {
            marginBase = new Rect();
            marginBase.set(margin);
        }

        if (oleft == left && oTop == top && oRight == right && oBottom == bottom) {
            return false;
        }
        requestLayout();
        return true;
    }

    /**
     * 设置当前组件的内边距。
     */
    public final boolean setPadding(int left, int top, int right, int bottom) {
        Rect padding = this.padding;
        if (padding == EMPTY_RECT && (left != 0 || top != 0 || right != 0 || bottom != 0)) {
            padding = new Rect();
        }
        int oleft = padding.left;
        int oTop = padding.top;
        int oRight = padding.right;
        int oBottom = padding.bottom;

        padding.set(left, top, right, bottom);

        this.padding = padding;
        if (paddingBase == EMPTY_RECT) {
            paddingBase = new Rect();
            paddingBase.set(padding);
        }

        if (oleft == left && oTop == top && oRight == right && oBottom == bottom) {
            return false;
        }
        requestLayout();
        return true;
    }

    /**
     * 设置当前组件的边界塌陷值。
     */
    public final boolean setInsets(int left, int top, int right, int bottom) {
        Rect insets = this.insets;
        if (insets == EMPTY_RECT && (left != 0 || top != 0 || right != 0 || bottom != 0)) {
            insets = new Rect();
        }
        int oleft = insets.left;
        int oTop = insets.top;
        int oRight = insets.right;
        int oBottom = insets.bottom;

        insets.set(left, top, right, bottom);

        this.insets = insets;
        if (insetsBase == EMPTY_RECT) {
            insetsBase = new Rect();
            insetsBase.set(insets);
        }

        if (oleft == left && oTop == top && oRight == right && oBottom == bottom) {
            return false;
        }
        requestLayout();
        return true;
    }

    @Override
    public final void moveTo(int left, int top) {
        super.moveTo(left, top);

        for (int i = 0, count = childCount; i < count; i++) {
            children[i].moveTo(left, top);
        }

    }

    /**
     * Returns null for any offset outside 0 to childCount - 1 rather than throwing.
     */
    public final Grid getChildAt(int offset) {
        if (offset < 0 || offset >= childCount) {
            return null;
        }
        return children[offset];
    }

    /**
     * 通过索引在自身和子组件中查找组件。
     */
    @Override
    public Grid findByIndex(int index) {
        if (this.index == index) {
            return this;
        }

        for (int i = 0, count = childCount; i < count; i++) {
            Grid child = children[i].findByIndex(index);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns scrollY, the vertical offset last set through setScroll or scrollBy.
     */
    public final int getCount() {
        return scrollY;
    }

    /**
     * Returns scrollX, the horizontal offset last set through setScroll or scrollBy.
     */
    public final int getOrder() {
        return scrollX;
    }
}
