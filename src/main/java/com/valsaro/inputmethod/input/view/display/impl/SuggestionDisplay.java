/*
 * Shows a footer strip that holds either the decoder's candidate list or a row of custom shortcut
 * items. setExtra handles two independent flags: 4 swaps in CandidateAdapter when the host's
 * DecoderResult has text entries and falls back to SuggestionAdapter otherwise, and 16777216 feeds
 * the current CustomSymbolStore into SuggestionAdapter. Both adapters build OverlayView slots with
 * one text drawable and a tap action. Candidate slots lock the current pick, and suggestion slots
 * can add a long-press action carrying key, title and subtitle. notifyItemsChanged drags to the
 * current candidate only while the candidate adapter is active.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.controller.api.ItemSource;
import com.valsaro.inputmethod.input.view.display.listener.SuggestionBar;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.MultiLineTextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.FooterGridView;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;
import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.symbol.CustomSymbol;
import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 候选词与快捷输入条
 */
public final class SuggestionDisplay extends FooterGridView implements SuggestionBar {

    /**
     * Public; after its keys change, reloadItems rebuilds the lists it draws from.
     */
    public SuggestionAdapter suggestionAdapter;
    /**
     * Created once and reused; setExtra installs it only when candidates exist.
     */
    private CandidateAdapter candidateAdapter;

    /** Label gravity, icon with its size and label padding, as KeyDisplayFactory sets them. */
    private int gravity;
    private TintableDrawable icon;
    private int iconSize;
    private final Rect labelPadding = new Rect();

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void setIcon(TintableDrawable icon, int size) {
        this.icon = icon;
        this.iconSize = size;
    }

    public final void setLabelPadding(int left, int top, int right, int bottom) {
        labelPadding.set(left, top, right, bottom);
    }

    public SuggestionDisplay(Context context) {
        super(context);
        this.suggestionAdapter = new SuggestionAdapter();
        this.candidateAdapter = new CandidateAdapter();
        // 支持候选/快捷建议
        setTagArray(new int[]{4, 16777216});
    }

    @Override
    public final void setExtra(int flags, Object data) {
        FeatureHost host = getLayout().host;
        ItemSource itemSource = host.getItemSource();

        // Read on every call, but used only inside the flag 4 branch.
        DecoderResult candidates = host.getInputService();
        if (BitFlags.hasFlag(flags, 4)) {
            // No result, or zero text entries, falls back to suggestions; the suggestion data
            // itself is refreshed only by the other flag.
            if (candidates == null || candidates.getTextCount() == 0) {
                // 如果没有候选词，默认使用快捷
                if (footerAdapter.adapter != suggestionAdapter) {
                    setAdapter(suggestionAdapter);
                }
            } else {
                // Data is set and listeners notified before the swap, so the adapter already holds
                // the new result when installed; setAdapter is skipped when it is already active.
                CandidateAdapter candidateAdapter = this.candidateAdapter;
                candidateAdapter.candidates = candidates;
                candidateAdapter.notifyListener();
                if (footerAdapter.adapter != candidateAdapter) {
                    setAdapter(candidateAdapter);
                }
            }
        }
        if (BitFlags.hasFlag(flags, 16777216)) {
            // Details are turned on whenever the source has items, even if the current store has
            // no symbols; setDetails then gets null and titles stay as the raw keys.
            boolean enableInfo = itemSource.hasItems();
            CustomSymbolStore info = enableInfo ? itemSource.getCurrentItem() : null;
            if (info == null || info.symbols == null || info.symbols.isEmpty()) {
                suggestionAdapter.setDetails(null, enableInfo);
            } else {
                suggestionAdapter.setDetails(info.symbols, enableInfo);
            }
        }
    }

    @Override
    public final void onBoundsChanged(int left, int top, int right, int bottom) {
        super.onBoundsChanged(left, top, right, bottom);
        // Unlike the selection row, the scroll limit here is the content height.
        maxScrollDistance = getContentHeight();
        maxFlingVelocity = DisplayDimens.getInstance(context).maxSizeFifth;
    }

