/*
 * Horizontal grid of phrase keys whose adapter binds KeyConfig entries to recycled OverlayView
 * cells. Each cell keeps an icon in slot 0, filled by the cell's load callback, an optional extra
 * drawable in slot 1, and one KeyAction carrying the key code. drawItem lays both slots out inside
 * the cell bounds, and the callback repeats the icon layout when a load completes on an attached
 * cell.
 */
package com.valsaro.inputmethod.input.view.display.popup;

import android.graphics.Rect;
import android.widget.ImageView;

import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.HorizontalGridView;
import com.valsaro.inputmethod.input.view.grid.ImageScaler;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.aidl.ViewFactory;
import com.valsaro.inputmethod.service.menu.config.KeyConfig;

import java.util.List;

public final class PhraseListPanel extends HorizontalGridView<PhraseListPanel.PhraseItemAdapter> {
    /**
     * Last value passed to onScale; the load callback sets it as the level of each icon it
     * accepts.
     */
    private float scale;
    private int itemPadding;

    protected PhraseListPanel() {
        super(null);
    }

    @Override
    public final void onScale(float scale) {
        super.onScale(scale);
        this.scale = scale;
    }

    /**
     * 设置适配关系类
     */
    protected final class PhraseItemAdapter extends BaseItemController {
        /**
         * Backing list; null yields zero cells. SuggestionPopup assigns it and then calls
         * notifyListener.
         */
        List<KeyConfig> items;
        /**
         * Source of context, alphaLayer, scale, itemPadding and scaleHelper; it must be set before
         * layoutItem runs.
         */
        PhraseListPanel owner;

        /**
         * Reuses item together with the ImageTag stored as its data, or builds a new cell; either
         * way the cell is then rebound to the config at index.
         */
        @Override
        public final Grid layoutItem(int index, Grid item, ViewContainer parent) {
            final OverlayView view;
            final ImageTag tag;
            if (item != null) {
                view = (OverlayView) item;
                tag = (ImageTag) view.getData();
            } else {
                OverlayView newView = new OverlayView(owner.context);
                newView.setDrawable(owner.alphaLayer);
                newView.addItem(new MutablePair<Rect, TintableDrawable>(new Rect()));
                newView.addItem(new MutablePair<Rect, TintableDrawable>(new Rect()));
                KeyAction action = new KeyAction();
                action.type = 3;
                newView.addAction(0, action);
                final ImageTag newTag = new ImageTag();
                // Created once per cell and kept in its tag. It captures newView and newTag, so it
                // always writes into this cell.
                newTag.loader = new NamedFinishCallback<TintableDrawable>() {
                    @Override
                    public final void onFinish(String name, boolean success, TintableDrawable drawable) {
                        // A recycled cell may have been rebound since the load began. A result is
                        // used only if its name still equals the cell's current tag, so a late
                        // icon for an earlier key is dropped.
                        if (name.equals(newTag.tag)) {
                            drawable.setLevel(owner.scale);
                            newView.getItem(0).second = drawable;
                            // Only an attached cell has its icon box recomputed as in drawItem and
                            // is redrawn; a detached one just stores the drawable.
                            if (newView.isAttached()) {
                                int width = newView.getWidth() / 3;
                                int height = newView.getHeight() / 3;
                                int paddingLeft = newView.getLeft() + width;
                                int top = newView.getTop() + PhraseItemAdapter.this.owner.itemPadding;
                                int paddingBottom = newView.getTop() + (height * 2);
                                MutablePair<Rect, TintableDrawable> pair = newView.getItem(0);
                                tmpRect.set(paddingLeft, top, paddingLeft + width, paddingBottom);
                                ImageScaler.scaleDrawableRect(pair.first, pair.second, ImageView.ScaleType.CENTER, tmpRect);
                                newView.invalidate();
                            }
                        }
                    }
                };
                newView.setData(newTag);
                tag = newTag;
                view = newView;
            }
            KeyConfig config = this.items.get(index);
            // The key code string is both the name loadDrawable receives and the tag the callback
            // compares against.
            tag.tag = String.valueOf(config.keyCode);
            ViewFactory extraView = config.layout;
            // Slot 1 comes from config.layout through the panel's scaleHelper; otherwise it is
            // cleared so a recycled cell drops the previous key's drawable.
            if (extraView != null) {
                MutablePair<Rect, TintableDrawable> pair = view.getItem(1);
                pair.second = extraView.createView(this.owner.scaleHelper);
            } else {
                view.getItem(1).second = null;
            }
            KeyAction action = view.getAction(0);
            action.data = view.getIndex();
            action.keyCode = config.keyCode;
            config.pressedIcon.loadDrawable(tag.tag, false, tag.loader);
            return view;
        }

        /**
         * The icon is fitted with CENTER into a box spanning the middle third of the width, from
         * itemPadding below the top down to two thirds of the height. Slot 1 spans the bottom
         * third. Example: a 90×90 cell at 0,0 with itemPadding 6 gives an icon box of (30, 6, 60,
         * 60) and a slot-1 rect of (0, 60, 90, 90).
         */
        @Override
        public final void drawItem(int index, Grid item, int start, int top, int end, int bottom) {
            OverlayView view = (OverlayView) item;
            view.setBounds(start, top, end, bottom);
            int width = view.getWidth() / 3;
            int height = view.getHeight() / 3;
            int paddingLeft = view.getLeft() + width;
            int paddingTop = view.getTop() + this.owner.itemPadding;
            int paddingBottom = view.getTop() + (height * 2);
            MutablePair<Rect, TintableDrawable> pair = view.getItem(0);
            tmpRect.set(paddingLeft, paddingTop, paddingLeft + width, paddingBottom);
            ImageScaler.scaleDrawableRect(pair.first, pair.second, ImageView.ScaleType.CENTER, tmpRect);
            int thirdHeight = view.getHeight() / 3;
            view.getItem(1).first.set(view.getLeft(), view.getTop() + (thirdHeight * 2), view.getRight(), view.getBottom());
        }

        @Override
        public final int getCount() {
            if (this.items == null) {
                return 0;
            }
            return this.items.size();
        }
    }

    /**
     * 图片标签类
     */
    static final class ImageTag {
        public String tag;
        public NamedFinishCallback<TintableDrawable> loader;

        private ImageTag() {
        }
    }
}
