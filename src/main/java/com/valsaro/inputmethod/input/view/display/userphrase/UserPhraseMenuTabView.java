package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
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
  private void scrollToTab(int n, boolean bl) {
    // Tab n is child 2n. These three pick tabs n-1, n and n+1; for example, n=3 gives children 4,
    // 6 and 8.
    View view = this.tabContainer.getChildAt((n - 1 + 1) * 2 - 2);
    View view2 = this.tabContainer.getChildAt((1 + n) * 2 - 2);
    View view3 = this.tabContainer.getChildAt((2 + n) * 2 - 2);
    // At the first or last tab the missing neighbour falls back to tab n itself.
    View view4 = view == null ? view2 : view;
    if (view3 == null) {
      view3 = view2;
    }
    // Nothing scrolls when tab n has no child, for example before setDatas has run.
    if (view2 != null) {
      // n2 > 0 means the left neighbour starts left of the visible area. n3 < 0 means the right
      // neighbour ends past the right edge. The left case wins and returns before the right case
      // is checked.
      int n2 = this.getScrollX() - view4.getLeft();
      int n3 = this.getScrollX() + this.getWidth() - (view3.getLeft() + view3.getWidth());
      if (n2 > 0) {
        if (bl) {
          this.smoothScrollTo(view4.getLeft(), 0);
          return;
        }
        this.scrollTo(view4.getLeft(), 0);
        return;
      }
      if (n3 < 0) {
        if (bl) {
          // Scrolls by the overshoot. If the right neighbour ends 40px past the edge, n3 is -40
          // and the strip moves 40px right.
          this.smoothScrollBy(-n3, 0);
          return;
        }
        this.scrollBy(-n3, 0);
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
    int n = (Integer) view.getTag();
    if (this.tabListener != null) {
      this.tabListener.onTabChanged(n);
    }
  }

  @Override
  protected void onLayout(boolean bl, int n, int n2, int n3, int n4) {
    super.onLayout(bl, n, n2, n3, n4);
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
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.userphrase_tab_text_width), -1, 17);
    layoutParams.setMargins(0, 0, 0, 0);
    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1, 17);
    layoutParams2.setMargins(0, 0, 0, 0);
    int n = userPhraseGroupList.size();
    int n2 = 0;
    while (n2 < n) {
      Button button = new Button(this.getContext());
      button.setBackgroundResource(R.drawable.btn_emoticon_tab);
      button.setTextColor(resources.getColor(R.color.emoticon_tab_text_normal_color));
      button.setTextSize(0, resources.getDimensionPixelOffset(R.dimen.emoticon_tab_text_size));
      button.setText(userPhraseGroupList.getGroup(n2).dataContent);
      button.setSingleLine();
      button.setPadding(NumberUtils.dpToPx(this.context, 16), 0, NumberUtils.dpToPx(this.context, 16), 0);
      button.setEllipsize(TextUtils.TruncateAt.END);
      button.setLayoutParams(layoutParams);
      button.setTag(Integer.valueOf(n2));
      button.setOnClickListener(this);
      this.tabContainer.addView(button);
      ImageView imageView = new ImageView(this.getContext());
      imageView.setLayoutParams(layoutParams2);
      imageView.setPadding(0, 0, 0, 0);
      imageView.setImageResource(R.drawable.key_line);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      this.tabContainer.addView(imageView);
      ++n2;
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

  public void setSelectedTab(int n) {
    // A value equal to tabCount is ignored. Other out-of-range values reach the clamp below.
    if (n == this.tabCount) {
      return;
    }
    Resources resources = this.getResources();
    // Restores the previous tab: normal and enabled, with the dividers on both sides visible
    // again.
    int n2 = (this.selectedTab + 1) * 2 - 2;
    View view = this.tabContainer.getChildAt(n2);
    if (view != null) {
      Button button = (Button) view;
      button.setTextColor(resources.getColor(R.color.emoticon_tab_text_normal_color));
      button.setEnabled(true);
    }
    View view2 = this.tabContainer.getChildAt(n2 - 1);
    if (view2 != null) {
      view2.setVisibility(View.VISIBLE);
    }
    View view3 = this.tabContainer.getChildAt(n2 + 1);
    if (view3 != null) {
      view3.setVisibility(View.VISIBLE);
    }
    // Negative becomes -1, and anything above getTabSize() becomes getTabSize()-1. For example,
    // with 3 tabs, n=5 is stored as 1. The styling below uses the stored index.
    this.selectedTab = n >= 0 ? (n <= this.getTabSize() ? n : this.getTabSize() - 1) : -1;
    int n3 = (this.selectedTab + 1) * 2 - 2;
    View view4 = this.tabContainer.getChildAt(n3);
    if (view4 != null) {
      Button button = (Button) view4;
      button.setTextColor(resources.getColor(R.color.emoticon_tab_text_normal_color));
      // The disabled button marks the selection. A disabled view fires no click, so tapping the
      // current tab does nothing.
      button.setEnabled(false);
    }
    View view5 = this.tabContainer.getChildAt(n3 - 1);
    if (view5 != null) {
      view5.setVisibility(View.INVISIBLE);
    }
    View view6 = this.tabContainer.getChildAt(n3 + 1);
    if (view6 != null) {
      view6.setVisibility(View.INVISIBLE);
    }
    // Scrolls here, animated, only when no layout-time scroll is pending.
    if (!this.scrollPending) {
      this.scrollToTab(this.selectedTab, true);
    }
  }
}
