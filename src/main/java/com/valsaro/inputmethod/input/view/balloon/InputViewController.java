/*
 * Hosts the keyboard view of an input method service: it builds a DisplayView, binds it to the
 * popup manager, balloon manager, key action sink and dialog host, and registers it with the
 * InputViewHandler. Most queries and touch routing then go through that handler's keyboardView.
 * Geometry getters read the DisplayView or its layout container and fall back to 0, 1.0 or null
 * before any view exists. Touches are shifted past two header views and routed to the grid, the
 * composing areas or a header view, and the handler's pendingTouch carries the choice across a
 * gesture. Popups and dialogs are gated by getTextPair.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.app.Dialog;
import android.inputmethodservice.InputMethodService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.InputActionMarker;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.KeyGuard;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.input.view.controller.Resettable;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.emoticon.entities.EmoticonPopupController;
import com.valsaro.inputmethod.input.view.display.emoticon.grid.EmoticonPanel;
import com.valsaro.inputmethod.input.view.display.impl.DisplayView;
import com.valsaro.inputmethod.input.view.display.impl.KeyboardLayer;
import com.valsaro.inputmethod.input.view.display.impl.LayoutOverlayContainer;
import com.valsaro.inputmethod.input.view.display.listener.ChildManager;
import com.valsaro.inputmethod.input.view.display.listener.HitArea;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;
import com.valsaro.inputmethod.input.view.display.popup.SuggestionPopup;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.input.view.util.Size;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyListener;
import com.valsaro.privacy.holder.PrivacyHolder;

import java.util.List;
import com.valsaro.inputmethod.input.ime.DialogHost;

/**
 * InputView Controller実装類。
 */
public class InputViewController implements InputHost, PanelHost, ScreenInfo, KeyGuard {
    /**
     * Tag given to DebugLog by the privacy dialog listener.
     */
    static final String LOG_TAG = "c";

    /**
     * The only field the constructor sets; its application context builds the DisplayView and
     * feeds the wide-screen check, and the service itself parents the privacy dialog.
     */
    public InputMethodService context;

    /**
     * InputViewController的Context持有者。
     */
    public ImeContext imeContext;

    /**
     * Gets reapplyInput or dismiss when the keyboard's combined visibility flips, state changes
     * from setDialogOffset, and its night mode from setVisible.
     */
    public HcrContainer hcrContainer;

    /**
     * Read only by isLocked, for orientation, a pending flag and two state values.
     */
    public InputModeController modeProvider;

    /**
     * Passed to the DisplayView constructor in initInputView.
     */
    public FeatureHost panelController;

    /**
     * Bound into the DisplayView; canRepeat also reads its pending count.
     */
    public KeyActionSink inputProcessor;

    public InputActionMarker keyHandler;

    /**
     * イベントの配布管理。
     */
    public InputViewHandler inputViewHandler;

    /**
     * Re-added to inputContainer with a new height each time the view reports a size change.
     */
    public View contentView;

    /**
     * 入力領域大きさノード。
     */
    public Size viewState;

    /**
     * pop表示制御クラス。
     */
    public PopupManager popupManager;

    /**
     * Bound into the DisplayView together with the popup and balloon managers.
     */
    public DialogHost dialogHost;

    /**
     * Anchored to each new inputView; resetState clears its target.
     */
    public BalloonManager candidateController;

    /**
     * Reset when the view hides and when clearComposing is called.
     */
    public InputEngineProxy engine;

    /**
     * Holds contentView; getKeyWidth reports this container's height.
     */
    public LinearLayout inputContainer;

    /**
     * 入力領域描画ノード。
     */
    public DisplayView inputView;


    /**
     * setVisible stores the night-mode flag here and redraws its composing view.
     */
    public ComposingController composingController;

    public AssistClient assistClient;

