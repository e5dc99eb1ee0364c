/*
 * Lets the user drag the top edge of a content area to a new height, which is stored as an integer
 * ratio in the keyboard settings; the landscape value is used when state.isVisible() is true. bind
 * must run before show, and show builds a new PopupWindow through createPopup and passes it to the
 * popup host. onTouch resizes the content during a drag and, on release, turns the height into a
 * ratio for applyHeight. onDismiss drops the inflated views so the next show inflates them again.
 */
package com.valsaro.inputmethod.input.view.display.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.PopupWindowFix;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputx.R;

import java.lang.reflect.Method;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

public final class HeightAdjustPopup implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {
    private Drawable arrowDrawable;
    /**
     * Content height at ratio 0. Heights follow (1 + ratio × 3 / 100) × baseHeight, so each ratio
     * step is 3% of it.
     */
    private int baseHeight;
    private FeatureHost config;
    /**
     * Stays at the gesture-start height during a drag; it is refreshed from the laid-out content
     * on ACTION_UP and then set by applyHeight.
     */
    private int currentHeight;
    private boolean dragging;
    private int dragStartHeight;
    private ImageView adjustImage;
    private ImageView lineImage;
    private RelativeLayout contentLayout;
    private Button completeButton;
    private Button recoveryButton;
    private Context context;
    private ScreenInfo hostLayout;
    /**
     * Y of the down event or of the last move that passed the 3 px filter, so small steps add up.
     */
    private int lastY;
    private UserSettings settings;
    private PanelHost host;
    private PopupWindow popup;
    private PopupHost popupHost;
    private View root;
    private int touchSlop;
    private int maxHeight;
    private int minHeight;
    private int statusBarHeight;
    private int popupHeight;
    private StateQuery state;

    public HeightAdjustPopup(Context context, PopupHost window_container) {
        this.context = context;
        this.popupHost = window_container;
    }

