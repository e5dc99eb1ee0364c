/*
 * Shows the emoticon panel in a popup window placed relative to anchorView, and turns panel events
 * into KeyAction objects sent to the attached sink. attach and anchorView must be set before show,
 * because the popup's creation, sizing and placement read the sink, the layout metrics and the
 * feature host. show builds the popup lazily, sets up the panel from settings and the candidate
 * manager, places it, then loads the emoticon groups asynchronously and selects a tab. refresh
 * reloads the groups when a flag bit is set. Dismissal clears the popup and panel, so the next
 * show rebuilds them and late callbacks do nothing.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.entities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.device.PopupWindowFix;
import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.CandidateManager;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.emoticon.grid.EmoticonPanel;
import com.valsaro.inputmethod.input.view.display.emoticon.listener.EmoticonPanelController;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;

public final class EmoticonPopupController implements PopupWindow.OnDismissListener {
  /**
   * Static, so it is shared by all instances. It is overwritten each time a position is computed.
   */
  private static int[] locationBuffer = new int[2];
  public View anchorView;
  private Context context;
  public EmoticonPanel emoticonPanel;
  public PopupWindow popupWindow;
  private PopupHost popupHost;
  private FeatureHost inputContext;
  private KeyActionSink inputHandler;
  private ScreenInfo popupLayout;

  public EmoticonPopupController(Context context, PopupHost popupHost) {
    this.context = context;
    this.popupHost = popupHost;
  }

  /**
   * The popup starts full size and takes no focus. With a background set it can be dismissed by
   * outside touches, and because clipping is off it may extend past the screen edges.
   */
  private void createPopup() {
    this.popupWindow = new PopupWindow(this.context);
    PopupWindowFix.fixPopupScrollListener(this.popupWindow);
    this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    this.popupWindow.setFocusable(false);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setClippingEnabled(false);
    this.popupWindow.setAnimationStyle(0);
    this.popupWindow.setBackgroundDrawable(new ColorDrawable(0x88888888));
    this.emoticonPanel = new EmoticonPanel(this.context);
    // Reads from inputContext, so attach must already have run.
    this.emoticonPanel.setCandidates(inputContext.getCandidates());
    this.popupWindow.setContentView(this.emoticonPanel);
    this.emoticonPanel.setOnEmoticonListener(new EmoticonPanelController() {
      @Override
      public final void hide() {
        // Each handler obtains a KeyAction, sends it and recycles it right away, so the sink must
        // not keep the object after onKeyAction returns.
        KeyAction keyAction = KeyAction.obtain(12, 3);
        inputHandler.onKeyAction(keyAction);
        keyAction.recycle();
      }

      @Override
      public final void selectTab(int position) {
        // Tab selections are dropped while the popup is not showing.
        if ((popupWindow == null) || (!popupWindow.isShowing()) || (emoticonPanel == null)) {
          return;
        }
        if (emoticonPanel != null && emoticonPanel.getEmoticons() != null) {
          KeyAction keyAction = KeyAction
              .obtain(12, 0, emoticonPanel.getEmoticons().get(position).mode, null);
          inputHandler.onKeyAction(keyAction);
          keyAction.recycle();
        }
      }

      @Override
      public final void setOnEmoticonListener(SymbolConfig.SymbolEntry entry) {
        KeyAction keyAction = KeyAction.obtain(12, 2, 0, entry);
        inputHandler.onKeyAction(keyAction);
        keyAction.recycle();
      }

      @Override
      public final void bindEmoticon(SymbolConfig symbolConfig,
                                     SymbolConfig.SymbolEntry entry) {
        KeyAction keyAction = KeyAction.obtain(11, 4, symbolConfig.mode, entry);
        inputHandler.onKeyAction(keyAction);
        keyAction.recycle();
      }

      @Override
      public final void setLoading(boolean loading) {
        if ((popupWindow == null) || (!popupWindow.isShowing()) || (emoticonPanel == null)) {
          return;
        }
        KeyAction keyAction = KeyAction.obtain(12, 1, 0, Boolean.valueOf(loading));
        inputHandler.onKeyAction(keyAction);
        keyAction.recycle();
        // Loading enlarges the popup upward. For example, with the anchor at screen y 1000,
        // getScreenHeight 700, a status bar of 50 and getKeyHeight 100: height = 1000 + 700 - 50 =
        // 1650, and the y offset is -(1650 - 700 - 100) = -850.
        if (loading) {
          anchorView.getLocationOnScreen(locationBuffer);
          int height = locationBuffer[1] + popupLayout.getScreenHeight() -
                       WindowUtil.getStatusBarHeight(context);
          WindowUtil.calculateLocation(anchorView, locationBuffer, 51,
                                       0, -(height - popupLayout.getScreenHeight() -
                                            popupLayout.getKeyHeight()));
          popupWindow.update(locationBuffer[0], locationBuffer[1],
                             popupLayout.getScreenWidth(), height);
          return;
        }
        // Otherwise the popup returns to the same size and place that show uses.
        WindowUtil.calculateLocation(anchorView, locationBuffer, 51,
                                     popupLayout.getCandidateHeight(), 0);
        popupWindow.update(locationBuffer[0], locationBuffer[1], popupLayout.getBarHeight(),
                           popupLayout.getRowCount() + popupLayout.getKeyHeight());
      }

      @Override
      public final void show() {
        KeyAction keyAction = KeyAction.obtain(12, 5);
        inputHandler.onKeyAction(keyAction);
        keyAction.recycle();
      }

      @Override
      public final void reset() {
        // The payload is a bitmap snapshot of the current panel.
        KeyAction keyAction = KeyAction.obtain(12, 6, 0,
                                               BitmapUtils
                                                   .captureView(emoticonPanel));
        inputHandler.onKeyAction(keyAction);
        keyAction.recycle();
      }
    });
  }

  /**
   * Requires attach and anchorView to be set.
   */
  public final void show() {
    if (this.popupWindow == null) {
      createPopup();
    }
    UserSettings userSettings = inputContext.getKeyboard();
    CandidateManager candidateManager = inputContext.getCandidateManager();
    this.emoticonPanel.setNightMode(userSettings.nightMode);
    this.emoticonPanel.setDarkTheme(false);
    this.emoticonPanel.setShowTip(candidateManager.isReady());
    this.emoticonPanel.setCustomVisiable(candidateManager.hasNext());
    this.popupWindow.setWidth(this.popupLayout.getBarHeight());
    this.popupWindow
        .setHeight(this.popupLayout.getRowCount() + this.popupLayout.getKeyHeight());
    this.emoticonPanel.setFullscreen(false);
    WindowUtil.calculateLocation(this.anchorView, locationBuffer, 51,
                                 this.popupLayout.getCandidateHeight(), 0);
    // Passing this as the dismiss listener makes onDismiss clear the fields.
    this.popupHost.showAtLocation(this.anchorView, this.popupWindow, 6, 51,
                                  locationBuffer[0], locationBuffer[1], this);
    // The result may arrive after dismissal or a rebuild, so the showing checks come before the
    // panel is touched.
    candidateManager.loadCandidates(new FinishCallback() {
      @Override
      public void onFinish(boolean success, Object result, Object extra) {
        ArrayList<SymbolConfig> emoticons = (ArrayList<SymbolConfig>) result;
        if (popupWindow == null) {
          return;
        }
        if (!popupWindow.isShowing()) {
          return;
        }
        emoticonPanel.setEmoticons(emoticons);
        // With no entries, the panel intercepts touches and posts a scroll reset to run on the
        // content view's queue.
        if (inputContext.getCandidateManager().isEmpty()) {
          EmoticonPanel panel = emoticonPanel;
          panel.setInterceptTouchEvent(true);
          panel.contentView.post(panel.new ResetScrollTask());
        }
        // The first tab whose mode matches wins. For example, a count of 5 with modes [2, 5, 11]
        // selects tab 1. A count of -1 selects tab 0, the first tab with mode 2. If no tab
        // matches, the panel keeps its default.
        int selectedMode = inputContext.getCandidateManager().getCount();
        for (int j = 0; j < emoticons.size(); j++) {
          // Without a stored mode, fall back to the tab of mode 2 or 11
          if ((selectedMode >= 0 && emoticons.get(j).mode == selectedMode) ||
              (selectedMode < 0 && (emoticons.get(j).mode == 2 ||
                                    emoticons.get(j).mode == 11))) {
            emoticonPanel.setSelectedTab(j);
            return;
          }
        }
      }
    });
  }

  /**
   * Does nothing unless the popup is showing and bit 4194304 (1 << 22) is set in flags.
   */
  public final void refresh(int flags) {
    if ((this.popupWindow == null) || (!this.popupWindow.isShowing())) {
      return;
    }
    if (BitFlags.hasFlag(flags, 4194304)) {
      inputContext.getCandidateManager().loadCandidates(new FinishCallback() {
        @Override
        public final void onFinish(boolean success, Object result, Object extra) {
          ArrayList<SymbolConfig> emoticons = (ArrayList<SymbolConfig>) result;
          if ((popupWindow == null) || (!popupWindow.isShowing())) {
            return;
          }
          emoticonPanel.setEmoticons(emoticons);
        }
      });
    }
  }

  public final void attach(KeyActionSink handler, ScreenInfo layout, FeatureHost inputContext) {
    this.inputHandler = handler;
    this.popupLayout = layout;
    this.inputContext = inputContext;
  }

  /**
   * dismiss fires onDismiss through the listener set in show.
   */
  public final void hide() {
    if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
      this.popupWindow.dismiss();
    }
  }

  @Override
  public final void onDismiss() {
    // Clearing both makes the next show call createPopup again.
    this.popupWindow = null;
    this.emoticonPanel = null;
  }
}
