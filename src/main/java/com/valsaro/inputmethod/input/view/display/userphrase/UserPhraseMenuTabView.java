package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.input.view.display.emoticon.listener.TabChangeListener;
import com.valsaro.inputmethod.service.phrase.UserPhraseGroupList;
import com.valsaro.inputx.R;

/**
 * Horizontal tab strip with one tab per phrase group. Each group adds a button and then a divider
 * image, so tab i is child 2*i and its divider is child 2*i+1.
 */
public class UserPhraseMenuTabView extends HorizontalScrollView implements View.OnClickListener {
  private Context context;
  private int selectedTab;
  private boolean scrollPending;
  private LinearLayout tabContainer;
  private int tabCount;
  private TabChangeListener tabListener;
  private boolean touchLocked;

  public UserPhraseMenuTabView(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public UserPhraseMenuTabView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    this.context = context;
    initView();
  }

  private void initView() {
    this.touchLocked = false;
    this.tabContainer = new LinearLayout(getContext());
    addView(tabContainer);
    selectedTab = 0;
  }

  /*
   * Scrolls so that the given tab and its neighbours are visible.
   * Children alternate between tab buttons and divider images.
   */
  private void scrollToTab(int tab, boolean smooth) {
    // Tab number tab is child 2*tab. These three pick tabs tab-1, tab and tab+1; for example, tab=3 gives children 4,
    // 6 and 8.
    View leftNeighbour = this.tabContainer.getChildAt((tab - 1 + 1) * 2 - 2);
    View tabView = this.tabContainer.getChildAt((1 + tab) * 2 - 2);
    View rightTab = this.tabContainer.getChildAt((2 + tab) * 2 - 2);
    // At the first or last tab the missing neighbour falls back to that tab itself.
    View leftTab = leftNeighbour == null ? tabView : leftNeighbour;
    if (rightTab == null) {
      rightTab = tabView;
    }
    // Nothing scrolls when the tab has no child, for example before setDatas has run.
    if (tabView != null) {
      // leftOverflow > 0 means the left neighbour starts left of the visible area. rightOverflow < 0 means the right
      // neighbour ends past the right edge. The left case wins and returns before the right case
      // is checked.
      int leftOverflow = this.getScrollX() - leftTab.getLeft();
      int rightOverflow = this.getScrollX() + this.getWidth() - (rightTab.getLeft() + rightTab.getWidth());
      if (leftOverflow > 0) {
        if (smooth) {
          this.smoothScrollTo(leftTab.getLeft(), 0);
          return;
        }
        this.scrollTo(leftTab.getLeft(), 0);
        return;
      }
      if (rightOverflow < 0) {
        if (smooth) {
          // Scrolls by the overshoot. If the right neighbour ends 40px past the edge, rightOverflow is -40
          // and the strip moves 40px right.
          this.smoothScrollBy(-rightOverflow, 0);
          return;
        }
        this.scrollBy(-rightOverflow, 0);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
    // While touchLocked is set, every touch is consumed here and none reaches the tabs.
    if (this.touchLocked) {
      return true;
    }
    return super.dispatchTouchEvent(motionEvent);
  }

  public int getTabSize() {
    // With k tabs there are 2k children, so integer division gives (2k-1)/2 = k-1. For example, 3
    // tabs give 2, and no children give 0.
    return (this.tabContainer.getChildCount() - 1) / 2;
  }

  @Override
  public void onClick(View view) {
    // Only tab buttons get this listener, and setDatas tags each one with its Integer index.
    int tab = (Integer) view.getTag();
    if (this.tabListener != null) {
      this.tabListener.onTabChanged(tab);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Deferred until layout because getLeft() is only meaningful once the children are positioned.
    // The jump is not animated.
    if (this.scrollPending) {
      this.scrollPending = false;
      this.scrollToTab(this.selectedTab, false);
    }
  }

  public void setDatas(UserPhraseGroupList userPhraseGroupList) {
    this.tabCount = userPhraseGroupList.size();
    // Rebuilds every tab. Buttons and dividers are appended in pairs to keep the 2*i layout.
    this.tabContainer.removeAllViewsInLayout();
    Resources resources = this.getResources();
    // Every tab has the same fixed width and matches the parent height, centred (17 is
    // Gravity.CENTER). This one params object is shared by all buttons.
    FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.userphrase_tab_text_width), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    tabParams.setMargins(0, 0, 0, 0);
    FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    dividerParams.setMargins(0, 0, 0, 0);
    int groupCount = userPhraseGroupList.size();
    int i = 0;
    while (i < groupCount) {
      Button button = new Button(this.getContext());
      button.setBackgroundResource(R.drawable.btn_emoticon_tab);
      button.setTextColor(resources.getColor(R.color.emoticon_tab_text_normal_color));
      button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.emoticon_tab_text_size));
      button.setText(userPhraseGroupList.getGroup(i).dataContent);
      button.setSingleLine();
      button.setPadding(NumberUtils.dpToPx(this.context, 16), 0, NumberUtils.dpToPx(this.context, 16), 0);
      button.setEllipsize(TextUtils.TruncateAt.END);
      button.setLayoutParams(tabParams);
      button.setTag(Integer.valueOf(i));
      button.setOnClickListener(this);
      this.tabContainer.addView(button);
      ImageView imageView = new ImageView(this.getContext());
      imageView.setLayoutParams(dividerParams);
      imageView.setPadding(0, 0, 0, 0);
      imageView.setImageResource(R.drawable.key_line);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      this.tabContainer.addView(imageView);
      ++i;
    }
    // Set before setSelectedTab so that it skips its animated scroll and onLayout does the scroll
    // instead.
    this.scrollPending = true;
    // Reapplies the previous selection to the newly built buttons.
    this.setSelectedTab(this.selectedTab);
  }

