/*
 * Drives handwriting and gesture input either inside the container's view or in a popup of its
 * own, depending on the keyboard type passed to updateInputArea. In handwriting mode (type 3, or
 * type 1 or 4 with handwriteKeyMapToInt 3), a Handler message runs showHcrWindow. That method
 * sizes and places a PopupWindow whose DisplayView forwards drawing to the HcrDrawing renderer and
 * touches to handleTouch. Otherwise the container's view calls draw and onTouchEvent directly.
 * Touches go to a cached GestureListener chosen through setState, or, while interception is on,
 * straight to the InputHost. dismiss restores the idle state and the container's view.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.PopupWindowFix;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.PointerInputSink;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.hcr.DisplayView;
import com.valsaro.inputmethod.input.view.display.hcr.HcrDrawing;
import com.valsaro.inputmethod.input.view.display.hcr.HcrState;
import com.valsaro.inputmethod.input.view.display.hcr.PinyinState;
import com.valsaro.inputmethod.input.view.display.hcr.PrePinyinState;
import com.valsaro.inputmethod.input.view.display.hcr.StateSwitcher;
import com.valsaro.inputmethod.input.view.display.impl.ViewInvalidator;
import com.valsaro.inputmethod.input.view.display.listener.BoundsListener;
import com.valsaro.inputmethod.input.view.display.listener.ComplexView;
import com.valsaro.inputmethod.input.view.display.listener.GestureListener;
import com.valsaro.inputmethod.input.view.display.listener.HitArea;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.listener.Renderable;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.ipc.UserSettings;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Default HCR manager
 *
 */

public final class HcrManager implements ComplexView, DisplayHost {
    /**
     * Runs showHcrWindow from queued messages; the manager is held weakly so a pending message
     * does not keep it alive, and a collected manager makes the message a no-op.
     */
    static final class HcrHandler extends Handler {
        /**
         * 重新显示窗口最大重试次数
         */
        private static final int MAX_RESHOW_COUNT = 5;

        // 用于更新HCR显示窗口
        private static final int MSG_HCR_SHOW = 0;

        private WeakReference<HcrManager> managerRef;

        public HcrHandler(HcrManager manager) {
            managerRef = new WeakReference(manager);
        }

