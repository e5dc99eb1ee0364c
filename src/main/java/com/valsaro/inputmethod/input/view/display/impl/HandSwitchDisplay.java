/*
 * Lays out the keyboard page in one of three display modes and, in the two one-handed modes, draws
 * a side strip holding two hand-switch buttons. layoutDisplay, also reached through scaleBounds,
 * reads the mode from the host keyboard settings. It then rescales pageContainer through
 * updateScale, shifts it sideways by handOffset and places the buttons in the gap that remains.
 * initHandViews builds the buttons lazily, the first time a one-handed mode is laid out. setColors
 * stores tint colors at any time and applies them once the buttons exist, and drawBackground fills
 * only the strip by clipping out the page area.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.widget.ImageView;

import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.ColorFillDrawable;
import com.valsaro.inputmethod.input.view.drawable.StateSelectorDrawable;
import com.valsaro.inputmethod.input.view.drawable.ResourceDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.ImageScaler;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputx.R;

/**
 * The implementation of hand-switch strip display for switching hand keys to
 * left or right.
 *
 */
public final class HandSwitchDisplay extends ViewContainer {

    /**
     * Holds the keyboard page; its size and position are what layoutDisplay changes and what the
     * strip geometry is computed from.
     */
    public LayoutOverlayContainer pageContainer;

    /**
     * The four buttons stay null until initHandViews runs; bothHandsView and rightHandView are
     * laid out in mode 1, handKeyView and leftHandView in mode 2.
     */
    private OverlayView leftHandView;

    private OverlayView rightHandView;

    private OverlayView handKeyView;

    private OverlayView bothHandsView;

    /**
     * Vertical factor applied to the page only in the one-handed modes, so there the page is 5%
     * shorter than in mode 0.
     */
    private float verticalScale = 0.95f;

    /**
     * Guards initHandViews so the buttons are built once, and tells setColors whether there is
     * anything to tint yet.
     */
    private boolean initialized;

    /**
     * Horizontal shift of pageContainer from the left edge; reset to 0 in mode 0.
     */
    public int handOffset;

    /**
     * Active mode after normalization to 0, 1 or 2; drawBackground draws only when this is not 0.
     */
    private int mode;

    /**
     * Last requested tints, where white means no color filter; kept even before the buttons exist
     * so initHandViews can apply them.
     */
    private int primaryColor = Color.WHITE, secondaryColor = Color.WHITE;

    /**
     * Average of the two factors last passed to updateScale.
     */
    public float scale;

    /**
     * Horizontal factor from ScreenUtils, applied to the page only in the one-handed modes.
     */
    private float horizontalScale;

    public HandSwitchDisplay(Context context) {
        super(context);
        // The page is the first child; the hand buttons are added later at index 0.
        pageContainer = new LayoutOverlayContainer(context);
        appendChild(pageContainer);
        scale = 1;
        horizontalScale = ScreenUtils.getKeyboardScale(context);
    }

