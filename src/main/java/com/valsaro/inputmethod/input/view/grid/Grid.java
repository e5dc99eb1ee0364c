/*
 * Holds one rectangular on-screen element whose position is relative to its parent. It can also
 * carry a background drawable, spans, a tag, data and a touch listener. Geometry changes go
 * through setBounds, which stores the new rectangle, calls the onBoundsChanged hook, tells the
 * attached host, and asks the parent to redraw the union of the old and new areas. invalidate,
 * setVisibility and setAlpha reach the parent through the same notifyParentChanged path, which
 * fires only while the grid has both a parent and a host. A separate initial rectangle kept by
 * initBounds is the base for scaleBounds, and the scratch Rect and debug Paint are static and
 * shared by every instance.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 代表界面上的一个ui元素。 The Grid class represents elements drawn on the screen.
 */
public class Grid {
  /** 作空间使用，不要修改里面的内容 */
  public static final Rect tmpRect = new Rect();
  /**
   * Shared placeholder for bounds until initBounds gives a grid its own Rect; it must stay empty
   * because every new grid points at it.
   */
  protected static final Rect EMPTY_RECT = new Rect();
  protected static Paint debugPaint;
  /**
   * When set, drawDrawable also outlines each area it draws.
   */
  public static boolean debugMode;
  public static boolean defaultEnabled = true;

  public static final Handler handler = new Handler();

  static final List<Grid> pool = new ArrayList<Grid>(5);

  protected int index;
  /** 相对起始位置 */
  protected int left, top, width, height;

  protected int[] rowSpans;

  protected int[] colSpans;

  protected Object data;
  protected int tag;

  /**
   * Allocated only on the first setOffset call; the offset getters report 0 while it is null.
   */
  protected Point offset;
  /**
   * Non-zero values suppress unforced parent notifications.
   */
  protected int visibility;

  protected ViewComponents layout;
  public Context context;
  public OffsetParent parent;

  /**
   * Non-null exactly while attached, and required together with parent for any redraw request to
   * reach the parent.
   */
  protected LayoutNotifier host;
  protected TintableDrawable drawable;

  /** 初始边界，按比例缩放时使用 */
  protected Rect bounds = EMPTY_RECT;

  protected int[] keyCodes;
  protected TouchListener touchHandler;

  protected AbsListGrid.GridInfo owner;

  public Grid(Context context) {
    this.context = context;
    this.visibility = 0;
  }

  /**
   * 根据给定的state绘制drawable
   * 
   * @param c 画布
   * @param bound 目标区域
   * @param drawable 待绘制的元素
   * @param state 绘制状态
   */
  protected static void drawDrawable(Canvas c, Rect bound, Drawable drawable, int state) {
    // Nothing is drawn for a missing drawable or an empty target area.
    if (drawable == null || bound == null || bound.isEmpty()) return;
    if (drawable.isStateful()) {
      drawable.setState(DrawableStates.getStateSet(state));
    }
    drawable.setBounds(bound);
    drawable.draw(c);

    if (debugMode) {
      // The outline is shrunk by one pixel on the right and bottom so the 1px stroke stays inside
      // the area.
      tmpRect.set(bound);
      tmpRect.right -= 1;
      tmpRect.bottom -= 1;
      c.drawRect(tmpRect, getDebugPaint(0xFFFF0000));
    }
  }

  public static Paint getDebugPaint(int color) {
    if (debugPaint == null) {
      debugPaint = new Paint();
      debugPaint.setAntiAlias(false);
      debugPaint.setStyle(Paint.Style.STROKE);
      debugPaint.setStrokeWidth(1f);
    }
    // The color is reset on every call because the single Paint is shared by all callers.
    debugPaint.setColor(color);
    return debugPaint;
  }

  public final int getTop() {
    return top;
  }

  /** 获取加上父布局偏移后的左边界 */
  public final int getAbsoluteLeft() {
    // Adds the parent's accumulated offset; without a parent, left is returned unchanged.
    if (parent == null) return left;
    return left + parent.getAbsoluteOffsetX();
  }

  public final int getRight() {
    return left + width;
  }

