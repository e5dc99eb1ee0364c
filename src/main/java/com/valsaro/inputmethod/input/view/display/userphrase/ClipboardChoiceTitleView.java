/*
 * Title strip that swaps the user phrase list panel and the clipboard panel inside one container
 * and recolors the two titles to mark the active one. bindPanels must run first, because
 * switchPanel uses both panels: it stores them, wires the title clicks and the back button, and
 * shows the phrase panel. showingClipboard records which panel is attached, and the click handlers
 * check it so that a panel is only added while it is detached. showIntroStep forces the clipboard
 * panel and lays a full-width guide overlay over the root layout, which stays until its confirm
 * text is tapped.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.analytics.EventParams;
import com.valsaro.inputmethod.analytics.EventTracker;
import com.valsaro.inputmethod.input.view.display.userphrase.clipboard.ClipboardMenuView;
import com.valsaro.inputx.R;

public final class ClipboardChoiceTitleView extends LinearLayout {
  private View.OnClickListener panelListener;
  private View clipboardBackBtn;
  private TextView clipboardTitle;
  private View clipboardSwitchBtn;
  private ClipboardMenuView clipboardPanel;
  private UserPhraseMenuView contentPanel;

  private LinearLayout contentContainer;
  private ImageView introImage;
  private RelativeLayout rootLayout;
  /**
   * True while clipboardPanel is the attached child of contentContainer; only switchPanel sets it.
   */
  private boolean showingClipboard;
  private TextView userPhraseTitle;

  public ClipboardChoiceTitleView(Context context) {
    super(context);
    View.inflate(getContext(), R.layout.phrase_clipboard_choice_title_layout, this);
    this.contentContainer = (LinearLayout) this.findViewById(R.id.llContent);
    this.rootLayout = (RelativeLayout) this.findViewById(R.id.rlRoot);
    this.clipboardTitle = (TextView) this.findViewById(R.id.clipboard_title);
    this.userPhraseTitle = (TextView) this.findViewById(R.id.user_phrase_title);
    this.clipboardSwitchBtn = this.findViewById(R.id.clipboard_btn_switch);
    this.clipboardBackBtn = this.findViewById(R.id.clipboard_menu_back_btn);
  }

  /**
   * Wired to userPhraseTitle in bindPanels. It acts only while the clipboard is showing: it logs
   * label 1 and returns to the phrase panel, so a tap while that panel is already showing does
   * nothing.
   */
  private void onClipboardTitleClick(View view) {
    if (this.showingClipboard) {
      EventTracker.trackClick(new EventParams().setEventName("输入法面板_常用语icon点击").setParam("label", "1"));
      this.switchPanel(false);
    }
  }

  /**
   * Releases the guide drawable before removing the overlay from rootLayout; the clicked view is
   * not used.
   */
  private void dismissIntro(View introView, View clickedView) {
    this.introImage.setImageDrawable(null);
    this.rootLayout.removeView(introView);
  }

  /**
   * True attaches the clipboard panel, shows the switch button and calls register on the panel.
   * False attaches the phrase panel, hides the switch button, hides the clipboard delete button
   * and refreshes the phrase setting button. The new panel is added before the old one is removed.
   * bringToFront moves the back button to the end of its parent's children, so it draws above its
   * siblings.
   */
  private void switchPanel(boolean b) {
    if (b) {
      this.showingClipboard = true;
      this.contentContainer.addView(this.clipboardPanel);
      this.contentContainer.removeView(this.contentPanel);
      this.clipboardSwitchBtn.setVisibility(View.VISIBLE);
      this.clipboardBackBtn.bringToFront();
      this.clipboardTitle.setTextColor(this.getContext().getResources().getColor(R.color.red_fa163c));
      this.userPhraseTitle.setTextColor(this.getContext().getResources().getColor(R.color.gray_333333));
      this.clipboardPanel.register();
      this.contentPanel.hideSettingButton();
      return;
    }
    this.showingClipboard = false;
    this.contentContainer.addView(this.contentPanel);
    this.contentContainer.removeView(this.clipboardPanel);
    this.clipboardSwitchBtn.setVisibility(View.GONE);
    this.clipboardPanel.hideDeleteButton();
    this.contentPanel.updateSettingButton();
    this.clipboardBackBtn.bringToFront();
    this.clipboardTitle.setTextColor(this.getContext().getResources().getColor(R.color.gray_333333));
    this.userPhraseTitle.setTextColor(this.getContext().getResources().getColor(R.color.red_fa163c));
  }

  /**
   * Wired to clipboardTitle in bindPanels. It acts only while the phrase panel is showing: it logs
   * label 2 and switches to the clipboard.
   */
  private void onUserPhraseTitleClick(View view) {
    if (!this.showingClipboard) {
      EventTracker.trackClick(new EventParams().setEventName("输入法面板_常用语icon点击").setParam("label", "2"));
      this.switchPanel(true);
    }
  }

  public final void showIntroStep() {
    this.switchPanel(true);
    LayoutInflater inflater = LayoutInflater.from(this.getContext());
    View view = inflater.inflate(R.layout.menu_phrase_introduce_step, null);
    int widthPixels = DisplayUtils.getDisplayMetrics(this.getContext()).widthPixels;
    // The width is the screen width in pixels, and -1 is MATCH_PARENT for the height.
    view.setLayoutParams(new FrameLayout.LayoutParams(widthPixels, -1));
    TextView confirmView = (TextView) view.findViewById(R.id.tvConfirm);
    this.introImage = (ImageView) view.findViewById(R.id.vImg);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.introImage.getLayoutParams();
    params.topMargin = NumberUtils.dpToPx(this.getContext(), 72);
    this.introImage.setImageResource(R.drawable.phrase_introduce_step2);
    confirmView.setText("我知道了");
    this.introImage.setLayoutParams(params);
    confirmView.setOnClickListener(clickedView -> ClipboardChoiceTitleView.this.dismissIntro(view, clickedView));
    this.rootLayout.addView(view);
  }

  public final void bindPanels(UserPhraseMenuView menuView, ClipboardMenuView clipboardView, View.OnClickListener backListener) {
    this.panelListener = backListener;
    this.clipboardPanel = clipboardView;
    this.contentPanel = menuView;
    this.clipboardTitle.setOnClickListener(view -> onUserPhraseTitleClick(view));
    this.userPhraseTitle.setOnClickListener(view -> onClipboardTitleClick(view));
    this.switchPanel(false);
    this.clipboardBackBtn.setOnClickListener(this.panelListener);
  }
}