    /**
     * Prefers the candidate layer's secondaryGrid, then the keyboard layer's; null when there is
     * no keyboard view or neither layer has one.
     */
    @Override
    public final TouchTarget getTouchTarget() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            KeyboardLayer candidate = dispatcher.keyboardView.getCandidate();
            if (candidate != null && candidate.secondaryGrid != null) {
                return candidate.secondaryGrid;
            }
            KeyboardLayer keyboard = dispatcher.keyboardView.getKeyboard();
            if (keyboard != null && keyboard.secondaryGrid != null) {
                return keyboard.secondaryGrid;
            }
        }
        return null;
    }

    /**
     * Same order as getTouchTarget, but an empty extraGrids list counts as missing, so an empty
     * candidate list falls through to the keyboard layer; null if both are null or empty.
     */
    @Override
    public final List<HitArea> getCandidates() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            KeyboardLayer candidate = dispatcher.keyboardView.getCandidate();
            List<HitArea> areas;
            if (candidate != null) {
                areas = candidate.extraGrids;
            } else {
                areas = null;
            }
            if (areas != null && !areas.isEmpty()) {
                return areas;
            }
            KeyboardLayer keyboard = dispatcher.keyboardView.getKeyboard();
            if (keyboard != null) {
                areas = keyboard.extraGrids;
            }
            if (areas != null && !areas.isEmpty()) {
                return areas;
            }
        }
        return null;
    }

    /**
     * キーボードを作成する。
     *
     * @return キーボードノード（View）
     */
    private View initInputView() {
        // Clears handler state and the balloon target before the new view replaces the old one.
        resetState();

        // rendering view
        inputView = new DisplayView(context.getApplicationContext(),
                panelController,
                imeContext);
        // this fills two of bind's host parameters, as the controller implements several host
        // interfaces.
        inputView.bind(
                popupManager,
                candidateController,
                inputProcessor,
                this,
                this,
                dialogHost);
        // The balloon manager positions against the new view, so this must follow its creation.
        candidateController.setAnchorView(inputView);

        // register
        inputViewHandler.attachKeyboardView(inputView);

        // keyboard size
        setViewSize(viewState.width, viewState.height);

        // Tracks attach state and visibility to start or stop the container's input, and resizes
        // the content area whenever the keyboard's size changes.
        inputView.setOnViewStateChangeListener(new ChildManager() {
            // Starts false, so the first check that finds the view attached and visible calls
            // reapplyInput.
            private boolean lastVisible = false;
            private boolean attached = false;

            // Visible only when attached and both the view and its window are VISIBLE; acts only
            // on a change, so repeated callbacks in the same state do nothing.
            private void updateVisibility(View parent) {
                boolean v = attached &&
                        parent.getVisibility() == View.VISIBLE &&
                        parent.getWindowVisibility() == View.VISIBLE;
                if (lastVisible != v) {
                    lastVisible = v;
                    if (lastVisible) {
                        hcrContainer.reapplyInput();
                    } else {
                        hcrContainer.dismiss();
                    }
                }
            }

            @Override
            public final void addChild(View child) {
                updateVisibility(child);
            }

            @Override
            public final void removeChild(View child) {
                updateVisibility(child);
            }

            // The attach flag must be set before the check, or updateVisibility would still see
            // the old state.
            @Override
            public final void onChildAttached(View child) {
                attached = true;
                updateVisibility(child);
            }

            @Override
            public final void onChildDetached(View child) {
                attached = false;
                updateVisibility(child);
            }

            // Posts message 1 to the composing handler, then gives contentView the screen height
            // left above the keyboard.
            @Override
            public final void setSize(int rowCount, int height) {
                InputViewHandler dispatcher = inputViewHandler;
                if (dispatcher.composingController != null) {
                    dispatcher.composingController.handler.sendEmptyMessage(1);
                }

                if (inputContainer != null && contentView != null) {
                    // Usable height is display height minus status bar; e.g. 2400 − 80 = 2320.
                    int orientation = DisplayUtils.getDisplayMetrics(imeContext.getContext()).heightPixels -
                            WindowUtil.getStatusBarHeight(imeContext.getContext());

                    // space left above the keyboard
                    int newHeight = orientation - height + rowCount;

                    LinearLayout linear = inputContainer;
                    if (linear != null) {
                        // Removing first detaches contentView if it is already here, since
                        // ViewGroup.addView throws for a child that still has a parent.
                        linear.removeAllViews();
                    }
                    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    inputContainer.addView(contentView);
                }
            }
        });
        return inputView;
    }


    @Override
    public final View getInputView() {
        return inputView;
    }

    /**
     * Every call builds a fresh view through initInputView and replaces inputView; nothing is
     * reused.
     */
    public final View getOrCreateInputView() {
        initInputView();
        return inputView;
    }

    @Override
    public final void onShow() {
        // Hands a null MotionEvent to the handler's dispatchTouch.
        inputViewHandler.dispatchTouch((MotionEvent) null);
    }

    @Override
    public final void onHide() {
        // The engine is reset before the popup manager is asked for view type 7.
        engine.reset();
        popupManager.showView(7);
    }

    /**
     * Forwards the event code and payload to the handler unchanged.
     */
    @Override
    public final void onEvent(int event, Object data) {
        inputViewHandler.onInputDataChanged(event, data);
    }

    /**
     * Two header views sit above the keyboard: the fight-exp view on top, the gold view below it.
     * The event is first shifted up by both heights so the grid gets keyboard-relative
     * coordinates; header targets then shift it back.
     */
    @Override
    public final void onTouchEvent(MotionEvent e) {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            // 1: grid, 2-4: toolbar areas, 5: gold view, 6: fight exp view
            int target = dispatcher.pendingTouch;
            float x = e.getX();
            float y = e.getY();
            int goldProgressViewHeight = dispatcher.keyboardView.getGoldProgressViewHeight();
            int fightExpViewHeight = dispatcher.keyboardView.getFightExpViewHeight();
            // Example: gold 40, fight-exp 60 gives header 100; a touch at y = 80 has keyboardY
            // −20.
            float headerHeight = goldProgressViewHeight + fightExpViewHeight;
            float keyboardY = y - headerHeight;
            int goldTop = -goldProgressViewHeight;
            // Shifts by −(gold + fight-exp), the same as −headerHeight.
            e.offsetLocation(0.0F, goldTop - fightExpViewHeight);
            int action = e.getAction();
            // target was read from pendingTouch before this block, so an UP or CANCEL still goes
            // to the gesture's target even though pendingTouch is cleared here.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // MOVE events for a header target get the same shift back that their DOWN
                        // got; grid and composing targets keep the header-shifted coordinates.
                        if (dispatcher.pendingTouch == 5) {
                            e.offsetLocation(0.0F, goldProgressViewHeight);
                        } else if (dispatcher.pendingTouch == 6) {
                            e.offsetLocation(0.0F, headerHeight);
                        }
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        dispatcher.pendingTouch = 0;
                    }
                } else {
                    dispatcher.pendingTouch = 0;
                }
            } else {
                // The handler sees the DOWN already shifted, before a target is chosen.
                dispatcher.dispatchTouch(e);
                // Within the gold band (−40 < keyboardY < 0 in the example); y = 80 ends at 80 −
                // 100 + 40 = 20 in gold-view coordinates.
                if (keyboardY < 0.0F && keyboardY > goldTop) {
                    dispatcher.pendingTouch = 5;
                    e.offsetLocation(0.0F, goldProgressViewHeight);
                    target = 5;
                } else if (!(keyboardY < goldTop) || !(keyboardY > -headerHeight)) {
                    // At or below the keyboard top the grid takes the gesture.
                    if (keyboardY >= 0.0F) {
                        dispatcher.pendingTouch = 1;
                        target = 1;
                    } else if (dispatcher.composingController.isTouchInComposing(2, x, keyboardY)) {
                        dispatcher.pendingTouch = 2;
                        target = 2;
                    } else if (dispatcher.composingController.isTouchInComposing(3, x, keyboardY)) {
                        dispatcher.pendingTouch = 3;
                        target = 3;
                    } else if (dispatcher.composingController.isTouchInComposing(4, x, keyboardY)) {
                        dispatcher.pendingTouch = 4;
                        target = 4;
                    } else {
                        target = 0;
                    }
                } else {
                    // Shift back by the full header, so y = 30 reaches the fight-exp view as 30.
                    target = 6;
                    dispatcher.pendingTouch = 6;
                    e.offsetLocation(0.0F, headerHeight);
                }
            }
            // Target 0 dispatches to no view.
            switch (target) {
                case 1:
                    dispatcher.keyboardView.getGridView().dispatchTouchEvent(e);
                    break;
                case 2:
                case 3:
                case 4:
                    dispatcher.composingController.dispatchTouch(e, target);
                    break;
                case 5:
                    dispatcher.keyboardView.getGoldView().dispatchTouchEvent(e);
                    return;
                case 6:
                    dispatcher.keyboardView.getFightExpView().dispatchTouchEvent(e);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * show is applied as the night-mode flag to the container's view, to the emoticon panel only
     * while its popup is showing, and to the composing controller; it also sets the suggestion
     * popup's content visibility.
     */
    @Override
    public final void setVisible(boolean show) {
        hcrContainer.hcrView.setNightMode(show);
        PopupManager popups = popupManager;
        if (popups.emoticonPopup != null) {
            EmoticonPopupController emoticonPopup = popups.emoticonPopup;
            if (emoticonPopup.popupWindow != null && emoticonPopup.popupWindow.isShowing()) {
                emoticonPopup.emoticonPanel.setNightMode(show);
            }
        }
        if (popups.suggestionPopup != null) {
            SuggestionPopup suggestionPopup = popups.suggestionPopup;
            if (suggestionPopup.popupWindow != null && suggestionPopup.popupWindow.isShowing()
                    && suggestionPopup.contentView != null) {
                suggestionPopup.contentView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
        ComposingController composing = composingController;
        composing.nightMode = show;
        if (composing.composingView != null) {
            // Redraws at once so the new night-mode flag shows.
            composing.composingView.composingView.invalidate();
        }
    }

    /**
     * On a failed gate the failing check's text and the type go to the crash reporter, and nothing
     * is shown.
     */
    @Override
    public final boolean showPopup(int type) {
        MutablePair<Boolean, String> pair = getTextPair();
        if (pair.first) {
            return popupManager.showView(type);
        } else {
            CrashReporter.reportException(new Exception("showPopupWindow show pop exception: " + pair.second + "  type: " + type));
            return false;
        }
    }

    /**
     * Pushes column and row to the layout container's listener layer and to the overlay's current
     * grid; returns true in every case, even with no keyboard view.
     */
    @Override
    public final boolean isInRange(int column, int row) {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            LayoutOverlayContainer layoutContainer = dispatcher.keyboardView.getLayoutContainer();
            if (layoutContainer.listener != null) {
                layoutContainer.listener.setGridValue(column, row);
            }
            KeyboardLayer layer = layoutContainer.overlay.currentGrid;
            if (layer != null) {
                layer.setGridValue(column, row);
            }
        }
        return true;
    }

    /**
     * Same gate as showPopup. A dialog is shown only while the input view has a live window.
     */
    @Override
    public final boolean showDialog(Dialog d, boolean cancelable) {
        MutablePair<Boolean, String> pair = getTextPair();
        if (pair.first) {
            return popupManager.showDialog(d, cancelable);
        } else {
            CrashReporter.reportException(new Exception("showDialog show pop exception: " + pair.second));
            return false;
        }
    }

    /**
     * Forwards the value to popupManager.isFlagSet and ignores its result.
     */
    @Override
    public final void setDialogAlpha(int visible) {
        popupManager.isFlagSet(visible);
    }

    /**
     * The size is stored even without a view, so initInputView can apply the saved values to the
     * view it creates.
     */
    public final void setViewSize(int width, int height) {
        viewState.width = width;
        viewState.height = height;
        if (inputView == null) {
            return;
        }
        inputView.getDisplayContainer().setColors(width, height, false);
    }

    /**
     * counter holds the previous position. Position 1 calls suspendInput and 2 calls onRefresh; 0
     * calls resumeState after 1 or onDisplayChanged after 2. Example: 1 then 0 gives suspendInput,
     * then resumeState. Other values are only stored, and nothing, counter included, changes
     * without an active delegate.
     */
    @Override
    public final void setDialogOffset(int position) {
        HcrContainer container = hcrContainer;
        if (container.activeDelegate != null) {
            // leaving state 1 or 2 and entering a new one are reported separately
            if (position != 0) {
                if (position != 1) {
                    if (position == 2) {
                        container.activeDelegate.onRefresh();
                    }
                } else {
                    container.activeDelegate.suspendInput();
                }
            } else if (container.counter == 1) {
                container.activeDelegate.resumeState();
            } else if (container.counter == 2) {
                container.activeDelegate.onDisplayChanged();
            }
            container.counter = position;
        }
    }

    /**
     * Selection state of the listener layer's primary grid; false when any link in the chain is
     * missing.
     */
    @Override
    public final boolean isDialogLocked() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            LayoutOverlayContainer layoutContainer = dispatcher.keyboardView.getLayoutContainer();
            if (layoutContainer.listener != null) {
                KeyboardLayer layer = layoutContainer.listener;
                if (layer.primaryGrid != null) {
                    return layer.primaryGrid.isSelected();
                }
            }
        }
        return false;
    }

    /**
     * Active state of the same primary grid; false when any link is missing.
     */
    @Override
    public final boolean isDialogShowing() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            LayoutOverlayContainer layoutContainer = dispatcher.keyboardView.getLayoutContainer();
            if (layoutContainer.listener != null) {
                KeyboardLayer layer = layoutContainer.listener;
                if (layer.primaryGrid != null) {
                    return layer.primaryGrid.isActive();
                }
            }
        }
        return false;
    }

    /**
     * A pending count of −1 refuses the repeat; otherwise the handler gets mode change 16 with the
     * key code.
     */
    @Override
    public final boolean canRepeat(int keyCode) {
        int count = inputProcessor.getPendingCount();
        if (count == -1) {
            return false;
        }
        inputViewHandler.onInputModeChanged(16, keyCode);
        return true;
    }

    /**
     * The primary grid's state, or −1 when the keyboard view, listener layer or grid is missing.
     */
    @Override
    public final int getDialogState() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            LayoutOverlayContainer layoutContainer = dispatcher.keyboardView.getLayoutContainer();
            if (layoutContainer.listener != null) {
                KeyboardLayer layer = layoutContainer.listener;
                if (layer.primaryGrid != null) {
                    return layer.primaryGrid.getState();
                }
            }
        }
        return -1;
    }

    /**
     * Checks run in order: handler validity, the composing state, then a window token whose binder
     * is alive. The string names the first failing check for crash reports and is empty on
     * success.
     */
    @Override
    public final MutablePair<Boolean, String> getTextPair() {
        if (!inputViewHandler.inputViewValid) {
            return new MutablePair<>(Boolean.FALSE, "isInpuViewValid");
        }
        if (!imeContext.isComposing()) {
            return new MutablePair<>(Boolean.FALSE, "isInputViewShown");
        }
        if (inputView.getWindowToken() != null &&
                inputView.getWindowToken().isBinderAlive()) {
            return new MutablePair<>(Boolean.TRUE, "");
        }
        return new MutablePair<>(Boolean.FALSE, "getWindowToken");
    }

    /**
     * Returns false in every case.
     */
    @Override
    public final boolean isDialogVisible() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null && dispatcher.keyboardView.getLayoutContainer().listener != null) {}
        return false;
    }

    /**
     * Reports the height of inputContainer, or 0 before it is set.
     */
    @Override
    public final int getKeyWidth() {
        return inputContainer == null ? 0 : inputContainer.getHeight();
    }

    /**
     * Height of the gold header view, used in the touch offsets; 0 without a view.
     */
    @Override
    public final int getKeyHeight() {
        return inputView == null ? 0 : inputView.getGoldProgressViewHeight();
    }

    /**
     * Height of the fight-exp header view; 0 without a view.
     */
    @Override
    public final int getKeyGap() {
        return inputView == null ? 0 : inputView.getFightExpViewHeight();
    }

    /**
     * True only on a wide screen, not landscape, with no pending flag, and unless state 4 is 3
     * while state 8 is 0; e.g. states 3 and 0 give false, 3 and 1 give true.
     */
    @Override
    public final boolean isLocked() {
        if (!ScreenUtils.isWideScreen(context.getApplicationContext())) {
            return false;
        }
        if (modeProvider.isLandscape()) {
            return false;
        }
        if (modeProvider.isPendingFlag()) {
            return false;
        }
        int sym = modeProvider.getState(4);
        int hard = modeProvider.getState(8);
        return sym != 3 || hard != 0;
    }

    /**
     * Width of the layout container, or 0 without a view.
     */
    @Override
    public final int getBarHeight() {
        return inputView == null ? 0 : inputView.getLayoutContainer().getWidth();
    }

    /**
     * Height of the layout container, or 0 without a view.
     */
    @Override
    public final int getRowCount() {
        return inputView == null ? 0 : inputView.getLayoutContainer().getHeight();
    }

    /**
     * Restores the display scale from the settings, posts message 2 to the area handler, and
     * hands the current layout mode and bounds to the hcr container.
     */
    @Override
    public final void dismiss() {
        InputViewHandler dispatcher = inputViewHandler;
        if (dispatcher.keyboardView != null) {
            DisplayView keyboardView = dispatcher.keyboardView;
            float scale = dispatcher.imeConnection.getScale();
            // Lays out with a factor of 1.0 and the scale stored on the handler's connection.
            keyboardView.getDisplayContainer().layoutDisplay(1.0F, scale);
            dispatcher.composingController.handler.sendEmptyMessage(2);
            LayoutOverlayContainer layoutContainer = dispatcher.keyboardView.getLayoutContainer();
            dispatcher.hcrContainer.updateInput(dispatcher.inputState, 65535,
                    layoutContainer.areaFlags, layoutContainer.getScaledBounds(), false);
        }
    }

    /**
     * The display container's handOffset, or 0 without a view.
     */
    @Override
    public final int getCandidateHeight() {
        return inputView == null ? 0 : inputView.getDisplayContainer().handOffset;
    }

    /**
     * The view's candidate grid, or null without a view.
     */
    @Override
    public final Grid getTheme() {
        if (inputView == null)
            return null;
        return inputView.getCandidate();
    }

    @Override
    public final int getScreenWidth() {
        return inputView == null ? 0 : inputView.getDisplayContainer().getWidth();
    }

    /**
     * Height of the candidate grid, or 0 when either the view or the grid is missing.
     */
    @Override
    public final int getPaddingTop() {
        if (inputView != null) {
            Grid theme = inputView.getCandidate();
            if (theme != null) {
                return theme.getHeight();
            }
        }
        return 0;
    }

    @Override
    public final int getScreenHeight() {
        return inputView == null ? 0 : inputView.getDisplayContainer().getHeight();
    }

    /**
     * The display container's scale, or 1.0 without a view.
     */
    @Override
    public final float getDensity() {
        return inputView == null ? 1.0f : inputView.getDisplayContainer().scale;
    }

    @Override
    public final void clearComposing() {
        engine.reset();
    }

    /**
     * Sends the editor the IME_ACTION_SEND action and returns performEditorAction's result; false
     * with no input connection.
     */
    @Override
    public final boolean isComposing() {
        InputConnection ic = imeContext.getInputConnection();
        if (ic != null) {
            return ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
        }
        return false;
    }

    @Override
    public final EditorInfo getEditorInfo() {
        return imeContext.getEditorInfo();
    }

    @Override
    public final void dismissDialog() {
        popupManager.dismissAll();
    }

    /**
     * Called from initInputView before every rebuild; the balloon manager may not be assigned yet,
     * hence the check.
     */
    public final void resetState() {
        inputViewHandler.reset();
        BalloonManager balloonManager = candidateController;
        if (balloonManager != null) {
            balloonManager.target = null;
        }
    }

    /**
     * Last privacy dialog created; reset() checks it to skip a second one while it is showing.
     */
    Dialog privacyDialog;
    /**
     * reset() builds the privacy dialog; agreeing and dismissing both post a PrivacyHolder on the
     * default EventBus, so subscribers learn of either outcome. It is shown through showDialog and
     * so passes the same gate; if the gate fails, the dialog is kept here but not shown.
     */
    public Resettable keyboardListener = new Resettable() {
        @Override
        public final void reset() {
            DebugLog.debug(LOG_TAG, "privacyDialogShow start");
            // do not show the privacy dialog twice
            if (privacyDialog != null && privacyDialog.isShowing()) {
                DebugLog.debug(LOG_TAG, "privacyDialogShow 重复了");
                return;
            }
            privacyDialog = PrivacyDialogManager.getInstance().createDialog(
                    context,
                    new PrivacyListener() {
                        @Override
                        public final void onAgree() {
                            de.greenrobot.event.EventBus.getDefault().post(new PrivacyHolder());
                        }

                        @Override
                        public final void onDismiss() {
                            de.greenrobot.event.EventBus.getDefault().post(new PrivacyHolder());
                        }
                    });
            if (privacyDialog != null) {
                showDialog(privacyDialog, true);
            }
        }
    };

    /**
     * All other fields are public and assigned from outside; initInputView dereferences several of
     * them, so they must be set first.
     */
    public InputViewController(InputMethodService value) {
        super();
        context = value;
    }

    /**
     * Null when the popup manager has no emoticon popup controller.
     */
    @Override
    public final EmoticonPanel getEmoticonPanel() {
        EmoticonPopupController emoticonPopup = popupManager.emoticonPopup;
        return emoticonPopup == null ? null : emoticonPopup.emoticonPanel;
    }
}
