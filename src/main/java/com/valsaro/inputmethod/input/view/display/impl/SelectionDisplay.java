/*
 * Shows the decoder's text entries in a horizontally scrolling row for selection mode. setExtra,
 * on flag 4, hands the host's DecoderResult to SelectionAdapter and notifies it.
 * notifyItemsChanged then scrolls to the position returned by getLength, the same position that
 * layoutItem locks as the current pick. Each slot sizes itself to its text plus padding and locks
 * itself on release before handling the event.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.HorizontalGridView;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;
import com.valsaro.inputmethod.input.view.group.config.DisplayDimens;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

/**
 * 选区模式
 */
public final class SelectionDisplay extends HorizontalGridView<SelectionDisplay.SelectionAdapter> {

    public SelectionDisplay(Context context) {
        super(context);
        setAdapter(new SelectionAdapter());
        // Tag 4 matches the flag that setExtra handles.
        setTagArray(new int[]{4});
    }

    @Override
    public final void setExtra(int flags, Object data) {
        if (BitFlags.hasFlag(flags, 4)) {
            DecoderResult candidates = getLayout().host.getInputService();
            SelectionAdapter adapter = getAdapter();
            adapter.candidates = candidates;
            adapter.notifyListener();
        }
    }

    @Override
    public final void onBoundsChanged(int left, int top, int right, int bottom) {
        super.onBoundsChanged(left, top, right, bottom);
        // Scrolling is capped at the content width, and fling speed by DisplayDimens.maxSizeFifth.
        maxScrollDistance = getContentWidth();
        maxFlingVelocity = DisplayDimens.getInstance(context).maxSizeFifth;
    }

    @Override
    public final void notifyItemsChanged() {
        super.notifyItemsChanged();
        if (getAdapter().candidates != null) {
            // getLength also gives the selected index; a negative value skips the scroll.
            int position = getAdapter().candidates.getLength();
            if (position >= 0) {
                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        reset();
    }

    protected final class SelectionAdapter extends BaseItemController {

        /**
         * Null until the first setExtra with flag 4; getCount returns 0 in the meantime.
         */
        DecoderResult candidates;

        @Override
        public final Grid layoutItem(int position, Grid view, ViewContainer container) {
            OverlayView child;
            if (view != null) {
                child = (OverlayView) view;
            } else {
                child = new OverlayView(context);
                child.setDrawable(alphaLayer);
                KeyForegroundDrawable drawable = new KeyForegroundDrawable();
                drawable.applyStyle(scaleHelper, true);
                child.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), drawable));
                child.addAction(0, new KeyAction());

                // A release locks the slot before it handles the event, so the tapped entry shows
                // as chosen right away; the next bind sets the lock again from getLength.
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
            TextDrawable textDrawable = (TextDrawable) child.getItem(0).second;
            textDrawable.setTextSize(scaleHelper.getBaseSize());
            textDrawable.setText(candidates.getText(position));
            // 设置交互信息
            KeyAction action = child.getAction(0);
            action.type = 5;
            // Rewritten on every bind, so a reused view never keeps the index of an earlier entry.
            action.flags = position;
            //    设置选中效果
            if (candidates.getLength() == position) {
                // 选中当前输入
                child.setLocked(true);
            } else {
                child.setLocked(false);
            }
            return child;
        }


        @Override
        public final void layout(int position, Grid view, int contentWidth, int contentHeight) {
            OverlayView child = (OverlayView) view;
            MutablePair pair = child.getFirstItem();
            int w = ((TintableDrawable) pair.second).getIntrinsicWidth();
            // Width is text width plus left and right padding, e.g. 50 + 6 + 6 = 62.
            child.setOffset(w + padding.left + padding.right, 0);
        }

        @Override
        public final void drawItem(int position, Grid view, int left, int top, int right, int bottom) {
            OverlayView child = (OverlayView) view;
            child.setBounds(left, top, right, bottom);
            // The text fills the slot, inset by the padding on all four sides.
            child.getItem(0).first.set(left + padding.left, top + padding.top, right - padding.right, bottom - padding.bottom);
        }

        @Override
        public final int getCount() {
            if (candidates == null)
                return 0;
            // Uses getTextCount, the same range that layoutItem indexes with getText.
            return candidates.getTextCount();
        }
    }
}