    private void initHandViews() {
        if (initialized) {
            return;
        }
        initialized = true;

        // One background drawable is shared as the primary drawable of all four buttons, so
        // tinting it once in setColors affects every button.
        StateSelectorDrawable switchKey = new StateSelectorDrawable();
        switchKey.addState(DrawableStates.NORMAL,
                new ResourceDrawable(context, R.drawable.display_switch_hand_key_press));

        // Each button gets an icon item whose Rect starts empty and is filled by ImageScaler in
        // layoutDisplay, plus a KeyAction at index 0 with its key code.
        handKeyView = new OverlayView(context);
        handKeyView.addAction(0, new KeyAction(-1308));

        StateSelectorDrawable leftKey = new StateSelectorDrawable();
        leftKey.addState(DrawableStates.PRESSED,
                new ResourceDrawable(context, R.drawable.display_switch_both_hands));
        leftKey.addState(DrawableStates.NORMAL,
                new ResourceDrawable(context, R.drawable.display_switch_both_hands).mutateInPlace());
        handKeyView.setItems(new MutablePair<Rect, TintableDrawable>(new Rect(), leftKey));
        handKeyView.setPrimaryDrawable(switchKey);
        // Inserting at index 0 places each new button before the children added earlier.
        addChildAt(handKeyView, 0);

        leftHandView = new OverlayView(context);
        leftHandView.addAction(0, new KeyAction(-1309));
        leftKey = new StateSelectorDrawable();
        leftKey.addState(DrawableStates.PRESSED,
                new ResourceDrawable(context, R.drawable.display_switch_left_hand));
        leftKey.addState(DrawableStates.NORMAL,
                new ResourceDrawable(context, R.drawable.display_switch_left_hand).mutateInPlace());
        leftHandView.setItems(new MutablePair<Rect, TintableDrawable>(new Rect(), leftKey));
        leftHandView.setPrimaryDrawable(switchKey);
        addChildAt(leftHandView, 0);

        bothHandsView = new OverlayView(context);
        bothHandsView.addAction(0, new KeyAction(-1308));
        leftKey = new StateSelectorDrawable();
        leftKey.addState(DrawableStates.PRESSED,
                new ResourceDrawable(context, R.drawable.display_switch_both_hands));
        leftKey.addState(DrawableStates.NORMAL,
                new ResourceDrawable(context, R.drawable.display_switch_both_hands).mutateInPlace());
        bothHandsView.setItems(new MutablePair<Rect, TintableDrawable>(new Rect(), leftKey));
        bothHandsView.setPrimaryDrawable(switchKey);
        addChildAt(bothHandsView, 0);

        rightHandView = new OverlayView(context);
        rightHandView.addAction(0, new KeyAction(-1309));
        leftKey = new StateSelectorDrawable();
        leftKey.addState(DrawableStates.PRESSED,
                new ResourceDrawable(context, R.drawable.display_switch_right_hand));
        leftKey.addState(DrawableStates.NORMAL,
                new ResourceDrawable(context, R.drawable.display_switch_right_hand).mutateInPlace());
        rightHandView.setItems(new MutablePair<Rect, TintableDrawable>(new Rect(), leftKey));
        rightHandView.setPrimaryDrawable(switchKey);
        addChildAt(rightHandView, 0);

        // This color fill is what drawBackground paints into the strip.
        setDrawable(new ColorFillDrawable(context.getResources().getColor(
                R.color.display_input_bg_color)));

        // force bypasses the equality check, so colors stored before the buttons existed are
        // applied now.
        setColors(primaryColor, secondaryColor, true);
    }

    /**
     * Scales the page, records the mean factor and passes a content scale that includes the skin's
     * own scale when a skin exists; for factors 0.9 and 0.95 with skin scale 2, scale is 0.925 and
     * the content scale is 1.85.
     */
    private void updateScale(float scaleX, float scaleY) {
        pageContainer.scaleBounds(scaleX, scaleY);
        scale = (scaleX + scaleY) / 2;
        KeyboardSkin skin = getLayout().host.getSymbols().getSymbolSource();

        float contentScale = scale * (skin == null ? 1 : skin.scale);
        pageContainer.onScale(contentScale);
    }

    /**
     * Unless force is set, an unchanged pair of colors does nothing.
     */
    public final void setColors(int primaryColor, int secondaryColor, boolean force) {
        if (this.primaryColor == primaryColor
                && this.secondaryColor == secondaryColor && !force) {
            return;
        }
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        // Before initHandViews has run, only the fields are updated.
        if (!initialized) {
            return;
        }

        // For each icon, state drawable 0 takes primaryColor and state drawable 1 takes
        // secondaryColor; white clears the filter instead of tinting.
        StateSelectorDrawable stateDrawable = (StateSelectorDrawable) handKeyView.getFirstItem().second;
        TintableDrawable drawable = stateDrawable.getStateDrawable(0);
        drawable.setColorFilter(primaryColor == Color.WHITE ? null
                : stateDrawable.tint(primaryColor));
        drawable = stateDrawable.getStateDrawable(1);
        drawable.setColorFilter(secondaryColor == Color.WHITE ? null
                : stateDrawable.tint(secondaryColor));

        stateDrawable = (StateSelectorDrawable) rightHandView.getFirstItem().second;
        drawable = stateDrawable.getStateDrawable(0);
        drawable.setColorFilter(primaryColor == Color.WHITE ? null
                : stateDrawable.tint(primaryColor));
        drawable = stateDrawable.getStateDrawable(1);
        drawable.setColorFilter(secondaryColor == Color.WHITE ? null
                : stateDrawable.tint(secondaryColor));

        stateDrawable = (StateSelectorDrawable) leftHandView.getFirstItem().second;
        drawable = stateDrawable.getStateDrawable(0);
        drawable.setColorFilter(primaryColor == Color.WHITE ? null
                : stateDrawable.tint(primaryColor));
        drawable = stateDrawable.getStateDrawable(1);
        drawable.setColorFilter(secondaryColor == Color.WHITE ? null
                : stateDrawable.tint(secondaryColor));

        stateDrawable = (StateSelectorDrawable) bothHandsView.getFirstItem().second;
        drawable = stateDrawable.getStateDrawable(0);
        drawable.setColorFilter(primaryColor == Color.WHITE ? null
                : stateDrawable.tint(primaryColor));
        drawable = stateDrawable.getStateDrawable(1);
        drawable.setColorFilter(secondaryColor == Color.WHITE ? null
                : stateDrawable.tint(secondaryColor));

        // The shared background is reached through handKeyView only, and only its state 1 is
        // tinted, with secondaryColor.
        stateDrawable = (StateSelectorDrawable) handKeyView.getPrimaryDrawable();
        drawable = stateDrawable.getStateDrawable(1);
        drawable.setColorFilter(secondaryColor == Color.WHITE ? null : stateDrawable.tint(secondaryColor));

        invalidate();
    }