  public final int getBottom() {
    return top + height;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final int getVisibility() {
    return visibility;
  }

  public final TintableDrawable getDrawable() {
    return drawable;
  }

  /** 脱离与父节点的关联 */
  void detach() {
    onDetached();
    this.host = null;
  }

  public final boolean isAttached() {
    return host != null;
  }

  public final ViewComponents getLayout() {
    return layout;
  }

  public final IBinder getWindowToken() {
    if (host == null) return null;
    // Returns null while detached because the token is reached through the host.
    return host.host.getWindowToken();
  }

  public Grid findByIndex(int index) {
    if (this.index == index) return this;
    return null;
  }

  public void onScale(float ratio) {}

  public void translate(int dx, int dy) {
    int l = left, t = top;
    // Shifts the rectangle without resizing it, so the move goes through setBounds and its
    // notifications.
    setBounds(l + dx, t + dy, l + dx + width, t + dy + height);
  }

  /**
   * 根据一个给定的边界重新定位
   * 
   * @param l 相对于父布局的左边界
   */
  public void setBounds(int l, int t, int r, int b) {
    // Zero width or height is allowed; only inverted edges are rejected.
    if (r < l || b < t) {
      throw new IllegalArgumentException("setBound error :\t" + l + ", " + t + ", " + r + ", " + b);
    }

    // The old edges are captured before the fields change so the hook, the host and the repaint
    // area can all use them.
    int ol = this.left, ot = this.top, or = getRight(), ob = getBottom();
    this.left = l;
    this.top = t;
    this.width = r - l;
    this.height = b - t;

    if (ol != l || ot != t || or != r || ob != b) {
      onBoundsChanged(ol, ot, or, ob);
      if (host != null) {
        host.checkLayoutChange(this, ol, ot, or, ob);
      }
      // The repaint area is the union of the old and new rectangles, e.g. moving 0,0,10,10 to
      // 5,5,15,15 redraws 0,0,15,15.
      updateBounds(ol < l ? ol : l, ot < t ? ot : t, or > r ? or : r, ob > b ? ob : b);
    }
  }

  void notifyParentChanged(int l, int t, int r, int b, boolean force) {
    // Forced calls from setVisibility go through even when the grid is hidden, so the area it
    // leaves is repainted.
    if (parent != null && host != null && (force || visibility == 0)) {
      // The shared tmpRect is overwritten on every call, so its contents are only meaningful
      // during requestChildRectangle.
      tmpRect.set(l, t, r, b);
      parent.requestChildRectangle(this, tmpRect);
    }
  }

  public void draw(Canvas canvas) {
    drawBackground(canvas);
  }

  protected void drawBackground(Canvas canvas) {
    if (drawable != null) {
      drawable.setBounds(left, top, left + width, top + height);
      // The background always uses the default state, unlike drawDrawable, which takes a state
      // from the caller.
      if (drawable.isStateful()) drawable.setState(DrawableStates.DEFAULT_STATE_SET);
      drawable.draw(canvas);
    }
  }

  public final void setDrawable(TintableDrawable drawable) {
    if (this.drawable == drawable) return;
    this.drawable = drawable;
    invalidate();
  }

  public final void setColSpans(int[] colSpans) {
    this.colSpans = colSpans;
  }

  /** 给定点是否在区域内 */
  public final boolean contains(float x, float y) {
    // Edges are inclusive, so a point on the right or bottom border counts as inside.
    return x >= left && x <= left + width && y >= top && y <= top + height;
  }

  /** The same test for callers that see the grid as a touch target. */
  public boolean containsPoint(float x, float y) {
    return contains(x, y);
  }

  /** 给定横坐标是否在列的区域内 */
  public final boolean containsX(float x) {
    return x >= left && x <= left + width;
  }

  public final float distanceTo(float x, float y) {
    int l = left, t = top, r = left + width, b = top + height;
    // For a point within the horizontal span, the result is the distance to the nearer top or
    // bottom edge, even when the point is inside; e.g. rect 0,0,100,50 and point 50,10 give 10.
    if (l <= x && x <= r) {
      return Math.min(Math.abs(t - y), Math.abs(b - y));
    } else if (t <= y && y <= b) {
      return Math.min(Math.abs(l - x), Math.abs(r - x));
    } else {
      // Outside both spans, the result is the straight-line distance to the nearest corner; point
      // 110,60 against 0,0,100,50 gives sqrt(10²+10²) ≈ 14.14.
      float xDist = Math.min(Math.abs(l - x), Math.abs(r - x));
      float yDist = Math.min(Math.abs(t - y), Math.abs(b - y));
      return (float) Math.sqrt(Math.pow(xDist, 2) + Math.pow(yDist, 2));
    }
  }

  public void initBounds(int l, int t, int r, int b) {
    if (r < l || b < t) {
      throw new IllegalArgumentException("initBound error :\t" + l + ", " + t + ", " + r + ", "
          + b);
    }
    // Allocates a Rect of its own before writing, so the shared EMPTY_RECT is never modified.
    if (this.bounds == EMPTY_RECT) bounds = new Rect();
    bounds.left = l;
    bounds.top = t;
    bounds.right = r;
    bounds.bottom = b;
  }

  public final void applyRect(Rect rect) {
    notifyParentChanged(rect.left, rect.top, rect.right, rect.bottom, false);
  }

  public void moveTo(int x, int y) {
    translate(x, y);
  }

  public final void updateBounds(int l, int t, int r, int b) {
    notifyParentChanged(l, t, r, b, false);
  }

  public void copyBoundsFrom(Grid g) {
    // Copies the other grid's initial bounds, not its current position.
    initBounds(g.bounds.left, g.bounds.top, g.bounds.right, g.bounds.bottom);
  }

  public void onStateChanged(int state) {}

  /**
   * 设置偏移量
   * 
   * @param dx 相对偏移量
   */
  public final void setOffset(int dx, int dy) {
    if (offset == null) offset = new Point();
    offset.x = dx;
    offset.y = dy;
  }

  public final void setBoundsFrom(Grid g) {
    int l = g.left, t = g.top;
    setBounds(l, t, l + g.width, t + g.height);
  }

  public void onDetached() {}

  public final void setIndex(int index) {
    this.index = index;
  }

  public final void setTag(int tag) {
    this.tag = tag;
  }

  /**
   * 设置visibility
   * 
   * @param visibility 0为可见，取值同View的VISIBLE、INVISIBLE、GONE
   */
  public final void setVisibility(int visibility) {
    // Setting the same value does nothing; a change forces a repaint of the current area even
    // though the grid may now be hidden.
    if (this.visibility != visibility) {
      this.visibility = visibility;
      int r = left + width, b = top + height;
      notifyParentChanged(left, top, r, b, true);
    }
  }

  public final boolean isVisible() {
    return visibility == 0;
  }

  void notifyStateChanged(int state) {
    onStateChanged(state);
  }

  /** 请求重绘自身区域 */
  public void invalidate() {
    int r = left + width, b = top + height;
    notifyParentChanged(left, top, r, b, false);
  }

  public void onAttached() {}

  protected final AbsListGrid.GridInfo getOwner() {
    return this.owner;
  }

  public final int getIndex() {
    return index;
  }

  public final int[] getRowSpans() {
    return rowSpans;
  }

  public final int[] getColSpans() {
    return colSpans;
  }

  public final int getTag() {
    return tag;
  }

  public final Object getData() {
    return data;
  }

  public final int getOffsetX() {
    return offset == null ? 0 : offset.x;
  }

  public final int getOffsetY() {
    return offset == null ? 0 : offset.y;
  }

  public final int getLeft() {
    return left;
  }

  public final void setData(Object data) {
    this.data = data;
  }

  void attach(LayoutNotifier host) {
    this.host = host;
    onAttached();
  }

  public final void setRowSpans(int[] rowSpans) {
    this.rowSpans = rowSpans;
  }

  final void setParent(OffsetParent parent) {
    // A parent can be set only while there is none, and passing null clears it; adding a grid that
    // already has a parent throws.
    if (this.parent == null) {
      this.parent = parent;
    } else if (parent != null) {
      throw new RuntimeException("grid " + this + " being added, but it already has a parent");
    } else {
      this.parent = null;
    }
  }

  void setLayout(ViewComponents layout) {
    this.layout = layout;
  }

  /** 处理点击事件 */
  public boolean onTouchEvent(MotionEvent event) {
    // Without a listener, the event is reported as not handled.
    return touchHandler == null ? false : touchHandler.onTouch(this, event);
  }

  /**
   * 获取该view的位置大小
   * 
   * @param rect 填充相对父布局的位置区域
   */
  public final Rect getBounds(Rect rect) {
    // Fills and returns the caller's Rect, so no object is allocated per call.
    rect.set(left, top, left + width, top + height);
    return rect;
  }

  /**
   * 按比例设置宽高度
   * 
   * @param x 宽度放大比例
   * @param y 高度放大比例
   */
  public void scaleBounds(float x, float y) {
    // Scales from the initial bounds, not the current ones, so repeated calls do not compound;
    // e.g. bounds 10,20,110,70 with x=2, y=0.5 become 20,10,220,35.
    int l = (int) (bounds.left * x), t = (int) (bounds.top * y);
    setBounds(l, t, (int) (bounds.width() * x) + l, (int) (bounds.height() * y) + t);
  }

  /** 设置透明度,0~255 */
  public void setAlpha(int alpha) {
    // Without a drawable, nothing changes and no repaint is requested.
    if (drawable != null) {
      drawable.setAlpha(alpha);
      invalidate();
    }
  }

  public void onBoundsChanged(int ol, int ot, int or, int ob) {}

  public final void setTouchHandler(TouchListener touchHandler) {
    this.touchHandler = touchHandler;
  }
}