    /**
     * Full display height, starting from DisplayMetrics.heightPixels. Reflection replaces it with
     * getRawHeight on API 14–16 or getRealSize on API 17+; on any exception the metrics value
     * stays.
     */
    private static int getRealHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int height = dm.heightPixels;
        int apiLevel = Build.VERSION.SDK_INT;
        try {
            if (apiLevel >= 14 && apiLevel < 17) {
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                height = (Integer) mGetRawHeight.invoke(display);
            } else if (apiLevel >= 17) {
                Point point = new Point();
                Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
                mGetRealSize.invoke(display, point);
                height = point.y;
            }
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * The ratio for the chosen orientation is written, and the host dismissed and config released,
     * only when it differs from the stored value. Resizing always happens: with baseHeight 600,
     * ratio 5 gives 1.15 × 600 = 690 and ratio −2 gives 564.
     */
    private void applyHeight(int keyboardHeightRatio, boolean isLand) {
        if (isLand) {
            if (this.settings.landKeyboardHeightRatio != keyboardHeightRatio) {
                this.settings.setLandKeyboardHeightRatio(keyboardHeightRatio);
                this.host.dismiss();
                config.release();
            }
        } else if (this.settings.keyboardHeightRatio != keyboardHeightRatio) {
            this.settings.setKeyboardHeightRatio(keyboardHeightRatio);
            this.host.dismiss();
            this.config.release();
        }
        float v = baseHeight;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = (int) ((keyboardHeightRatio * 3 / 100.0f + 1.0f) * v);
        contentLayout.setLayoutParams(layoutParams);
        currentHeight = layoutParams.height;
    }

    private PopupWindow createPopup() {
        // Inflated only while root is null, which holds on first use and after each onDismiss.
        if (root == null) {
            root = LayoutInflater.from(context).inflate(R.layout.setting_height_adjust_layout, null);
            contentLayout = (RelativeLayout) root.findViewById(R.id.height_adjust_content_re);
            lineImage = (ImageView) root.findViewById(R.id.height_adjust_line);
            adjustImage = (ImageView) root.findViewById(R.id.height_adjust_image_adjust);
            completeButton = (Button) root.findViewById(R.id.height_adjust_complete_bn);
            recoveryButton = (Button) root.findViewById(R.id.height_adjust_recovery_bn);
            arrowDrawable = context.getResources().getDrawable(R.drawable.height_adjust_arrow_bn);
            root.setOnTouchListener(this);
            completeButton.setOnClickListener(this);
            recoveryButton.setOnClickListener(this);
        }
        View contentView = root;
        int screenHeight = hostLayout.getScreenHeight();
        int keyboardHeight = hostLayout.getKeyHeight();
        currentHeight = screenHeight + keyboardHeight;
        boolean isLand = state.isVisible();
        int keyboardHeightRatio = isLand ? settings.landKeyboardHeightRatio : settings.keyboardHeightRatio;
        float ratio = keyboardHeightRatio * 3 / 100.0f;
        // Inverts the applyHeight formula: a total of 690 at stored ratio 5 gives 690 / 1.15 =
        // 600.
        baseHeight = (int) (currentHeight / (ratio + 1.0f));
        float totalHeight = baseHeight;
        // 1.21 and 0.76 equal 1 + 7 × 3/100 and 1 − 8 × 3/100, so the drag range covers ratios −8
        // to 7, the values onTouch snaps to at the ends. With base 600 this gives max 726, min
        // 456, slop 90 and popupHeight 816.
        maxHeight = (int) (1.21f * totalHeight);
        minHeight = (int) (0.76f * totalHeight);
        touchSlop = (int) (0.15f * totalHeight);
        popupHeight = maxHeight + touchSlop;
        int[] aI = new int[2];
        DisplayUtils.getScreenSize(context, aI);
        boolean isAboveKitKat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
        boolean isHuawei = DisplayUtils.isHuawei();
        if (isAboveKitKat && !isHuawei) {
            statusBarHeight = getRealHeight(context) - aI[1];
        }
        int arrowHeight = arrowDrawable.getIntrinsicHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = currentHeight;
        layoutParams.topMargin = arrowHeight / 2;
        contentLayout.setLayoutParams(layoutParams);
        // Rebuilt on every call. Width -1 is MATCH_PARENT and input method mode 2 is
        // INPUT_METHOD_NOT_NEEDED; clipping is off so the window may extend past the screen.
        PopupWindow popupWindow = new PopupWindow(context);
        PopupWindowFix.fixPopupScrollListener(popupWindow);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(popupHeight);
        popupWindow.setInputMethodMode(2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(contentView);
        popup = popupWindow;
        return popupWindow;
    }

    /**
     * Moves a showing popup to y = top + currentHeight − popupHeight, which puts its bottom
     * currentHeight below the input view's top. Skipped if the popup or input view is missing or
     * hidden.
     */
    private void updateAnchor() {
        View view = host.getInputView();
        if (popup != null && popup.isShowing() && view != null && view.isShown()) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int top = location[1];
            int height = popup.getHeight();
            int offset = (height - currentHeight) - top;
            popup.update(0, -offset, popup.getWidth(), popup.getHeight());
        }
    }

    /**
     * Must follow bind(), and host.getInputView() must be non-null. The offset is popupHeight −
     * screenHeight − keyHeight − the host view's top.
     */
    public final void show() {
        PopupWindow newPopup = createPopup();
        int[] location = new int[2];
        host.getInputView().getLocationInWindow(location);
        int top = location[1];
        int bottom = hostLayout.getScreenHeight();
        int keyHeight = hostLayout.getKeyHeight();
        int popupHeight = newPopup.getHeight();
        // Example: popupHeight 816, screen plus key height 690 and top 300 give offset −174, so
        // 174 is passed on. This is the same y that updateAnchor computes as top + currentHeight −
        // popupHeight.
        int offset = (popupHeight - bottom) - keyHeight - top;
        popupHost.show(newPopup, -offset, this);
    }

    /**
     * createPopup reads settings, hostLayout and state; the touch and click paths use host and
     * config.
     */
    public final void bind(PanelHost host, ScreenInfo layoutContainer, FeatureHost config, StateQuery stateChecker) {
        this.config = config;
        this.settings = this.config.getKeyboard();
        this.hostLayout = layoutContainer;
        this.host = host;
        this.state = stateChecker;
    }

    public final void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public final void onClick(View view) {
        // Complete keeps the ratio stored by the last release; recovery first applies ratio −2
        // (0.94 × baseHeight) for the current orientation.
        int id = view.getId();
        if (id == R.id.height_adjust_complete_bn) {
            this.popup.dismiss();
        } else if (id == R.id.height_adjust_recovery_bn) {
            applyHeight(-2, state.isVisible());
            this.popup.dismiss();
        }
    }

    /**
     * Nulling the views makes the next createPopup inflate again and turns hide and updateAnchor
     * into no-ops.
     */
    @Override
    public final void onDismiss() {
        root = null;
        lineImage = null;
        adjustImage = null;
        completeButton = null;
        recoveryButton = null;
        contentLayout = null;
        arrowDrawable = null;
        popup = null;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Raw codes: 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE. Any other action is
        // consumed unchanged, and every path returns true.
        int action = event.getAction();
        float y;
        if (action != 0) {
            if (action == 1) {
                lineImage.setImageResource(R.drawable.height_adjust_line_normal);
                // The laid-out height is truncated to a ratio: 650 with base 600 gives 50 × 100 /
                // 1800 ≈ 2.78, so 2. Heights within 3 px of minHeight or maxHeight, or beyond
                // them, snap to −8 or 7.
                this.currentHeight = contentLayout.getHeight();
                int newHeight = currentHeight;
                float ratio = (newHeight - baseHeight) * 100 / (3.0f * baseHeight);
                int keyboardHeightRatio = (int) ratio;
                if (newHeight - minHeight < 3) {
                    keyboardHeightRatio = -8;
                } else if (maxHeight - newHeight < 3) {
                    keyboardHeightRatio = 7;
                }
                applyHeight(keyboardHeightRatio, state.isVisible());
                // Posted to the input view so the anchor update runs after this event rather than
                // inside it.
                if (!this.state.isShowing()) {
                    this.host.getInputView().post(() -> updateAnchor());
                }
                return true;
            }
            if (action != 2) {
                return true;
            }
            y = event.getY();
            float offset;
            if (this.dragging) {
                offset = (this.popupHeight - y) - this.dragStartHeight;
            } else {
                offset = (this.popupHeight - y) - this.currentHeight;
            }
            // the drag only starts when the touch begins near the current top edge
            if (!this.dragging && Math.abs(offset) < this.touchSlop) {
                this.dragging = true;
                // dragStartHeight becomes popupHeight − y, so the first dragging move has offset 0
                // and the content does not jump.
                this.dragStartHeight = (int) (this.currentHeight + offset);
                offset = (this.popupHeight - y) - this.dragStartHeight;
            }
            // Moves of 3 px or less from lastY change nothing, not even lastY.
            if (!this.dragging || !(Math.abs(y - this.lastY) > 3.0f)) {
                return true;
            }
            // currentHeight is fixed during the drag, so newHeight is the start height plus finger
            // travel. With base 600, currentHeight 690, popupHeight 816 and a down at y 130, a
            // move to y 126 starts the drag and y 96 gives 720. A move to y 76 gives 740, clamped
            // to 726, which ACTION_UP snaps to ratio 7.
            int newHeight = (int) (this.currentHeight + offset);
            if (newHeight >= this.minHeight && newHeight <= this.maxHeight) {
                this.lineImage.setImageResource(R.drawable.height_adjust_line_normal);
                this.adjustImage.setImageDrawable(this.arrowDrawable);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentLayout.getLayoutParams();
                layoutParams.height = newHeight;
                this.contentLayout.setLayoutParams(layoutParams);
            } else {
                int clamped = this.minHeight;
                if (newHeight >= clamped) {
                    clamped = this.maxHeight;
                    if (newHeight <= clamped) {
                        clamped = 0;
                    }
                }
                this.lineImage.setImageResource(R.drawable.height_adjust_line_light);
                this.adjustImage.setImageDrawable(this.arrowDrawable);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.contentLayout.getLayoutParams();
                layoutParams.height = clamped;
                this.contentLayout.setLayoutParams(layoutParams);
            }
        } else {
            this.dragging = false;
            y = event.getY();
        }
        this.lastY = (int) y;
        return true;
    }
}