    public final void layoutDisplay(float attachedViewScaleX, float attachedViewScaleY) {
        // The local width and height shadow the fields, so lastWidth and lastHeight hold the
        // current size.
        int lastWidth = width;
        int lastHeight = height;
        int width = (int) (bounds.width() * attachedViewScaleX);
        int height = (int) (bounds.height() * attachedViewScaleY);
        // Bounds change only when a side moves by more than 2 pixels, so rounding of the scaled
        // size does not reset them on each pass: at 1080 wide, a new width of 1081 is ignored and
        // 1084 is applied.
        if (Math.abs(width - lastWidth) > 2 || Math.abs(height - lastHeight) > 2) {
            setBounds(0, 0, width, height);
        }

        // An inactive host, or a setting outside 0 to 2, falls back to mode 0.
        boolean panelVisible = getLayout().host.isActive();

        mode = getLayout().host.getKeyboard().inputDisplayStyle;

        if (panelVisible) {
            boolean flag = true;
            switch (mode) {
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    flag = false;
            }

            if (!flag) {
                mode = 0;
            }
        } else {
            mode = 0;
        }

        if (mode == 0) {
            // Mode 0 scales the page by the attached factors alone, sets visibility 4 on any built
            // buttons and clears the offset.
            updateScale(attachedViewScaleX, attachedViewScaleY);
            if (initialized) {
                handKeyView.setVisibility(4);
                leftHandView.setVisibility(4);
                bothHandsView.setVisibility(4);
                rightHandView.setVisibility(4);
            }
            invalidate();

            handOffset = 0;
            return;
        }

        // updateScale must run first because delta below depends on the page width it produces.
        updateScale(attachedViewScaleX * horizontalScale, attachedViewScaleY * verticalScale);

        // delta is the free horizontal space: mode 1 leaves one eleventh of it on the left and
        // mode 2 ten elevenths. For delta 220, mode 1 gives handOffset 20 and a 200-pixel strip on
        // the right; mode 2 gives handOffset 200 and a 200-pixel strip on the left.
        int delta = getWidth() - pageContainer.getWidth();
        switch (mode) {

            case 1:
                handOffset = delta / 11;
                pageContainer.moveTo(handOffset, 0);
                {
                    // Building here, on first use, guarantees the buttons exist before the
                    // visibility is set (0 for the pair laid out, 4 for the other pair) and before
                    // bounds are set.
                    initHandViews();
                    handKeyView.setVisibility(4);
                    leftHandView.setVisibility(4);
                    bothHandsView.setVisibility(0);
                    rightHandView.setVisibility(0);
                    // The strip spans from the page's right edge to the display's right edge.
                    int rightHandDx = getWidth() - pageContainer.getWidth() - handOffset;
                    // padding is half the page height, so the two buttons split the strip into an
                    // upper and a lower half.
                    int padding = pageContainer.getHeight() / 2;
                    int left = pageContainer.getRight();
                    int top = pageContainer.getTop();
                    int right = pageContainer.getRight() + rightHandDx;
                    int middle = pageContainer.getTop() + padding;
                    // Buttons are inset by 5% of the strip width on each side; vertically the
                    // upper one runs from 13% of padding below the top to 5% above the middle, and
                    // the lower one mirrors it. For a 200-wide strip and a 400-high page: x inset
                    // 10, upper from top+26 to top+190, lower from top+210 to bottom-26.
                    double v = rightHandDx * .05;
                    int viewLeft = (int) (left + v);
                    int viewRight = (int) (right - v);
                    bothHandsView.setBounds(viewLeft, (int) (top + padding * 0.13), viewRight,
                            (int) (middle - padding * 0.05));
                    MutablePair<Rect, TintableDrawable> pair = bothHandsView.getFirstItem();
                    // The icon rect is fitted with ScaleType.CENTER inside the button bounds,
                    // which are copied into tmpRect.
                    ImageScaler.scaleDrawableRect(pair.first, pair.second, ImageView.ScaleType.CENTER,
                            bothHandsView.getBounds(tmpRect));

                    int bottom = pageContainer.getBottom();
                    rightHandView.setBounds(viewLeft, (int) (middle + padding * 0.05), viewRight,
                            (int) (bottom - padding * 0.13));
                    pair = rightHandView.getFirstItem();
                    ImageScaler.scaleDrawableRect(pair.first, pair.second, ImageView.ScaleType.CENTER,
                            rightHandView.getBounds(tmpRect));
                }
                invalidate();
                break;

            case 2:
                handOffset = delta * 10 / 11;
                pageContainer.moveTo(handOffset, 0);
                {
                    initHandViews();
                    handKeyView.setVisibility(0);
                    leftHandView.setVisibility(0);
                    bothHandsView.setVisibility(4);
                    rightHandView.setVisibility(4);
                    // In mode 2 the strip runs from the display's left edge to the page's left
                    // edge, a width of handOffset; the insets match mode 1.
                    int rightHandDx = handOffset;
                    int padding = pageContainer.getHeight() / 2;
                    int left = pageContainer.getLeft() - rightHandDx;
                    int top = pageContainer.getTop();
                    int right = pageContainer.getLeft();
                    int middle = pageContainer.getTop() + padding;
                    double v = rightHandDx * .05;
                    int viewLeft = (int) (left + v);
                    int viewRight = (int) (right - v);
                    handKeyView.setBounds(viewLeft, (int) (top + padding * 0.13), viewRight,
                            (int) (middle - padding * 0.05));
                    MutablePair<Rect, TintableDrawable> pair = handKeyView.getFirstItem();
                    ImageScaler.scaleDrawableRect(pair.first, pair.second, ImageView.ScaleType.CENTER,
                            handKeyView.getBounds(tmpRect));

                    int bottom = pageContainer.getBottom();
                    leftHandView.setBounds(viewLeft, (int) (middle + padding * 0.05), viewRight,
                            (int) (bottom - padding * 0.13));
                    pair = leftHandView.getFirstItem();
                    ImageScaler.scaleDrawableRect(pair.first, pair.second, ImageView.ScaleType.CENTER,
                            leftHandView.getBounds(tmpRect));
                }
                invalidate();
                break;

            default:
                break;
        }
    }

    /**
     * Detaches the page from its parent layer and switches its overlay to a null grid with index
     * -1.
     */
    public final void clearDisplay() {
        pageContainer.setParent((KeyboardLayer) null);
        pageContainer.overlay.switchToGrid(null, -1);
    }

    /**
     * Every rescale from the parent runs the full mode selection and layout.
     */
    @Override
    public final void scaleBounds(float attachedViewScaleX, float attachedViewScaleY) {
        layoutDisplay(attachedViewScaleX, attachedViewScaleY);
    }

    @Override
    public final void drawBackground(Canvas canvas) {
        // Only the one-handed modes paint a background, and only when a drawable is set.
        if (mode != 0 && drawable != null) {
            int save = canvas.save();

            pageContainer.getBounds(tmpRect);
            // Page bounds are in content coordinates; offsetting by the scroll moves them into
            // canvas space before clipping.
            tmpRect.offset(-scrollX, -scrollY);

            // DIFFERENCE removes the page area, so the fill covers only the strip; restoreToCount
            // undoes the clip.
            canvas.clipRect(tmpRect, Region.Op.DIFFERENCE);
            super.drawBackground(canvas);
            canvas.restoreToCount(save);
        }
    }
}
