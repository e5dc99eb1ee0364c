package com.valsaro.inputmethod.service.layout.data;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.element.BaseElement;

import java.util.ArrayList;

/**
 * Display panel styled like a key. It owns optional hotspot layers and sub entries keyed by id.
 * createView returns null until a padding rect is set.
 */
public final class PanelData extends KeyStyle {
    public ArrayList<PanelHotspot> hotspots;
    public int[] sizes;
    public int[] offsets;
    public int gravity;
    public int keyState = 0;

    private SparseArray<PanelItem> subEntries;

    /**
     * Sub item of display panel.
     */
    public final class PanelItem {
        /**
         * Set only by setLabel. It stays 0 for entries that only ever got a margin or an action.
         */
        int position;
        BaseElement action;
        String label;
        int state = 0;
        public int flags;

        /**
         * Builds the drawable of this entry and hands it to the callback.
         * @param labelText the text passed back to the callback.
         * @param callback callback to refresh the display image.
         */
        private void notifyFinish(float scale, String labelText, boolean flags, NamedFinishCallback callback) {
            // The level is applied before the label text, so setLevel cannot overwrite the label.
            // The label only replaces the text when it is non-empty.
            final TintableDrawable run = action.getView(-1, -1, false);
            if (run != null) {
                run.setLevel(scale);
            }
            if (run instanceof TextDrawable) {
                final TextDrawable td = (TextDrawable) run;
                if (!TextUtils.isEmpty(label)) {
                    td.setText(label);
                }
            }
            callback.onFinish(labelText, flags, run);
        }

        /**
         * The type follows the sign of state: negative gives 3 and positive gives 2. Zero with a
         * label gives 0. Zero without a label keeps the KeyAction default type.
         */
        public final KeyAction toDisplay(final float scale) {
            final KeyAction keyAction = new KeyAction(this.state);
            if (this.state < 0) {
                keyAction.type = 3;
            } else if (this.state > 0) {
                keyAction.type = 2;
            } else if (label != null) {
                keyAction.type = 0;
            }
            // Only positive states get a labels array, split on single spaces. For example "a b c"
            // gives three labels.
            if (this.state > 0 && label != null) {
                keyAction.labels = ConfigValueParser.split(label, ' ');
            }
            keyAction.flags = this.flags;
            keyAction.label = label;
            // The payload is attached only when an action exists and is bounded. It captures this
            // call's scale, so a later redraw uses that same scale.
            if (action != null && !action.isUnbounded()) {
                final String tag = String.valueOf(this.state);
                keyAction.payload = (labelText, flags, callback) -> PanelItem.this.notifyFinish(scale, labelText, flags, callback);
                keyAction.tag = tag;
            }
            return keyAction;
        }

        /**
         * apply config to entry.
         */
        public final void applyTo(final Context context, ExtendedViewCreator valueProvider,
                            InputViewProvider inputViewProvider) {
            // Sub entries are always styled for portrait and at scale 1f, whatever orientation the
            // panel uses.
            applyStyleWithTheme(context, action, valueProvider, false, inputViewProvider, true, false, 1f);
        }
    }

