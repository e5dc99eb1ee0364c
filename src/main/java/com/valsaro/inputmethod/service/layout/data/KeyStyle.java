/*
 * Base for key and popup styles. It holds a key's ids, grid position, style element, padding and
 * offsets, and turns the style element into a drawable. applyStyleWithTheme resolves a themed
 * variant through InputViewProvider and asks the ExtendedViewCreator for a view; if none comes
 * back, the element creates one, and the view is then stored on the element and bound.
 * fillGridBounds turns scaled padding and margins into grid bounds, drawStyle puts the style's
 * view on a grid, and release clears the views held by the style.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.widget.ImageView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.drawable.BitmapWrapperDrawable;
import com.valsaro.inputmethod.input.view.drawable.StateSelectorDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.element.BaseElement;

public abstract class KeyStyle {
    /**
     * Log tag for this class's DebugLog calls.
     */
    private static final String tag;
    protected int id;
    protected int index;
    protected int columnIndex;
    /**
     * themeId and id together select the view in scaledView and the themed style in
     * applyStyleWithTheme.
     */
    protected int themeId;
    protected BaseElement style;
    protected Rect padding;
    protected int xOffset;
    protected int yOffset;

    static {
        tag = "b";
    }

    public KeyStyle() {
        super();
        // index and columnIndex start at -1; PopupStyle passes columnIndex to getPositions
        // unchanged.
        this.index = -1;
        this.columnIndex = -1;
    }

    private static TintableDrawable findStyleView(int themeStyle, BaseElement style, ExtendedViewCreator creator, boolean scale) {
        // A null return here makes applyStyleWithTheme build the view from the element itself.
        if (style != null && !style.isUnbounded()) {
            return creator.createView(themeStyle, style.getWeight(), scale, style.getGroupId());
        }

        return null;
    }

    public final int getId() {
        return this.id;
    }

    protected final TintableDrawable scaledView(BaseElement element, float widthScale, float heightScale, float iconScale, boolean small) {
        if (element != null && !element.isUnbounded()) {
            TintableDrawable tintableDrawable = element.getView(this.themeId, this.id, small);
            if (tintableDrawable == null) {
                return null;
            }

            // The level is the mean of iconScale and heightScale, times widthScale. For example,
            // (1 + 0.5) / 2 * 2 = 1.5, and PopupStyle's factors (scale, 1, 1) give a level equal
            // to scale.
            tintableDrawable.setLevel((iconScale + heightScale) / 2f * widthScale);
            return tintableDrawable;
        }
        return null;
    }

    public final void setId(int id) {
        this.id = id;
    }

    protected final void applyStyle(Context context, ExtendedViewCreator creator, boolean scale, InputViewProvider provider) {
        this.applyStyleWithTheme(context, this.style, creator, scale, provider, false, false, 1f);
    }

    protected final void applyStyleWithTheme(Context context, BaseElement style, ExtendedViewCreator creator, boolean reverse, InputViewProvider provider, boolean fillParent, boolean ignoreTheme, float scale) {
        BaseElement mergedStyle = style;
        // A null or unbounded style leaves everything unchanged.
        if (style != null && !style.isUnbounded()) {
            BaseElement resultStyle = null;
            int themeStyleId = -1;
            // The element's weight serves as its style id, and its padding value as the group id
            // sent to the provider.
            int styleId = style.getWeight();
            int groupId = style.getPadding();
            if (styleId == 201) {
                DebugLog.debug(tag, "test");
            }

            Pair pair = null;
            if (provider != null) {
                // Without a provider, pair stays null, so nothing is merged and themeStyleId stays
                // -1.
                pair = provider.measureItem(styleId, themeId, id, groupId, reverse);
            }

            DebugLog.debug(tag, "style id: " + styleId + " theme style: " + pair);

            if (pair != null) {
                resultStyle = (BaseElement) pair.first;
                // pair.second is unboxed to int, so a null second value throws
                // NullPointerException.
                themeStyleId = (Integer) pair.second;
            }

            TintableDrawable view = findStyleView(themeStyleId, style, creator, reverse);
            if (view == null) {
                // Before a new view is made, the style's group id is set to the creator's current
                // count, so the final bind below uses that number.
                style.setGroupId(creator.getCount());

                if (resultStyle != null) {
                    // The merge result, not the original style, creates the view.
                    mergedStyle = style.merge(resultStyle);
                }

                view = mergedStyle.createView(context, creator, reverse, ignoreTheme, scale);
                // Fall back to the non-reversed view when no reversed one exists
                if (view == null && reverse) {
                    // This retry looks up by theme style id, as used when binding.
                    view = findStyleView(themeStyleId, mergedStyle, creator, false);
                    // If there is still no view, the themed element gets group id 1 and is merged
                    // again before a non-reversed view is created.
                    if (view == null) {
                        if (resultStyle != null && !resultStyle.isUnbounded()) {
                            resultStyle.setGroupId(1);
                            mergedStyle = mergedStyle.merge(resultStyle);
                        }

                        view = mergedStyle.createView(context, creator, false, ignoreTheme, scale);
                    }

                    // This binds the fallback as non-reversed under the merged style's ids; the
                    // bind below binds the same view again as reversed under the original style's
                    // ids.
                    creator.bindView(view, themeStyleId, mergedStyle.getWeight(), false, mergedStyle.getGroupId());
                }

                // fillParent affects only a newly created view; a view returned by the creator
                // keeps its scale type.
                if (fillParent) {
                    // Because instanceof is false for null, the check comes down to the view being
                    // one of the two drawable types.
                    if (view != null && view instanceof BitmapWrapperDrawable || view instanceof StateSelectorDrawable) {
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            }

            if (view != null) {
                // Any resulting view, found or created, is stored on the original style rather
                // than the merged one, under themeStyleId and the reverse flag.
                style.putView(themeStyleId, view, reverse);
                creator.bindView(view, themeStyleId, style.getWeight(), reverse, style.getGroupId());
            }
        }
    }

    public void setPadding(Rect padding) {
        this.padding = padding;
    }

    protected final void fillGridBounds(Grid grid, float scaleX, float scaleY, float scaleH, float scaleV, int[] horizontalMarginRatio, int[] verticalMarginRatio) {
        if (grid == null) {
            // A null grid throws, and missing padding leaves the grid untouched.
            throw new NullPointerException("grid is null");
        }

        if (this.padding == null) {
            return;
        }

        // Padding is scaled per axis and truncated, then the [start, end] margin pairs are added
        // without scaling.
        int top = (int) (this.padding.top * scaleY);
        int bottom = (int) (this.padding.bottom * scaleY);
        int left = (int) (this.padding.left * scaleX);
        int right = (int) (this.padding.right * scaleX);
        if (horizontalMarginRatio != null) {
            left += horizontalMarginRatio[0];
            right += horizontalMarginRatio[1];
        }

        if (verticalMarginRatio != null) {
            top += verticalMarginRatio[0];
            bottom += verticalMarginRatio[1];
        }

        grid.initBounds(left, top, right, bottom);
        // initBounds gets these values directly. setBounds rescales left by scaleH and top and
        // bottom by scaleV, and passes right as is. Example: padding left 10, scaleX 2 and margin
        // 4 give left 24, which becomes 12 in setBounds with scaleH 0.5.
        grid.setBounds((int) (scaleH * left), (int) (top * scaleV), right, (int) (bottom * scaleV));
    }

    protected final void drawStyle(Grid grid, float sizeFactor, float heightFactor, float alphaFactor, boolean scale) {
        TintableDrawable view = this.scaledView(this.style, sizeFactor, heightFactor, alphaFactor, scale);

        if (view != null) {
            // Without a view, the grid keeps its current drawable.
            grid.setDrawable(view);
        }
    }

    public final void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public final void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public final void setStyle(BaseElement style) {
        this.style = style;
    }

    public final BaseElement getStyle() {
        return this.style;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public final boolean isPaddingMissing() {
        // True when no padding is set, in which case fillGridBounds does nothing.
        return this.padding == null;
    }

    public void release() {
        if (this.style != null) {
            // Only the style's views are cleared; the style reference and padding stay set.
            this.style.clearViews();
        }
    }

    public final void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
