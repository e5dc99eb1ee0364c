/*
 * Manages the popup that shows the composing text above the candidate area, forwarding touches to
 * it and hiding or resetting it. show creates the popup lazily and attaches it to the container
 * given by setParentView, and works whichever of the two is called first. isTouchInComposing and
 * dispatchTouch use host coordinates in which the composing area lies at negative y above the
 * host, and dispatchTouch converts them into popup coordinates. Reset requests go through
 * ControllerHandler, whose messages run on the thread that built the controller.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.Tag;
import com.valsaro.inputmethod.input.view.controller.Updatable;
import com.valsaro.inputmethod.input.view.display.composing.drawable.ComposingDrawable;
import com.valsaro.inputmethod.input.view.display.composing.panel.ComposingContent;
import com.valsaro.inputmethod.input.view.display.composing.panel.ComposingTextView;
import com.valsaro.inputmethod.input.view.display.composing.panel.ComposingTouchHandler;
import com.valsaro.inputmethod.input.view.display.popup.ComposingPopup;

import java.lang.ref.WeakReference;

/**
 * 在候选区顶部展开上屏码区域的控制器
 * 
 * 
 */
public final class ComposingController implements Updatable,Tag{

    /** 上下文 */
    private Context context;

    /** 输入控制器 */
    private KeyActionSink inputState;

    /** 设置信息 */
    private FeatureHost inputSettings;
    /** 主线程监听器 */
    ControllerHandler handler;
    /** 事件回调 */
    private final ImeContext eventHandler;
    /** 上屏码提示气球窗口 */
    ComposingPopup composingView;
    /** 容器窗口 */
    private ViewGroup parentView;
    /** 模式监听器 */
    private InputModeController inputMonitor;
    /** 上屏码气球区域是否可用,true可用 */
    boolean enabled ;
    /** 键盘视图提供者 */
    private ScreenInfo viewProvider;
    /** 夜间模式，由InputViewController.setVisible记录 */
    boolean nightMode;

    /**
     * 构造
     * 
     * @param context
     * @param eventHandler  Presentation控制逻辑的上下文
     * @param inputSettings IME设置
     * @param viewProvider 键盘视图提供者
     * @param inputState 输入状态管理器
     * @param inputMonitor 输入法模式监听器
     */
    public ComposingController(final Context context,  final ImeContext eventHandler,
            final FeatureHost inputSettings,
            final ScreenInfo viewProvider ,
            final KeyActionSink inputState,final InputModeController inputMonitor) {
        this.context = context;
        this.inputSettings = inputSettings;
        this.viewProvider = viewProvider;
        this.eventHandler = eventHandler;
        this.inputState = inputState;
        // The handler takes the constructing thread's looper, so this constructor must run on a
        // thread with one.
        handler = new ControllerHandler(this);
        this.inputMonitor = inputMonitor;
    }
    /**
     * 发送消息重置上屏码气球
     */
    public final void postReset() {
        // Goes through the handler, so hiding and reapplying flag 2 happen after the current
        // message rather than immediately.
        handler.sendEmptyMessage(ControllerHandler.MSG_RESPONSE);
    }

    /**
     * 展开上屏码提示气球窗口
     * 
     * @param flags
     */
    public final void show(int flags) {
        // The popup is created only when bit value 2 is set; once it exists, every flags value is
        // forwarded to it.
        if (composingView == null && (flags & 2) != 0) {
            composingView =
                    new ComposingPopup(context, viewProvider, inputSettings, this);
            composingView.composingView.setPinyinCloudCommunicateBridge(this);
            // With no container yet, setParentView attaches the popup later.
            if (parentView != null) {
                composingView.attachToParent(parentView);
            }
            composingView.checkShowing();
        }
        if (composingView != null) {
            composingView.handleFlags(flags);
        }
    }

