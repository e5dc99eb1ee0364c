/*
 * Shows the selected, valid candidate items from the panel controller as a row of up to four
 * tappable grids. setExtra, given the flag this view registers in its constructor, makes the view
 * the panel's listener. onFinish then receives each CandidateSet, filters it, hands the list to
 * PageAdapter and requests a layout. doLayout discards the old grids and has the adapter build and
 * place one grid per slot, with the adapter's scale refreshed from the panel.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.controller.api.PanelController;
import com.valsaro.inputmethod.input.view.drawable.SwitchDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ImageScaler;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet.CandidateItem;
import com.valsaro.inputmethod.service.ipc.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected and valid candidate items side by side, at most four of
 * them.
 *
 */
public final class PagedDisplayView extends ViewContainer implements SingleCallback {

    /**
     * Set only by setExtra; onFinish and doLayout dereference it, so setExtra with the flag must
     * come before any result or non-empty layout.
     */
    private PanelController dataSource;

    private PageAdapter adapter;

    /**
     * Item count from the last onFinish; doLayout lays out min(pageCount, 4) slots.
     */
    private int pageCount;


    public PagedDisplayView(Context context) {
        super(context);
        // Registers the flag value that setExtra checks for.
        setTagArray(new int[] { 2097152 });
        adapter = new PageAdapter();
    }

    @Override
    public final void setExtra(int type, Object data) {
        if (BitFlags.hasFlag(type, 2097152)) {
            FeatureHost host = getLayout().host;
            // A missing host or panel leaves the previous data source in place.
            if (host == null) {
                return;
            }
            PanelController panel = host.getPanel();
            if (panel == null) {
                return;
            }
            dataSource = panel;
            dataSource.setListener(this);
        }
    }

    @Override
    public final void doLayout() {
        super.doLayout();
        // Grids are rebuilt on every pass; layoutItem always gets null as convertGrid, so each
        // slot gets a new view.
        detachAllChildren();
        int count = pageCount;
        if (count <= 0) {
            return;
        }
        // Only the first four items get a slot.
        if (count >= 4) {
            count = 4;
        }
        // Margins are charged per item, so more items leave less width for each one.
        int availableWidth = width - padding.left - padding.right - (margin.left + margin.right) * count;
        int x = left + padding.left;
        // All slots share one top and bottom, inset by both padding and margin.
        int slotTop = top + padding.top + margin.top;
        int slotBottom = top + height - padding.bottom - margin.bottom;

        int slotWidth = (width - padding.left - padding.right) / count;
        // Slots split the inner width exactly: for inner width 403 and four items, slotWidth is 100
        // and remainder is 3, so the first three slots are 101 wide and the last is 100.
        int remainder = (width - padding.left - padding.right) % count;

        // An item is never wider than a third of the inner width, so one or two items do not
        // stretch. For inner width 300, two items and no margins, the slot is 150 but itemWidth is
        // min(150, 100) = 100.
        int itemWidth = Math.min(availableWidth / count, (width - padding.left - padding.right) / 3);
        int itemHeight = height - padding.top - padding.bottom - margin.top - margin.bottom;

        // Refreshed here as well as in onFinish, so a scale change is picked up on relayout.
        adapter.scale = dataSource.getScale();

        for (int i = 0; i < count; i++) {
            Grid grid = adapter.layoutItem(i, null, this);
            appendChild(grid);
            if (i < remainder) {
                tmpRect.set(x, slotTop, x + slotWidth + 1, slotBottom);
                x += slotWidth + 1;
            } else {
                tmpRect.set(x, slotTop, x + slotWidth, slotBottom);
                x += slotWidth;
            }

            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

            // tmpRect is both input and output: an itemWidth by itemHeight box centered in the slot.
            ImageScaler.scaleRect(tmpRect, itemWidth, itemHeight, scaleType, tmpRect);

            adapter.drawItem(i, grid, tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom);
        }
    }

