/*
 * Shows the names of the SymbolConfig list from the host's ResultManager as a horizontally
 * scrolling row. The item whose mode matches the manager's result count is locked as selected. The
 * list loads asynchronously on the first setExtra that carries flag 8, and the callback stores it,
 * picks the selected index and hands it to the adapter. Later calls only move the lock among the
 * visible children, each layout pass scrolls to the selected item, and each item carries a key
 * action whose flags hold its config's mode.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;

import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.ResultManager;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.HorizontalGridView;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;

public final class SuggestionListContainer extends
        HorizontalGridView<SuggestionListContainer.SuggestionAdapter> {
    /**
     * Position in items of the selected config; onDetached clears items but leaves this value as
     * it is.
     */
    private int selectedIndex;

    private ArrayList<SymbolConfig> items;

    /**
     * Returns the first index whose non-null config has the given mode, or 0 if none matches;
     * modes [1, 4, 4] give 1 for mode 4 and 0 for mode 9.
     */
    private int dragTo(int mode) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            SymbolConfig sc = items.get(i);
            if (sc != null && sc.mode == mode) {
                return i;
            }
        }
        return 0;
    }

    protected final class SuggestionAdapter extends BaseItemController {
        /**
         * The same list object as items once loaded; the load callback sets it directly.
         */
        ArrayList<SymbolConfig> entries;

        @Override
        public final Grid layoutItem(int position, Grid convertView,
                ViewContainer parent) {
            OverlayView item;
            KeyAction action;

            if (convertView != null) {
                item = (OverlayView) convertView;
            } else {
                // A new view gets the alpha layer as background, one foreground pair at item 0 and
                // a KeyAction at 0.
                item = new OverlayView(context);
                item.setDrawable(alphaLayer);
                KeyForegroundDrawable fd = new KeyForegroundDrawable();
                fd.bindScaleHelper(scaleHelper, true);
                item.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), fd));
                action = new KeyAction();
                item.addAction(0, action);
            }

            TextDrawable drawable;

            drawable = (TextDrawable) item.getItem(0).second;
            drawable.setTextSize(scaleHelper.getTextSize());
            drawable.setText(entries.get(position).name);

            // Both branches are needed because a reused view may still carry the lock from its
            // earlier position.
            if (position == selectedIndex) {
                item.setLocked(true);
            } else {
                item.setLocked(false);
            }
            if ((action = item.getAction(0)) == null) {
                action = new KeyAction();
            }
            // Every item uses the same type and key code; only flags differ, holding that config's
            // mode.
            action.type = 3;
            action.keyCode = -1229;
            action.flags = entries.get(position).mode;
            return item;
        }

        @Override
        public final void layout(int position, Grid grid, int widthSpec,
                int heightSpec) {
            OverlayView item = (OverlayView) grid;
            TintableDrawable drawable = item.getItem(0).second;
            // The width is the text width plus the horizontal insets, for example 10 + 60 + 10 =
            // 80.
            int width = insets.left + drawable.getIntrinsicWidth()
                    + insets.right;
            item.setOffset(width, 0);
        }

        @Override
        public final void drawItem(int position, Grid convertView, int l, int t,
                int r, int b) {
            OverlayView item = (OverlayView) convertView;
            item.setBounds(l, t, r, b);
            MutablePair data = item.getItem(0);
            Rect bounds = (Rect) data.first;
            // The text rect is the item bounds shrunk by the four insets.
            l += insets.left;
            t += insets.top;
            r -= insets.right;
            b -= insets.bottom;
            bounds.set(l, t, r, b);
        }

        @Override
        public final int getCount() {
            return entries == null ? 0 : entries.size();
        }
    }

    public SuggestionListContainer(Context context) {
        super(context);
        setAdapter(new SuggestionAdapter());
        setTagArray(new int[] { 8 });
    }

    @Override
    public final void onBoundsChanged(int left, int top, int right,
            int bottom) {
        super.onBoundsChanged(left, top, right, bottom);
        // Both limits are recomputed on each bounds change: scrolling stops at the content width,
        // and fling speed is capped at the DisplayDimens maxSizeFifth value.
        this.maxScrollDistance = getContentWidth();
        this.maxFlingVelocity = DisplayDimens.getInstance(context).maxSizeFifth;
    }

    @Override
    public final void doLayout() {
        super.doLayout();
        // Brings the selected item into view after every layout pass.
        scrollToPosition(selectedIndex);
    }

    @Override
    public final void setExtra(int id, Object value) {
        if (BitFlags.hasFlag(id, 8)) {
            ResultManager controller = getLayout().host.getResults();
            if (controller == null) {
                return;
            }
            final int mode = controller.getResultCount();
            if (items == null) {
                controller.loadResults(new FinishCallback() {

                    @Override
                    public void onFinish(boolean callvalue, Object callData,
                            Object startData) {
                        ArrayList<SymbolConfig> loaded = (ArrayList<SymbolConfig>) callData;
                        // A null result is ignored and leaves items null, so the next flag-8 call
                        // loads again.
                        if (loaded != null) {
                            items = loaded;
                            selectedIndex = dragTo(mode);
                            SuggestionAdapter adapter = getAdapter();
                            adapter.entries = loaded;
                            adapter.notifyListener();
                        }
                    }
                });
                return;
            }
            int index = dragTo(mode);
            if (selectedIndex != index) {
                selectedIndex = index;
                int count = childCount;
                // Only the visible children are relocked, since child i shows adapter position
                // itemStart + i; with itemStart 4 and selectedIndex 6, only child 2 is locked.
                // Items that scroll in later get their state from layoutItem.
                for (int i = 0; i < count; i++) {
                    OverlayView item = (OverlayView) getChildAt(i);
                    if (itemStart + i == selectedIndex) {
                        item.setLocked(true);
                    } else {
                        item.setLocked(false);
                    }
                }
            }
        }
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        reset();
        // Clearing items makes the next flag-8 setExtra reload the list.
        this.items = null;
    }
}