    /**
     * Creates an overlay view for the expand panel.
     * @param context the context.
     * @param px Parent target property width.
     * @param py Parent target property height.
     * @param inputViewProvider for get target position.
     */
    public final OverlayView createView(Context context, float px, float py, float scale, float paddingScale,
                                        float demiHeight, boolean landscape, InputViewProvider inputViewProvider) {
        // A panel with no padding produces no view. GroupLayoutData still passes this null to
        // addChild.
        if (this.padding == null) {
            return null; // NO VIEW.
        }
        final OverlayView overlayView = new OverlayView(context);
        overlayView.setRowSpans(this.sizes);
        overlayView.setColSpans(this.offsets);
        // Zero means "no state", so a zero keyState never overrides the view's own state.
        if (keyState != 0) {
            overlayView.setState(keyState);
        }

        // SET VIEW POSITION.
        int[] grid = null;
        int[] imageSpaces = null;
        if (inputViewProvider != null) {
            grid = inputViewProvider.getPositions(themeId, id, index, landscape);
            imageSpaces = inputViewProvider.getPositions(themeId, id, columnIndex, landscape);
        }
        fillGridBounds(overlayView, px, py, paddingScale, demiHeight, grid, imageSpaces);

        drawStyle(overlayView, scale, paddingScale, demiHeight, landscape);

        overlayView.setTag(this.gravity);
        overlayView.setIndex(id);

        if (hotspots != null && !hotspots.isEmpty()) { // set extra highlight layers.
            for (final PanelHotspot image : hotspots) {
                BaseElement action = image.action;
                // Hotspot bounds are scaled by the parent size first. Margins are added in that
                // scaled space, and the whole rect is then scaled again by paddingScale and
                // demiHeight.
                Rect r = SkinFactory.scaleRect(px, py, image.bounds);
                if (overlayView.baseRects == null) {
                    // The list is created only when the first hotspot arrives. baseRects stays
                    // null for panels without hotspots.
                    overlayView.baseRects = new ArrayList<>(3);
                }
                overlayView.baseRects.add(r);
                if (inputViewProvider != null) {
                    int[] xm = inputViewProvider.getPositions(themeId, id, image.horizontalMargin, landscape);
                    int[] ym = inputViewProvider.getPositions(themeId, id, image.verticalMargin, landscape);
                    if (r != null) {
                        if (xm != null) {
                            // Each margin array moves both opposite edges. For left 10, right 50
                            // and xm {4, -2}, the result is left 14 and right 48.
                            r.left   += xm[0];
                            r.right  += xm[1];
                        }
                        if (ym != null) {
                            r.top    += ym[0];
                            r.bottom += ym[1];
                        }
                    }
                }

                r = SkinFactory.scaleRect(paddingScale, demiHeight, r);
                TintableDrawable drawable = scaledView(action, scale, paddingScale, demiHeight, landscape);
                overlayView.addItem(new MutablePair<Rect, TintableDrawable>(r, drawable));
            }
        }

        // Set sub entries.
        if (subEntries != null && subEntries.size() > 0) {
            // SparseArray keeps its keys in ascending order, so actions are added sorted by entry
            // id, not by insertion order.
            for (int i = 0, size = subEntries.size(); i < size; i++) {
                final PanelItem ee = subEntries.valueAt(i);
                overlayView.addAction(subEntries.keyAt(i), ee.toDisplay(scale));
            }
        }
        return overlayView;
    }

    /**
     * Apply config values to current object.
     */
    public final void applyLayout(Context context, ExtendedViewCreator valueProvider, boolean landscape,
                           InputViewProvider inputViewProvider, boolean notime, float hs) {
        applyStyle(context, valueProvider, landscape, inputViewProvider);
        if (hotspots != null && !hotspots.isEmpty()) {
            for (final PanelHotspot hotspot : hotspots) {
                // For the panel whose id is 1234, an hs above 1 is capped at 1. Any other id
                // passes hs through unchanged, including values at or below 1.
                applyStyleWithTheme(context, hotspot.action, valueProvider, landscape, inputViewProvider, true, notime,
                        id == 1234 && !(hs <= 1f) ? 1f : hs);
            }
        }
        if (subEntries != null && subEntries.size() > 0) {
            for (int i = 0, size = subEntries.size(); i < size; i++) {
                subEntries.valueAt(i).applyTo(context, valueProvider, inputViewProvider);
            }
        }
    }

    @Override
    public final void setPadding(Rect rect) {
        this.padding = rect;
    }

    @Override public final void release() {
        super.release();
        // Only the drawn views are cleared. Hotspots and entries stay in place, so the panel can
        // be laid out and drawn again.
        if (hotspots != null && !hotspots.isEmpty()) {
            for (final PanelHotspot hotspot : hotspots) {
                if (hotspot.action != null) {
                    hotspot.action.clearViews();
                }
            }
        }
        if (subEntries != null && subEntries.size() > 0) {
            for (int i = 0, size = subEntries.size(); i < size; i++) {
                final PanelItem item = subEntries.valueAt(i);
                if (item.action != null) {
                    item.action.clearViews();
                }
            }
        }
    }

    /**
     * Gain the sub entry instance on cache.
     */
    public final PanelItem getEntry(final int id) {
        // Entries are created on first access. The setters below therefore never fail for an
        // unknown id, and each id maps to one shared PanelItem.
        if (subEntries == null) {
            subEntries = new SparseArray<>();
        }
        PanelItem sub = subEntries.get(id);
        if (sub == null) {
            sub = new PanelItem();
            subEntries.put(id, sub);
        }
        return sub;
    }

    /**
     * Set the state value of the entry at index.
     * @param index the entry index.
     * @param margin the state value.
     */
    public final void setCode(int index, int margin) {
        getEntry(index).state = margin;
    }

    /**
     * Set action for state index.
     * @param index the state index.
     * @param action the element instance.
     */
    public final void setAction(int index, BaseElement action) {
        getEntry(index).action = action;
    }

    /**
     * Set label for state index.
     * @param index the state index.
     * @param label the label text.
     */
    public final void setLabel(int index, String label) {
        final PanelItem se = getEntry(index);
        se.position = index;
        se.label = label;
    }
}