  public void setOnTabChangeListener(TabChangeListener tabChangeListener) {
    this.tabListener = tabChangeListener;
  }

  public void setSelectedTab(int tab) {
    // A value equal to tabCount is ignored. Other out-of-range values reach the clamp below.
    if (tab == this.tabCount) {
      return;
    }
    Resources resources = this.getResources();
    // Restores the previous tab: normal and enabled, with the dividers on both sides visible
    // again.
    int previousIndex = (this.selectedTab + 1) * 2 - 2;
    View previousView = this.tabContainer.getChildAt(previousIndex);
    if (previousView != null) {
      Button button = (Button) previousView;
      button.setTextColor(resources.getColor(R.color.emoticon_tab_text_normal_color));
      button.setEnabled(true);
    }
    View previousLeftDivider = this.tabContainer.getChildAt(previousIndex - 1);
    if (previousLeftDivider != null) {
      previousLeftDivider.setVisibility(View.VISIBLE);
    }
    View previousRightDivider = this.tabContainer.getChildAt(previousIndex + 1);
    if (previousRightDivider != null) {
      previousRightDivider.setVisibility(View.VISIBLE);
    }
    // Negative becomes -1, and anything above getTabSize() becomes getTabSize()-1. For example,
    // with 3 tabs, tab=5 is stored as 1. The styling below uses the stored index.
    this.selectedTab = tab >= 0 ? (tab <= this.getTabSize() ? tab : this.getTabSize() - 1) : -1;
    int selectedIndex = (this.selectedTab + 1) * 2 - 2;
    View selectedView = this.tabContainer.getChildAt(selectedIndex);
    if (selectedView != null) {
      Button button = (Button) selectedView;
      button.setTextColor(resources.getColor(R.color.emoticon_tab_text_normal_color));
      // The disabled button marks the selection. A disabled view fires no click, so tapping the
      // current tab does nothing.
      button.setEnabled(false);
    }
    View leftDivider = this.tabContainer.getChildAt(selectedIndex - 1);
    if (leftDivider != null) {
      leftDivider.setVisibility(View.INVISIBLE);
    }
    View rightDivider = this.tabContainer.getChildAt(selectedIndex + 1);
    if (rightDivider != null) {
      rightDivider.setVisibility(View.INVISIBLE);
    }
    // Scrolls here, animated, only when no layout-time scroll is pending.
    if (!this.scrollPending) {
      this.scrollToTab(this.selectedTab, true);
    }
  }
}
