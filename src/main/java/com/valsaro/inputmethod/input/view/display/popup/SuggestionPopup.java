/*
 * Small non-focusable popup that the popup host shows at a position computed from anchorView; its
 * result callback fills listPanel with key configs. The caller must set anchorView and call bind
 * before show, because show reads the candidate height from the bound ScreenInfo. The PopupWindow
 * is created on the first show and reused, and hide only dismisses it.
 */
package com.valsaro.inputmethod.input.view.display.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.valsaro.common.util.device.PopupWindowFix;
import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

public final class SuggestionPopup {
    /**
     * Static scratch array shared by all instances: show fills it with the computed x and y and
     * reads them straight back.
     */
    private static int[] LOCATION = new int[2];
    public View anchorView;
    private Context context;
    private FeatureHost config;
    public View contentView;
    private ScreenInfo owner;
    private PopupHost layerHost;
    private PhraseListPanel listPanel;
    public PopupWindow popupWindow;
    private KeyActionSink source;
    /**
     * Results are ignored unless the popup exists and is showing. Entry 1 supplies the items; a
     * null or empty list still reaches the adapter, giving zero cells, but leaves the column count
     * unchanged, while a non-empty list sets one column per item.
     */
    private IndexedFinishCallback<SparseArray<KeyConfigList>> resultCallback = new IndexedFinishCallback<SparseArray<KeyConfigList>>() {
        @Override
        public final void onFinish(int index, boolean success, SparseArray<KeyConfigList> data) {
            SparseArray<KeyConfigList> result = data;
            if (popupWindow != null && popupWindow.isShowing()) {
                KeyConfigList list = result.get(1);
                PhraseListPanel phrasePanel = listPanel;
                PhraseListPanel.PhraseItemAdapter adapter = phrasePanel.getAdapter();
                adapter.items = list.items;
                adapter.notifyListener();
                if (list.items != null && list.items.size() > 0) {
                    phrasePanel.setColumnCount(list.items.size());
                }
            }
        }
    };

    public SuggestionPopup(Context context, PopupHost window_container) {
        this.context = context;
        this.layerHost = window_container;
    }

    private void resetSize() {
        popupWindow.setWidth(1);
        popupWindow.setHeight(1);
    }

    /**
     * Creates the window once, and later shows reuse it. Input method mode 2 is
     * INPUT_METHOD_NOT_NEEDED, animations are off, and outside touches are reported to the window
     * although it is not focusable.
     */
    private void ensurePopup() {
        if (this.popupWindow != null) {
            return;
        }
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);

        PopupWindow popupWindow = new PopupWindow(frameLayout);
        PopupWindowFix.fixPopupScrollListener(popupWindow);
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setInputMethodMode(2);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(0);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(-2011226337));
        this.popupWindow = popupWindow;
    }

    public final void show() {
        ensurePopup();
        // Each show resets the window to 1 × 1 px, replacing the WRAP_CONTENT (-2) size set on
        // creation.
        resetSize();
        WindowUtil.calculateLocation(anchorView, LOCATION, Gravity.TOP | Gravity.LEFT, owner.getCandidateHeight(), 0);
        this.layerHost.showAtLocation(anchorView, popupWindow, 7, Gravity.TOP | Gravity.LEFT, LOCATION[0], LOCATION[1], null);
    }

    /**
     * owner must be bound before show, which reads the candidate height from it.
     */
    public final void bind(KeyActionSink keyClickListener, ScreenInfo container, FeatureHost config) {
        this.source = keyClickListener;
        this.owner = container;
        this.config = config;
    }

    /**
     * Leaves the window object in place, so the next show reuses it.
     */
    public final void hide() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }
}
