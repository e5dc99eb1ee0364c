/*
 * Shows one child grid at a time and slides between pages along one of four directions. While
 * flipping, prepareDraw runs FlipRunnable before each draw to set flipOffset from the elapsed
 * time. draw then paints the current and displayed pages, shifted, inside a clip. stopFlip ends
 * the slide, hides the current child, advances to the next page with wraparound, shows it and
 * notifies endListener. Insertions and removals rebase currentPage so the selected child is kept
 * where possible.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * An adapter-less animator which flips between the children grids it holds. Only one grid should
 * showing at a time.
 */
public class GridFlipper extends ViewContainer {
  protected int currentPage;
  protected int displayedPage;
  protected Animation.AnimationListener endListener;

  protected boolean flipping;
  /** 显示方向：0、2为水平，1、3为垂直 */
  protected int direction = 0;

  /** 当前翻页的位移 */
  private int flipOffset;
  /**
   * Uptime in milliseconds at which the slide began; FlipRunnable measures progress from it.
   */
  protected long startTime;

  /** 按时间推进翻页位移 */
  protected FlipRunnable flipper = new FlipRunnable();
  private Interpolator interpolator = new AccelerateDecelerateInterpolator();
  private int duration = 500;

  public GridFlipper(Context context) {
    super(context);
  }

  private void jumpTo(int page) {
    // Any running slide is ended first, and ending it may itself advance currentPage before the
    // requested page is set.
    stopFlip();
    setCurrentPage(page);
    Grid g = getChildAt(currentPage);
    if (g != null) g.setVisibility(0);
  }

  /** 只能够选中一个Grid的孩子显示 */
  private void setCurrentPage(int index) {
    currentPage = index;
    // Out-of-range indexes wrap: with 3 children, 3 becomes 0 and -1 becomes 2.
    if (index >= childCount)
      currentPage = 0;
    else if (index < 0) currentPage = childCount - 1;
    // Both page fields are set to the same child here.
    displayedPage = currentPage;
    invalidate();
  }

  @Override
  public final void draw(Canvas canvas) {
    prepareDraw();
    drawBackground(canvas);
    if (flipping) {
      // draw child in
      int saveCount = canvas.save();
      // Clipping to the flipper's own bounds hides the parts of the pages that slide past its
      // edges.
      canvas.clipRect(getBounds(tmpRect));
      int tx = 0, ty = 0, displayedTx = 0, displayedTy = 0;
      // Direction 0 moves the current page left by flipOffset and draws the displayed page one
      // full width to its right; 2 mirrors this, and 1 and 3 do the same vertically.
      switch (direction) {
        case 1:
          ty = -flipOffset;
          displayedTy = getHeight();
          break;
        case 3:
          ty = flipOffset;
          displayedTy = -getHeight();
          break;
        case 0:
          tx = -flipOffset;
          displayedTx = getWidth();
          break;
        case 2:
          tx = flipOffset;
          displayedTx = -getWidth();
          break;
      }
      canvas.translate(tx, ty);
      final Grid grid = getChildAt(currentPage);

      if (grid != null) drawChild(canvas, grid);

      // This translation adds to the first one, so the displayed page is placed relative to the
      // already shifted current page.
      canvas.translate(displayedTx, displayedTy);
      final Grid displayedGrid = getChildAt(displayedPage);
      if (displayedGrid != null) drawChild(canvas, displayedGrid);
      canvas.restoreToCount(saveCount);
    } else {
      // draw the currently showing grid
      Grid g = getChildAt(currentPage);
      if (g != null && g.visibility == 0) drawChild(canvas, g);
    }
  }

  @Override
  public void addChildAt(Grid g, int index) {
    super.addChildAt(g, index);
    // set the new grid visibility
    g.setVisibility(childCount == 1 ? 0 : 8);
    // Inserting at or before the current page pushes that child one slot right, so the index
    // follows it.
    if (index >= 0 && currentPage >= index) jumpTo(currentPage + 1);
  }

  @Override
  protected final void addAllChildren(List<Grid> list) {
    throw new UnsupportedOperationException(
        "addGridInLayout(List<Grid>, int) is not supported in GridFlipper");
  }

  @Override
  public void removeChildren(int i, int count) {
    super.removeChildren(i, count);
    if (childCount == 0) {
      stopFlip();
      currentPage = 0;
    } else if (currentPage >= i + count) {
      jumpTo(currentPage - count);
    } else if (currentPage >= childCount) {
      jumpTo(childCount - 1);
    } else if (currentPage >= i) {
      // The removed range held the shown page, so the child now at the range's start is
      // selected.
      jumpTo(i);
    }
  }

  @Override
  protected final void moveChild(Grid g, int i) {
    // Uses the base insertion, then applies the same visibility and index rebasing as addChildAt.
    super.addChildAt(g, i);
    g.setVisibility(childCount == 1 ? 0 : 8);
    if (i >= 0 && currentPage >= i) jumpTo(currentPage + 1);
  }

  @Override
  protected final void detachChildren(int i, int count) {
    super.detachChildren(i, count);
    if (childCount == 0) {
      stopFlip();
      currentPage = 0;
    } else if (currentPage >= childCount) {
      jumpTo(childCount - 1);
    } else if (currentPage == i) {
      jumpTo(currentPage);
    }
  }

  /** 取消动画效果，然后切换到下一个显示 */
  public final void stopFlip() {
    if (!flipping) return;
    flipping = false;
    flipOffset = 0;
    // Drops any posted step so that none runs after the slide ends.
    handler.removeCallbacks(flipper);
    Grid g = getChildAt(currentPage);
    if (g != null) g.setVisibility(4);
    setCurrentPage(currentPage + 1);
    g = getChildAt(currentPage);
    if (g != null) g.setVisibility(0);
    // The listener receives null because no Animation object is involved.
    if (endListener != null) endListener.onAnimationEnd(null);
  }

  @Override
  public final void onStateChanged(int state) {
    // Any non-zero state cancels a running slide.
    if (state != 0) stopFlip();
  }

  @Override
  public final void onDetached() {
    super.onDetached();
    stopFlip();
  }

  @Override
  public final void prepareDraw() {
    // Progress is recomputed on every draw while flipping, and the runnable's invalidate requests
    // the next frame.
    if (flipping) flipper.run();
  }

  public final class FlipRunnable implements Runnable {
    private FlipRunnable() {}

    @Override
    public final void run() {
      // A missing page, e.g. after removals, ends the slide.
      if (getChildAt(currentPage) == null || getChildAt(displayedPage) == null) {
        stopFlip();
      } else {
        // Fraction of the duration elapsed; with 500 ms and 250 ms elapsed it is 0.5, which the
        // accelerate-decelerate curve maps to 0.5, giving an offset of 150 for a 300-pixel-wide
        // flipper.
        float diff = (SystemClock.uptimeMillis() - startTime) * 1f / duration;
        if (diff < 1) {
          switch (direction) {
            case 1:
              flipOffset = (int) (getHeight() * interpolator.getInterpolation(diff));
              break;
            case 3:
              flipOffset = (int) (getHeight() * interpolator.getInterpolation(diff));
              break;
            case 0:
              flipOffset = (int) (getWidth() * interpolator.getInterpolation(diff));
              break;
            case 2:
              flipOffset = (int) (getWidth() * interpolator.getInterpolation(diff));
              break;
          }
          invalidate();
        } else {
          stopFlip();
        }
      }
    }
  }
}