    @Override
    public final void onFinish(Object result) {
        // A null result leaves the current items shown.
        CandidateSet value = (CandidateSet) result;

        if (value == null) {
            return;
        }

        List<CandidateItem> candidates = null;

        // A missing or empty item list gives null candidates, a count of 0 and a layout with no
        // grids.
        if (value.items != null && !value.items.isEmpty()) {
            // savedItems is reused and refilled in place, so it reflects the latest call; null
            // entries and items not both selected and valid are skipped.
            if (value.savedItems == null) {
                value.savedItems = new ArrayList<CandidateItem>();
            } else {
                value.savedItems.clear();
            }

            for (CandidateItem item : value.items) {
                if (item != null) {
                    if (item.select && item.valid) {
                        value.savedItems.add(item);
                    }
                }
            }
            candidates = value.savedItems;
        }

        float scale = dataSource.getScale();
        adapter.items = candidates;
        adapter.scale = scale;
        pageCount = adapter.getCount();
        requestLayout();
    }

    /**
     * Creates and places the grids of the candidate items.
     *
     */
    final class PageAdapter extends BaseItemController {

        /**
         * Filtered list from onFinish, or null; getCount treats null as empty.
         */
        List<CandidateItem> items;

        float scale;


        PageAdapter() {

        }

        @Override
        public final Grid layoutItem(int position, Grid convertGrid, ViewContainer parentView) {
            // A new grid gets the shared alphaLayer background, an empty icon item and an action
            // of type 3 at index 0.
            OverlayView v = convertGrid != null ? (OverlayView) convertGrid : null;
            if (v == null) {
                v = new OverlayView(PagedDisplayView.this.context);
                v.setDrawable(PagedDisplayView.this.alphaLayer);
                v.addItem(new MutablePair<Rect, TintableDrawable>(new Rect()));
                KeyAction action = new KeyAction();
                action.type = 3;
                v.addAction(0, action);
            }
            // position must be below getCount; the grid shows the item's own drawable.
            CandidateItem item = items.get(position);
            TintableDrawable d = item.candidateView;
            UserSettings settings = PagedDisplayView.this.getLayout().host.getKeyboard();
            // Switch keys show the state of their setting.
            if (item.keyCode == -55) {
                // Code -55 shows the second state when inputDisplayStyle is 0, otherwise the
                // first.
                boolean disable = settings.inputDisplayStyle == 0;
                SwitchDrawable switchDrawable = (SwitchDrawable) d;
                if (disable) {
                    switchDrawable.selectSecond();
                } else {
                    switchDrawable.selectFirst();
                }
            } else if (item.keyCode == -34) {
                // These branches cast too, so items with codes -34 and -21 must carry a
                // SwitchDrawable; -34 shows the first state in night mode, and -21 shows the
                // second when traditionalChinese is set.
                SwitchDrawable switchDrawable = (SwitchDrawable) d;
                if (settings.nightMode) {
                    switchDrawable.selectFirst();
                } else {
                    switchDrawable.selectSecond();
                }
            } else if (item.keyCode == -21) {
                SwitchDrawable switchDrawable = (SwitchDrawable) d;
                if (settings.traditionalChinese) {
                    switchDrawable.selectSecond();
                } else {
                    switchDrawable.selectFirst();
                }
            }

            // Passes the panel scale to the drawable through setLevel.
            d.setLevel(scale);

            v.setIndex(item.itemId);
            // The icon item now refers to the candidate's drawable object itself.
            v.getFirstItem().second = d;
            KeyAction action = v.getAction(0);
            action.keyCode = item.keyCode;
            // The tap action carries the item's key code, with pluginId as its data.
            action.data = item.pluginId;

            // A nonzero longCode adds a second action at index 1 with that code and calls
            // setKeyboardVisible(false) on the view.
            if (item.longCode != 0) {
                v.setKeyboardVisible(false);
                v.addAction(1, new KeyAction(item.longCode));
            }

            return v;
        }

        @Override
        public final void drawItem(int position, Grid grid, int left, int top, int right, int bottom) {
            OverlayView v = (OverlayView) grid;
            // The grid takes the whole rect; its icon rect is then fitted inside it with
            // ScaleType.CENTER, using the shared Grid.tmpRect.
            v.setBounds(left, top, right, bottom);
            MutablePair<Rect, TintableDrawable> pair = v.getFirstItem();

            Grid.tmpRect.set(left, top, right, bottom);

            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

            ImageScaler.scaleDrawableRect(pair.first, pair.second, scaleType, Grid.tmpRect);
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }
    }
}