        /**
         * A failed show increments retryCount and reschedules itself after 200 ms; the fifth
         * consecutive failure resets the count and stops. Starting from zero this allows five
         * attempts, the last about 800 ms after the first. A success resets the count.
         */
        @Override
        public final void handleMessage(Message msg) {
            HcrManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_HCR_SHOW:
                    if (!manager.showHcrWindow()) {
                        manager.retryCount++;
                        if (manager.retryCount >= MAX_RESHOW_COUNT) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.error(TAG, "reShow time out not repeat");
                            }
                            manager.retryCount = 0;
                            return;
                        }
                        manager.handler.sendEmptyMessageDelayed(MSG_HCR_SHOW, 200L);
                        return;
                    }
                    manager.retryCount = 0;
                    break;
            }
        }
    }

    private static final String TAG = "HcrManager";

    int retryCount;

    /**
     * Set by suspendInput, cleared by resumeState and dismiss.
     */
    private boolean isTouchDown;
    /**
     * While true, handleTouch sends events straight to dispatchTouchDown instead of the current
     * state; dismiss sets it and the next action 0 clears it.
     */
    private boolean isTouchIntercepted;

    /**
     * 手写模式展开时的控件顶部距离
     */
    private int offsetY;

    /**
     * True only for keyboard type 4; reported by isOpen.
     */
    private boolean isFullscreen;

    /**
     * 当前键盘类型
     */
    private int keyboardType;

    /**
     * 是否为手写模式
     */
    private boolean isHcrMode;

    /**
     * 是否显示遮罩模式
     */
    private boolean isMaskMode;

    /**
     * 显示的上下文
     */
    private Context context;

    /**
     * 触摸点接收器
     */
    private PointerInputSink touchHandler;

    /**
     * 获取输入法配置信息
     */
    private UserSettings inputConfig;

    /**
     * 输入法状态查询接口
     */
    private StateQuery keyboardConfig;

    /**
     * 键盘布局信息
     */
    private ScreenInfo keyboardLayout;

    /**
     * 输入事件处理器
     */
    private InputHost eventHandler;

    /**
     * 可视区域调整接口
     */
    private BoundsListener viewport;

    /**
     * HCR 界面
     */
    private DisplayView hcrView;

    /**
     * 手写弹出窗口
     */
    private PopupWindow hcrPopup;

    /**
     * 绘图代理
     */
    HcrDrawing renderer;

    /**
     * 用于异步更新HCR界面
     */
    Handler handler;

    /**
     * 父视图(键盘视图)
     */
    private ViewGroup parentView;

    /**
     * 弹出窗口高度
     */
    private int popupHeight;

    /**
     * 输入法的可视区域
     */
    private Rect inputRect;

    /**
     * 窗口坐标
     */
    private int[] windowLocation;

    /**
     * 显示/隐藏遮罩区域
     */
    private Rect maskRect;

    /**
     * 手写区域
     */
    private Rect fullRect;

    /**
     * 当前模式
     */
    private DisplayState currentMode;

    /**
     * 当前状态
     */
    private GestureListener currentState;

    /**
     * 待释放状态
     */
    private GestureListener pendingState;

    /**
     * 手写状态
     */
    private GestureListener hcrState;

    /**
     * 待机状态
     */
    private GestureListener idleState;

    /**
     * 预拼音状态
     */
    private GestureListener prePinyinState;

    /**
     * 拼音状态
     */
    private GestureListener pinyinState;

    /**
     * 包装手写界面的绘制目标
     */
    private ViewInvalidator complexViewWrapper;

    /**
     * Starts in the idle state, created here so currentState and idleState exist before any touch
     * or dismiss uses them. keyboardType 0 means the first updateInputArea with a nonzero type
     * recomputes the mode flags.
     */
    public HcrManager(Context context, PointerInputSink touchSink, ScreenInfo screenInfo, FeatureHost featureHost,
            StateQuery stateQuery, InputHost inputHost, BoundsListener boundsListener) {
        this.context = context;
        this.touchHandler = touchSink;
        this.inputConfig = featureHost.getKeyboard();
        this.keyboardConfig = stateQuery;
        this.keyboardLayout = screenInfo;
        this.eventHandler = inputHost;
        this.viewport = boundsListener;
        this.keyboardType = 0;
        this.isHcrMode = false;
        this.isMaskMode = false;
        this.isTouchIntercepted = false;
        this.isTouchDown = false;
        this.offsetY = 0;
        this.maskRect = new Rect();
        this.fullRect = new Rect();
        this.renderer = new HcrDrawing(this.context, stateQuery, inputConfig, boundsListener);
        this.handler = new HcrHandler(this);
        this.currentMode = DisplayState.Idle;
        this.currentState = createState(currentMode);
    }

    /**
     * 布局hcr的绘制区域和发包区域
     */
    private void layoutHcr(int width, int height) {
        fullRect.set(0, 0, width, 0 + height);
        renderer.resize(width + 0, 0 + height);
        // The touch range spans exactly the width when isVisible is true; otherwise it widens by a
        // sixth of the width on each side, so width 1080 gives -180 to 1260.
        if (keyboardConfig.isVisible()) {
            touchHandler.onPointerMove(0, width, height);
        } else {
            int margin = (width + 0) / 6;
            touchHandler.onPointerMove(0 - margin, width + margin, height);
        }
        // Recomputed here because the offset depends on fullRect's new height.
        updateOffset();
    }

    /**
     * 更新 Mask 区域
     */
    private void updateMaskRect(Rect rect, int height) {
        // Outside handwriting, the mask keeps the rect's sides and bottom and starts keyHeight
        // plus keyGap below its top. In mask mode it is empty. Otherwise it spans from the top to
        // rect.bottom plus the height beyond screenHeight, keyHeight and keyGap. For example,
        // height 1500, screenHeight 800, keyHeight 100, gap 10 and rect.bottom 800 give a bottom
        // of 1390.
        if (!isHcrMode) {
            maskRect.set(rect.left, rect.top + keyboardLayout.getKeyHeight() + keyboardLayout.getKeyGap(), rect.right, rect.bottom);
            return;
        }
        if (isMaskMode) {
            maskRect.set(0, 0, 0, 0);
            return;
        }
        maskRect.set(0, 0, rect.right, (height - keyboardLayout.getScreenHeight() - keyboardLayout.getKeyHeight()) - keyboardLayout.getKeyGap()
                + rect.bottom);
    }

    /**
     * Each state is built on first request and cached, so switching back reuses the same listener
     * object; a value not listed gives null.
     */
    private GestureListener createState(DisplayState displayState) {
        switch (displayState) {
            case Idle:
                if (idleState == null) {
                    idleState = new StateSwitcher(this, keyboardLayout, eventHandler, inputConfig, keyboardConfig);
                }
                return idleState;
            case Hcr:
                if (hcrState == null) {
                    hcrState = new HcrState(this);
                }
                return hcrState;
            case PrePinyin:
                if (prePinyinState == null) {
                    prePinyinState = new PrePinyinState(this);
                }
                return prePinyinState;
            case Pinyin:
                if (pinyinState == null) {
                    pinyinState = new PinyinState(this);
                }
                return pinyinState;
            default:
                return null;
        }
    }

    /**
     * Exceptions from dismissing are swallowed; hcrPopup then keeps its reference, so a later call
     * tries again.
     */
    private void dismissPopup() {
        try {
            if (hcrPopup != null) {
                hcrPopup.dismiss();
                hcrPopup = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * In handwriting mode the offset is how far fullRect's height exceeds screenHeight plus
     * keyHeight, clamped at zero; 1500, 800 and 100 give 600. Otherwise it equals keyHeight.
     */
    private void updateOffset() {
        if (isHcrMode) {
            offsetY = (fullRect.height() - keyboardLayout.getScreenHeight()) - keyboardLayout.getKeyHeight();
            if (offsetY <= 0) {
                offsetY = 0;
                return;
            }
            return;
        }
        offsetY = keyboardLayout.getKeyHeight();
    }

    /**
     * The field is cleared before onReset so that a nested call reaching here from inside onReset
     * finds nothing pending and does not reset the same state twice.
     */
    private void closePendingState() {
        if (pendingState != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "close delay state : " + pendingState.getClass().getSimpleName());
            }
            GestureListener tempState = pendingState;
            pendingState = null;
            tempState.onReset();
        }
    }

    /**
     * Flags are recomputed only when forced or when the type differs from the last one; otherwise
     * only the mask rect is refreshed. Type 3 sets both mask and handwriting mode, and type 2 sets
     * mask mode only.
     */
    @Override
    public final void updateInputArea(int mode, int type, Rect rect, boolean force) {
        inputRect = rect;
        if (force || keyboardType != type) {
            int tempType = inputConfig.handwriteKeyMapToInt;
            keyboardType = type;
            isMaskMode = keyboardType == 2 || keyboardType == 3;
            isFullscreen = keyboardType == 4;
            isHcrMode = keyboardType == 3 || ((keyboardType == 1 || keyboardType == 4) && tempType == 3);
            updateOffset();
            if (isHcrMode) {
                if (hcrView != null) {
                    if (isMaskMode) {
                        hcrView.setMaskMode(true);
                    } else {
                        hcrView.setMaskMode(false);
                    }
                }
                // Removing first collapses repeated requests into one pending show, which
                // HcrHandler runs later.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            } else {
                // Leaving handwriting mode tears down the popup and state, then lays out over
                // screenWidth by screenHeight minus keyHeight, using popupHeight from the last
                // show for the mask.
                dismiss();
                updateMaskRect(rect, popupHeight);
                layoutHcr(keyboardLayout.getScreenWidth(), keyboardLayout.getScreenHeight() - keyboardLayout.getKeyHeight());
            }
            // For mode 40960 the offset is computed again; both paths return without reaching the
            // mask update below.
            if (mode == 40960) {
                updateOffset();
                return;
            }
            return;
        }
        updateMaskRect(rect, popupHeight);
    }

    /**
     * In handwriting mode the popup's own view draws through renderer, so nothing is drawn here.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (!isHcrMode) {
            renderer.draw(canvas);
        }
    }

    @Override
    public final void setParentView(ViewGroup viewGroup) {
        parentView = viewGroup;
    }

    /**
     * The state being left is not reset at once. It becomes pendingState and is reset on the next
     * touch, dismiss or switch. Only a state already pending when this runs is reset here, after
     * the new state is installed.
     */
    @Override
    public final void setState(DisplayState displayState) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, String.format("switchState : %s -> %s", new Object[] { currentMode, displayState }));
        }
        GestureListener temp = pendingState;

        currentMode = displayState;
        pendingState = currentState;
        currentState = createState(displayState);

        if (temp != null) {
            temp.onReset();
        }
    }

    /**
     * Returns false, which makes HcrHandler retry, when getTextPair reports failure or showing
     * throws. The popup, its view and wrapper are built once; each call retargets renderer,
     * recomputes popupHeight and the mask, then shows or updates the window.
     */
    final boolean showHcrWindow() {
        MutablePair<Boolean, String> pair = keyboardLayout.getTextPair();
        if (!pair.first.booleanValue()) {
            CrashReporter.reportException(new Exception("showHcrWindow show pop exception: " + pair.second));
            return false;
        } else {
            if (hcrPopup == null) {
                hcrView = new DisplayView(context);
                hcrView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                hcrView.setComplexViewDelegate(new Renderable() {
                    @Override
                    public final void draw(Canvas canvas) {
                        renderer.draw(canvas);
                    }

                    @Override
                    public final boolean onTouchEvent(MotionEvent motionEvent) {
                        return handleTouch(motionEvent);
                    }
                });
                complexViewWrapper = new ViewInvalidator(hcrView);
                hcrPopup = new PopupWindow(hcrView, -1, -2);
                PopupWindowFix.fixPopupScrollListener(hcrPopup);
                hcrPopup.setBackgroundDrawable(null);
                hcrPopup.setClippingEnabled(false);
            }
            renderer.setTarget(complexViewWrapper);

            boolean isPopupShowing = hcrPopup.isShowing();
            if (windowLocation == null) {
                windowLocation = new int[2];
            }
            parentView.getLocationInWindow(windowLocation);
            int heightPixels = DisplayUtils.getDisplayMetrics(context).heightPixels;
            // The on-screen position overwrites the in-window one in the same array. Its y gives
            // popupHeight: a parent at y 1200 with screenHeight 800 and keyHeight 100 gives 1900.
            parentView.getLocationOnScreen(windowLocation);
            int screenHeight = keyboardLayout.getScreenHeight();
            int popupBottom = windowLocation[1] + screenHeight;
            int widthPixels = DisplayUtils.getDisplayMetrics(context).widthPixels;
            popupHeight = popupBottom - keyboardLayout.getKeyHeight();
            updateMaskRect(inputRect, popupHeight);
            layoutHcr(widthPixels, popupHeight);
            if (!isMaskMode || !isHcrMode) {
                hcrView.setMaskMode(false);
            } else {
                hcrView.setMaskMode(true);
                // maskBottom is 1000 in that example; the view is invalidated only when the bounds
                // actually change and mask mode is on.
                int maskBottom = (popupHeight - keyboardLayout.getScreenHeight()) - keyboardLayout.getKeyHeight();
                Rect maskBounds = hcrView.maskRect;
                // 遮罩区域变化时才重新设置并刷新
                if (maskBounds.left != 0 || maskBounds.top != 0 || maskBounds.right != widthPixels
                        || maskBounds.bottom != maskBottom) {
                    maskBounds.set(0, 0, widthPixels, maskBottom);
                    if (hcrView.maskMode) {
                        hcrView.invalidate();
                    }
                }
            }
            // The same amount, negated, is the vertical offset used when placing the popup
            // relative to parentView.
            WindowUtil.calculateLocation(parentView, windowLocation, 51, 0,
                    -((popupHeight - keyboardLayout.getScreenHeight()) - keyboardLayout.getKeyHeight()));
            try {
                if (!isPopupShowing) {
                    hcrPopup.setWidth(widthPixels);
                    hcrPopup.setHeight(popupHeight);
                    hcrPopup.showAtLocation(parentView, 51, windowLocation[0], windowLocation[1]);
                } else {
                    hcrPopup.update(0, windowLocation[1], widthPixels, popupHeight);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * In handwriting mode the popup receives gestures. The container's view therefore only
     * forwards later events of a gesture while interception is on; action 0 and events without
     * interception return false.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isHcrMode) {
            return handleTouch(motionEvent);
        }
        if (!isTouchIntercepted || motionEvent.getAction() == 0) {
            return false;
        }
        dispatchTouchDown(motionEvent);
        return true;
    }

    /**
     * Pending show messages are dropped before the popup goes, and renderer is retargeted to
     * viewport so later drawing lands in the container's view. Setting isTouchIntercepted sends
     * the rest of an ongoing gesture straight to the InputHost.
     */
    @Override
    public final void dismiss() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "dismiss");
        }
        handler.removeMessages(0);
        dismissPopup();
        renderer.setTarget(viewport);
        renderer.close();
        closePendingState();
        currentState.onStart();
        isTouchIntercepted = true;
        isTouchDown = false;
        pendingState = null;
        currentMode = DisplayState.Idle;
        currentState = idleState;
    }

    /**
     * Reached from onTouchEvent outside handwriting and from the popup view's delegate. Every
     * event first resets a pending state, and action 0 clears interception so a new gesture starts
     * at the current state. Always returns true.
     */
    final boolean handleTouch(MotionEvent event) {
        if (event.getAction() == 0) {
            isTouchIntercepted = false;
        }
        closePendingState();
        if (!isTouchIntercepted) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "touchEvent : action = " + event.getAction() + ", state = " + currentState.getClass().getSimpleName());
            }
            currentState.onTouch(event);
        } else {
            dispatchTouchDown(event);
        }
        return true;
    }

    @Override
    public final void resetState() {
        dismiss();
        renderer.finish();
    }

    /**
     * The event is shifted up by offsetY and then back, so the caller's event keeps its
     * coordinates; offsetY 600 turns y 900 into 300 for the InputHost.
     */
    @Override
    public final void dispatchTouchDown(MotionEvent event) {
        if (isHcrMode) {
            event.offsetLocation(0, -offsetY);
            eventHandler.onTouchEvent(event);
            event.offsetLocation(0, offsetY);
            return;
        }
        eventHandler.onTouchEvent(event);
    }

    /**
     * The popup view loses its delegate so it no longer calls back into this manager.
     */
    @Override
    public final void release() {
        resetState();
        renderer.finish();
        dismissPopup();
        if (hcrView != null) {
            hcrView.setComplexViewDelegate(null);
            hcrView = null;
        }
    }

    /**
     * Coordinates are truncated to int for the touch sink before the renderer receives the same
     * event.
     */
    @Override
    public final void dispatchTouchUp(MotionEvent motionEvent) {
        touchHandler.onTrackAction((int) motionEvent.getX(), (int) motionEvent.getY(), motionEvent.getAction());
        renderer.onTouch(motionEvent);
    }

    @Override
    public final void resumeState() {
        isTouchDown = false;
        currentState.onCancel();
    }

    @Override
    public final void suspendInput() {
        isTouchDown = true;
    }

    @Override
    public final void onRefresh() {
        currentState.onTap();
    }

    @Override
    public final void onDisplayChanged() {
        currentState.onEnd();
    }

    @Override
    public final void invalidate() {
        renderer.clear();
    }

    /**
     * The getters below expose live fields; getPadding and getBounds return the rect objects
     * themselves, which later layout calls update in place.
     */
    @Override
    public final boolean isAnimating() {
        return isHcrMode;
    }

    @Override
    public final Rect getPadding() {
        return maskRect;
    }

    @Override
    public final Rect getBounds() {
        return fullRect;
    }

    @Override
    public final int getHeightValue() {
        return offsetY;
    }

    @Override
    public final boolean isOpen() {
        return isFullscreen;
    }

    @Override
    public final boolean isShowing() {
        return isMaskMode;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final TouchTarget getHitTarget() {
        return eventHandler.getTouchTarget();
    }

    @Override
    public final List<HitArea> getChildren() {
        return eventHandler.getCandidates();
    }
}
