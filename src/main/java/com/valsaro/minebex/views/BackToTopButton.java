/*
 * Reads the first visible item position of the list held by a pull-to-refresh view and jumps that
 * list to a given position, for a ListView or a RecyclerView. Both helpers reach the list through
 * pullToRefreshView, so it must be set before either is called. Other fields keep display state
 * and a pair of opposite fade animations, and two single-slot listeners are stored through their
 * setters.
 */
package com.valsaro.minebex.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.minebex.recyclerview.position.LayoutPositions;

public class BackToTopButton extends FrameLayout
{
  /**
   * The pull-to-refresh container whose inner refreshable view is queried and scrolled; both
   * private helpers dereference it without a null check.
   */
  private PullToRefreshBase pullToRefreshView = null;

  private boolean visible = false;

  /**
   * Fade-in runs alpha from fully transparent to opaque; the fade-out below is its exact reverse.
   */
  private AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
  private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);

  private int showThreshold = 300;
  private OnShowListener showListener;
  private OnBackTopListener backTopListener;

  public BackToTopButton(Context context)
  {
    this(context, null);
  }
  public BackToTopButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BackToTopButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);
  }


  /**
   * Returns 0 when the refreshable view is neither a ListView nor a RecyclerView, or when the
   * RecyclerView's layout manager is null or of another type. Staggered grids have no single first
   * position, so they are handed to LayoutPositions.
   */
  private int getFirstVisiblePosition()
  {
    int position = 0;
    View refreshView = this.pullToRefreshView.getRefreshableView();
    if ((refreshView instanceof ListView)) {
      position = ((ListView)refreshView).getFirstVisiblePosition();
    } else if ((refreshView instanceof RecyclerView)) {
      RecyclerView.LayoutManager layoutManager = ((RecyclerView)refreshView).getLayoutManager();
      if ((layoutManager instanceof LinearLayoutManager))
        position = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
      else if ((layoutManager instanceof GridLayoutManager))
        position = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
      else if ((layoutManager instanceof StaggeredGridLayoutManager)) {
        position = LayoutPositions.firstVisiblePosition(layoutManager);
      }
    }
    return position;
  }

  /**
   * A ListView selects the row, and a RecyclerView jumps there without animation; any other view
   * type is left unchanged.
   */
  private void setSelection(int position)
  {
    View refreshView = this.pullToRefreshView.getRefreshableView();
    if ((refreshView instanceof ListView))
      ((ListView)refreshView).setSelection(position);
    else if ((refreshView instanceof RecyclerView))
      ((RecyclerView)refreshView).scrollToPosition(position);
  }

  /**
   * Only one listener is kept, so each call replaces the previous one, and passing null clears it.
   */
  public void setOnBackTopListener(OnBackTopListener l)
  {
    this.backTopListener = l;
  }

  public void setOnShowListener(OnShowListener l) {
    this.showListener = l;
  }

  public static abstract interface OnBackTopListener
  {
  }

  public static abstract interface OnShowListener
  {
  }
}