    /**
     * 转发触屏事件
     * 
     * @param e
     * @param mode
     */
    public final void dispatchTouch(MotionEvent e , int mode) {
        // Only mode 2 is handled; touches in other modes are ignored.
        switch (mode) {
            case 2 :
                if (composingView != null) {
                    // The event is moved in place into popup coordinates. For example, a touch at
                    // (50, −20) with configured width 40 and composing height 60 becomes (10, 40).
                    // The caller's event keeps these new coordinates.
                    e.setLocation(e.getX() - composingView.controller.getConfigWidth(),
                            composingView.lastComposingHeight + e.getY());
                    ComposingContent content = composingView.composingView.content;
                    // Routing is decided on ACTION_DOWN only; the move and up events of the same
                    // gesture follow that choice through visibleForCloud.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        content.visibleForCloud = content.textView.getBounds(content.composingRect)
                                .contains((int)e.getX(), (int)e.getY());
                    }
                    if (content.visibleForCloud) {
                        ComposingTextView view = content.textView;
                        // The text drawable is created on the first touch routed to it.
                        if (view.drawable == null) {
                            view.drawable = new ComposingDrawable(view.callbackHost, view, view,
                                    view.displayPair, view.context, "ComposingTextDrawable");
                        }
                        view.drawable.handleTouch(e);
                    } else {
                        ComposingTouchHandler touchHandler = content.touchHandler;
                        touchHandler.onTouch(touchHandler, e);
                    }
                }
                break;
        }
    }

    /**
     * 设置容器窗口
     * 
     * @param container
     */
    public final void setParentView(ViewGroup container) {
        parentView = container;
        if (composingView != null) {
            composingView.attachToParent(parentView);
        }
    }

    /**
     * 判断坐标是否位于上屏码区域
     * 
     * @param mode 当前模式
     * @param x 坐标
     * @param y 坐标
     * 
     * @return 判定是否位于上屏码区域
     */
    public final boolean isTouchInComposing(int mode, float x, float y) {
        // The hit area runs in x from the configured width to that plus the composing view width,
        // and in y from −lastComposingHeight up to 0, edges included. For example, width 40, view
        // width 200 and height 60 accept x 40..240 and y −60..0.
        if (mode != 2) {
            return false;
        } else if (composingView != null) {
            boolean isShowing;
            if (composingView.isShowing()) {
                int left = composingView.controller.getConfigWidth();
                int[] size = composingView.composingView.getComposingViewSize();
                int right = left + size[0];
                int bottomBound = 0;
                int topBound = bottomBound - composingView.lastComposingHeight;
                isShowing = x >= left && x <= right && y <= bottomBound && y >= topBound;
            } else {
                isShowing = false;
            }
            if (isShowing) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 重置控制器
     */
    public final void reset() {
        // Hides immediately, unlike postReset, which also reapplies flag 2.
        if (composingView != null && composingView.isShowing()) {
            composingView.hidePopup();
        }
    }

    /*
     * inner class ------------------------------------------------------------
     */
    /**
     * 上屏码气球控制器主线程监听器
     * 
     * 
     */
    static final class ControllerHandler extends Handler {

        /** 消息类型:显示模式变化时刷新气球 */
        public static final int MSG_SHOW = 1;
        /** 消息类型:隐藏气球 */
        public static final int MSG_HIDE = 2;
        /** 消息类型:隐藏并重置气球 */
        public static final int MSG_RESPONSE = 3;
        /** 控制器弱引用 */
        private WeakReference<ComposingController> controllerRef;

        /**
         * 构造
         * 
         * @param controller
         */
        public ControllerHandler(ComposingController controller) {
            super();
            // Queued messages hold only a weak reference, so they do not keep the controller
            // alive; if it has been collected, they are ignored.
            controllerRef = new WeakReference<ComposingController>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            ComposingController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case MSG_RESPONSE :
                    if (controller.composingView != null) {
                        controller.composingView.hidePopup();
                        controller.composingView.handleFlags(2);
                    }
                    break;
                case MSG_SHOW :
                    if (controller.composingView != null) {
                        ComposingPopup popup = controller.composingView;
                        // Only a showing popup whose configured height differs from
                        // horizontalOffset is touched: it is moved while the anchor is attached
                        // and hidden otherwise.
                        if (popup.isShowing() && popup.controller.getConfigHeight() != popup.horizontalOffset) {
                            if (popup.isAnchorAttached()) {
                                popup.updatePosition();
                            } else {
                                popup.hidePopup();
                            }
                        }
                    }
                    break;
                case MSG_HIDE :
                    if (controller.composingView != null) {
                        ComposingPopup popup = controller.composingView;
                        // Layout is requested in both cases, but onComposingHide is called only
                        // when the popup was actually showing.
                        if (popup.isShowing()) {
                            popup.hidePopup();
                            popup.composingView.requestLayout();
                            popup.controller.onComposingHide();
                        } else {
                            popup.composingView.requestLayout();
                        }
                    }
                    break;
                default :
                    break;
            }
        }
    }
    @Override
    public final void refresh() {
        // The mode state is popped only when getState(8) returns 8 or 1; any other state is left
        // alone.
        int state = inputMonitor.getState(8);
        if (state == 8 || state == 1) {
            inputMonitor.popState();
        }
    }
}