    @Override
    public final void notifyItemsChanged() {
        super.notifyItemsChanged();
        // Only the candidate adapter has a current pick; while suggestions are shown no drag
        // happens.
        if (footerAdapter.adapter == candidateAdapter && candidateAdapter.candidates != null) {
            int position = candidateAdapter.candidates.getLength();
            if (position >= 0) {
                dragTo(position);
            }
        }
    }

    /**
     * Binds candidate slots: text comes from getText, the slot at the getLength position is
     * locked, and a type 5 tap action carries the position.
     */
    final class CandidateAdapter extends MovableController {

        DecoderResult candidates;

        @Override
        public final Grid layoutItem(int position, Grid view, ViewContainer container) {
            OverlayView child;
            if (view != null) {
                child = (OverlayView) view;
            } else {
                // 候选词
                child = new OverlayView(context);
                child.setDrawable(alphaLayer);
                child.setTag(13);// 候选词的背景
                MultiLineTextDrawable text = new MultiLineTextDrawable();
                text.maxLines = 1;
                text.maxTextSize = 1.0f;

                KeyForegroundDrawable draw = new KeyForegroundDrawable(text);
                draw.applyStyle(scaleHelper, true);

                child.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), draw));
                child.addAction(0, new KeyAction());

                // A release locks the slot before it handles the event; the next bind sets the
                // lock again from getLength.
                child.setTouchHandler(new TouchListener() {
                    @Override
                    public final boolean onTouch(Grid view, MotionEvent event) {
                        OverlayView overlay = (OverlayView) view;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            overlay.setLocked(true);
                        }
                        return overlay.onTouch(overlay, event);
                    }
                });
            }

            //    候选词文本信息
            String text = candidates.getText(position);
            int count = candidates.getLength();
            // 设置文字
            TextDrawable textDrawable = (TextDrawable) child.getItem(0).second;
            textDrawable.setTextSize(scaleHelper.getBaseSize());
            textDrawable.setText(text);
            //    设置选中效果
            if (count == position) {
                // 选中当前输入
                child.setLocked(true);
            } else {
                child.setLocked(false);
            }
            // 设置交互信息
            KeyAction action = child.getAction(0);
            action.type = 5;
            // The position is written on every bind, so recycled views carry the right index.
            action.flags = position;

            return child;
        }

        @Override
        public final Grid transform(Grid view) {
            if (view == null) {
                Grid base = new Grid(context);
                view = base;
                view.setDrawable(alphaLayer);
                view.setTouchHandler((TouchListener) null);
            }
            return view;
        }

        @Override
        public final void drawItem(int position, Grid view, int left, int top, int right, int bottom) {
            OverlayView child = (OverlayView) view;
            child.setBounds(left, top, right, bottom);
            // The text takes the whole slot; no padding is applied here.
            child.getItem(0).first.set(left, top, right, bottom);
        }

        @Override
        public final void moveItem(Grid view, int x, int y) {
            view.setOffset(0, 0);
        }

        @Override
        public final void resizeItem(Grid view, int left, int top, int right, int bottom) {
            view.setBounds(left, top, right, bottom);
        }

        @Override
        public final int getCount() {
            if (candidates == null) {
                return 0;
            }
            return candidates.getTextCount();
        }
    }

    /**
     * Shows custom shortcut items: keys is the source list, titles are what is drawn and subtitles
     * go into the tap action's label; when details are on, a matching symbol supplies both.
     */
    public final class SuggestionAdapter extends MovableController {

        /**
         * Source list; titles and subtitles follow it only after reloadItems runs.
         */
        public List<String> keys;
        private List<String> titles;
        private List<String> subtitles;
        private HashMap<String, CustomSymbol> details;

        /**
         * False until setDetails; while true, layoutItem adds a long-press action to each slot.
         */
        private boolean showDetails = false;

        public SuggestionAdapter() {
            titles = new ArrayList<>();
            subtitles = new ArrayList<>();
        }

        @Override
        public final Grid layoutItem(int index, Grid view, ViewContainer container) {
            OverlayView child;
            if (view != null) {
                child = (OverlayView) view;
            } else {
                child = new OverlayView(context);
                child.setKeyboardVisible(false);
                child.setDrawable(alphaLayer);
                child.setTag(13);// 候选词的背景

                MultiLineTextDrawable text = new MultiLineTextDrawable();
                text.maxLines = 1;
                text.maxTextSize = 1.0f;

                KeyForegroundDrawable draw = new KeyForegroundDrawable(text);
                draw.applyStyle(scaleHelper, true);

                child.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), draw));
                child.addAction(0, new KeyAction());
            }
            //    候选词文本信息
            String name = titles.get(index);
            TextDrawable textDrawable = (TextDrawable) child.getItem(0).second;
            textDrawable.setTextSize(scaleHelper.getBaseSize());
            textDrawable.setText(name);
            // 设置交互信息
            KeyAction action = child.getAction(0);
            action.type = 0;
            // The label is the key itself unless a matching symbol supplied its inputContent.
            action.label = subtitles.get(index);
            //加载显示详情的事件
            if (showDetails) {
                action = child.getAction(1);
                // Action 1 is created once per view; its three-slot array is refilled on every
                // bind with key, title and subtitle.
                if (action == null) {
                    action = new KeyAction();
                    child.addAction(1, action);
                    action.type = 3;
                    action.keyCode = -1335;
                    action.data = new String[3];
                }
                ((String[]) action.data)[0] = keys.get(index);
                ((String[]) action.data)[1] = titles.get(index);
                ((String[]) action.data)[2] = subtitles.get(index);
            } else {
                child.removeDefaultAction();
            }
            return child;
        }

        @Override
        public final Grid transform(Grid view) {
            if (view == null) {
                Grid base = new Grid(context);
                view = base;
                view.setDrawable(alphaLayer);
                view.setTouchHandler((TouchListener) null);
            }
            return view;
        }

        @Override
        public final void drawItem(int position, Grid view, int left, int top, int right, int bottom) {
            OverlayView child = (OverlayView) view;
            child.setBounds(left, top, right, bottom);
            child.getItem(0).first.set(left, top, right, bottom);
        }

        @Override
        public final void moveItem(Grid view, int x, int y) {
            view.setOffset(0, 0);
        }

        @Override
        public final void resizeItem(Grid view, int left, int top, int right, int bottom) {
            view.setBounds(left, top, right, bottom);
        }

        public final void setDetails(HashMap<String, CustomSymbol> details, boolean showDetails) {
            this.showDetails = showDetails;
            this.details = details;
            // The lists are rebuilt at once so the next layout uses the new titles.
            reloadItems();
        }

        @Override
        public final int getCount() {
            if (titles == null)
                return 0;
            return titles.size();
        }

        // 这里还牵扯显示的key和提交名称
        public final void reloadItems() {
            // Both lists are emptied first; with null keys they stay empty and getCount returns 0.
            titles.clear();
            subtitles.clear();
            if (keys == null) {
                refresh();
                return;
            }
            titles.addAll(keys);
            subtitles.addAll(keys);

            if (showDetails && details != null && details.size() > 0) {
                // The lookup reads titles.get(i) before index i is replaced, so it still equals
                // keys[i]; keys [a, b] with b mapped to showName Bee and inputContent bee give
                // titles [a, Bee] and subtitles [a, bee].
                for (int i = 0; i < titles.size(); i++) {
                    CustomSymbol symbol = details.get(titles.get(i));
                    if (symbol != null) {
                        titles.set(i, symbol.showName);
                        subtitles.set(i, symbol.inputContent);
                    }
                }
            }
            // refresh runs on both paths, so the view always follows the new count.
            refresh();
        }
    }
}
