/*
 * Hosts the keyboard surface as one PopupPanel child whose content grid is a HandSwitchDisplay,
 * both made in the constructor. The accessors reach through that display's pageContainer to the
 * layout container, its listener layer and the overlay's current grid, so callers go through this
 * view instead of holding those objects. bind wires the panel to its popup, selection, key and
 * screen collaborators and stores the selection listener that sees every touch first. Attach,
 * detach, visibility and layout events are reported to an optional ChildManager.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.balloon.PopupManager;
import com.valsaro.inputmethod.input.view.controller.KeyGuard;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.SelectionListener;
import com.valsaro.inputmethod.input.view.display.listener.ChildManager;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;

public class DisplayView extends FrameLayout {

    private static final String TAG = "i";

    private PopupPanel grid;

    private DialogHost imeShowService;

    private SelectionListener touchHandler;

    private ChildManager stateListener;

    private FeatureHost imeService;

    public HandSwitchDisplay displayContainer;

    private final ImeContext inputConfig;

    /**
     * Both this view and the panel wrap their content, and the panel gets multi-touch and its
     * HandSwitchDisplay content before being added, so the accessors below work right after
     * construction.
     */
    public DisplayView(Context context, FeatureHost inputService, ImeContext inputConfig) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.inputConfig = inputConfig;
        this.imeService = inputService;
        grid = new PopupPanel(context);
        grid.setSupportMultiTouch(true);
        grid.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        displayContainer = new HandSwitchDisplay(context);
        grid.setContentGrid(displayContainer);
        addView(grid);
    }

    public final void setLayoutItem(int i, InputModeState state) {
        getLayoutContainer().dispatchEvent(i, state);
    }

    public final void setLayoutValue(int code, Object value) {
        LayoutOverlayContainer container = getLayoutContainer();
        if (container == null) {
            return;
        }
        container.setExtra(code, value);

    }

    /**
     * Until this runs touchHandler is null and dispatchTouchEvent skips it; the FeatureHost handed
     * to the panel is the one given to the constructor.
     */
    public final void bind(PopupManager popupManager, SelectionListener selectionListener, KeyActionSink handler, KeyGuard keyGuard, ScreenInfo screenInfo, DialogHost showService) {
        this.imeShowService = showService;
        this.touchHandler = selectionListener;
        grid.setPopupManager(popupManager);
        grid.bind(selectionListener, handler, keyGuard, imeService, screenInfo);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchHandler != null) {
            this.touchHandler.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public KeyboardLayer getCandidate() {
        return displayContainer.pageContainer.listener;
    }

    public HandSwitchDisplay getDisplayContainer() {
        return this.displayContainer;
    }

    /**
     * These five accessors return null or 0, and because both height helpers are 0, onMeasure and
     * onLayout reserve no space above the panel.
     */
    public View getFightExpView() {
        return null;
    }

    public int getFightExpViewHeight() {
        return 0;
    }

    public int getGoldProgress() {
        return 0;
    }

    public int getGoldProgressViewHeight() {
        return 0;
    }

    public View getGoldView() {
        return null;
    }

    public BalloonContentView getGridView() {
        return grid;
    }

    public KeyboardLayer getKeyboard() {
        return displayContainer.pageContainer.overlay.currentGrid;
    }

    public LayoutOverlayContainer getLayoutContainer() {
        return displayContainer.pageContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.stateListener != null) {
            this.stateListener.onChildAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.stateListener != null) {
            this.stateListener.onChildDetached(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The panel spans the full width at its own measured height, below the two header heights;
        // e.g. right-left 720 and measured height 400 give bounds (0, 0, 720, 400).
        grid.layout(0, getGoldProgressViewHeight() + getFightExpViewHeight(), right - left, getGoldProgressViewHeight() + getFightExpViewHeight() + grid.getMeasuredHeight());
        if (this.stateListener != null) {
            ChildManager childManager = this.stateListener;
            // Reports this view's own top and bottom, not the panel's, after every layout pass.
            childManager.setSize(top, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The panel's measured size plus padding is resolved against each spec by measureSize, and
        // the header heights are added after that resolution.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(BalloonContentView.measureSize(this.grid.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), BalloonContentView.measureSize(this.grid.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec) + getGoldProgressViewHeight() + getFightExpViewHeight());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (this.stateListener != null) {
            // Any visibility change of this view or an ancestor registers it via addChild,
            // whatever the new visibility value is.
            this.stateListener.addChild(this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.stateListener != null) {
            // A window visibility change removes this view via removeChild, again without checking
            // the value.
            this.stateListener.removeChild(this);
        }
    }

    public void setImeShowService(DialogHost service) {
    }

    /**
     * While this is null, lifecycle and layout callbacks go unreported.
     */
    public void setOnViewStateChangeListener(ChildManager childManager) {
        this.stateListener = childManager;
    }
}
