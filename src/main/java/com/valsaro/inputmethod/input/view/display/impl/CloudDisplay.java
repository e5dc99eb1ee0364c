/*
 * Shows cloud-mode candidates as a paged strip of tappable slots. setExtra, on flag 1, hands the
 * host's DecoderResult to CloudAdapter, notifies it, and asks the symbol provider for whichever of
 * its two icons is still missing; onFinish stores each icon when it comes back. The adapter builds
 * or reuses one OverlayView per candidate, reports its width in layout and places its text and
 * trailing hint icon in drawItem. Touches pass through onTouchEvent, which highlights the pressed
 * slot, and then onTouch, which reports the chosen index to the bound SelectListener before the
 * slot handles the event itself.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.controller.api.SymbolProvider;
import com.valsaro.inputmethod.input.view.display.listener.Settable;
import com.valsaro.inputmethod.input.view.display.listener.Stateful;
import com.valsaro.inputmethod.input.view.display.listener.TouchTarget;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.MultiLineTextDrawable;
import com.valsaro.inputmethod.input.view.drawable.ResourceDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ImageScaler;
import com.valsaro.inputmethod.input.view.grid.MultiExtendIrregularPager;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.MovableController;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;
import com.valsaro.inputmethod.input.view.grid.controller.StateListener;
import com.valsaro.inputmethod.input.view.grid.controller.TouchListener;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.engine.config.InputFlags;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputx.R;

/**
 * 云输入模式下的候选框
 */
public class CloudDisplay extends MultiExtendIrregularPager implements TouchListener, TouchTarget, Stateful, Settable, IndexedFinishCallback {

    private static final String TAG = "b";

    /**
     * Created on first need in layoutItem from a local resource, then shared by every slot built
     * on that path.
     */
    private TintableDrawable cloudIcon;
    /**
     * Filled by onFinish for symbol 2002; while it stays null, every setExtra with flag 1 requests
     * it again.
     */
    private TintableDrawable countIcon;
    /**
     * Filled by onFinish for symbol 2001 and shown after a candidate's text when its score passes
     * AssetExtractor.isReadableFlag; until it arrives no slot gets an icon.
     */
    private TintableDrawable hintIcon;
    private SelectListener listener; // 在索引选择时，发出事件
    /**
     * Kept after ACTION_UP; only onChildAdded drops it, when the same view is added as a child
     * again.
     */
    private OverlayView activeItem; // 记录当前被点击的子节点
    /**
     * Upper text size for candidate text, 0.8 of the screen text size; for example 40 gives 32.
     */
    private float iconSize;

    public CloudDisplay(Context context) {
        super(context);
        setAdapter(new CloudAdapter());
        // 设置支持的事件
        setTagArray(new int[]{1});
        iconSize = ScreenUtils.getTextSize(context) * 0.8f;
    }

    @Override
    public final void setExtra(int flags, Object data) {
        // Only flag bit 1 triggers a refresh; any other flag leaves the adapter data untouched.
        if (BitFlags.hasFlag(flags, 1)) {
            FeatureHost host = getLayout().host;
            DecoderResult candidates = host.getInputService();
            // 更新数据
            CloudAdapter adapter = (CloudAdapter) helper.adapter;
            // The assignment comes before notifyListener, so listeners already see the new count
            // when they are told.
            adapter.candidates = candidates;
            DebugLog.debug(TAG, "count: " + (adapter.candidates != null ? adapter.candidates.getCount() : 0));
            adapter.notifyListener();
            // 加载尚未获取的图标
            SymbolProvider provider = host.getSymbols();
            // Icons come back through onFinish under 2001 or 2002; until one is stored it is
            // requested again on each update.
            if (countIcon == null) {
                provider.loadSymbolViews(2002, this);
            }
            if (hintIcon == null) {
                provider.loadSymbolViews(2001, this);
            }
        }
    }

    @Override
    public final void bind(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void bind(StateListener listener) {
        setListener(listener);
    }

    @Override
    public final void onChildAdded(Grid child) {
        super.onChildAdded(child);
        // A view that is re-added after recycling loses its pressed highlight, so new content does
        // not start out looking pressed.
        if (activeItem == child) {
            activeItem.setActive(false);// 设置选中颜色
            activeItem = null;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The base pager handles the gesture first and its result is returned unchanged; this
        // method only adds highlighting.
        boolean ret = super.onTouchEvent(event);
        boolean active;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // touchTarget is what the base class resolved for this press; targets that are not
                // OverlayView, such as the plain Grid from transform, get no highlight.
                Grid selected = touchTarget;
                if (selected == null || !(selected instanceof OverlayView)) {
                    return ret;
                }
                activeItem = (OverlayView) selected;
                active = true;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Up or cancel only clears the highlight of a slot pressed earlier; with no prior
                // press on a slot nothing changes.
                if (activeItem != null) {
                    active = false;
                    break;
                } else {
                    return ret;
                }
            }
            default:
                return ret;
        }
        // Reached only from a press on a slot, or from up or cancel after one.
        activeItem.setActive(active);// 设置选中颜色
        return ret;
    }

    @Override
    public final boolean onTouch(Grid view, MotionEvent event) {
        // Only candidate slots get this handler from layoutItem, and their data is always the
        // Integer index, so both casts hold.
        OverlayView child = (OverlayView) view;
        int index = (Integer) child.getData();
        // 按下时通知所选索引，抬起或取消时通知 0
        int p = 0;
        // ACTION_DOWN has no break: it sets p to the index and falls into the shared notify, so a
        // press reports the index while up or cancel report 0, and moves report nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                p = index;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSelect(view, p);
                }
        }
        // The slot processes the event only after the listener has been told, and its result
        // becomes the return value.
        return child.onTouch(view, event);
    }

    @Override
    public final void onBoundsChanged(int left, int top, int right, int bottom) {
        super.onBoundsChanged(left, top, right, bottom);

    }

    @Override
    public final boolean isSelected() {
        return false;
    }


    @Override
    public final void setMode(int mode) {
        // 1 goes to the previous page and 3 to the next (page keys -1014/-1015). Other modes are ignored.
        if (mode == 1) {
            previousPage();
        } else if (mode == 3) {
            nextPage();
        }
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final int getState() {
        return 0;
    }

    @Override
    public final int getItemStart() {
        return itemStart;
    }

    @Override
    public final int getVisibleItemCount() {
        return childCount;
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        reset();
    }

    @Override
    public void onFinish(int index, boolean success, Object data) {
        // data is cast without a check, so the provider has to pass a TintableDrawable; indexes
        // other than 2001 and 2002 are dropped.
        TintableDrawable drawable = (TintableDrawable) data;
        if (index == 2001) {
            hintIcon = drawable;
        } else if (index == 2002) {
            countIcon = drawable;
        }
    }

    /**
     * Supplies the cloud slots: getCount and layoutItem read the DecoderResult set by setExtra,
     * layout reports each slot's width and drawItem places its text and icon.
     */
    protected final class CloudAdapter extends MovableController {

        /**
         * Null until the first setExtra with flag 1; getCount returns 0 in the meantime.
         */
        DecoderResult candidates;

        @Override
        public final int getMode() {
            return 2;
        }

        @Override
        public final int getLength(int position) {
            // Returns 0 for every position, which layoutItem and drawItem treat as the text case.
            candidates.getCandidate(position);
            return 0;
        }

        @Override
        public final Grid layoutItem(int index, Grid view, ViewContainer container) {
            // 最后一条时，检查是否需要扩充条目数
            if (index == itemCount - 1) {
                // The count grows only when the last known slot is laid out: if isEnd holds at
                // itemCount and the result now has more entries, the count jumps, e.g. itemCount
                // 10 with count 15 becomes 15.
                boolean first = candidates.isEnd(itemCount);
                int count = candidates.getCount();
                if (first && count > itemCount) {
                    setItemCount(count);
                }
            }
            // 长度为0时显示候选词，否则显示云图标
            if (getLength(index) == 0) {
                OverlayView child;
                KeyForegroundDrawable drawable;
                // A reused view already carries its text drawable as item 0, so only the content
                // below is refreshed.
                if (view != null) {
                    child = (OverlayView) view;
                    drawable = (KeyForegroundDrawable) child.getItem(0).second;
                } else {
                    // 构造候选词槽背景节点
                    child = new OverlayView(context);
                    child.setTag(12);
                    child.setKeyboardVisible(false);
                    // alphaLayer is only the starting drawable; every bind then replaces it with
                    // the hint icon or null.
                    child.setDrawable(alphaLayer);

                    // 构造候选词槽文字节点
                    MultiLineTextDrawable text = new MultiLineTextDrawable();
                    text.maxTextSize = iconSize;
                    text.ellipsizeAtStart = true;
                    text.ellipsis = "...";
                    text.lineSpacing = (int) context.getResources().getDimension(R.dimen.DIP_2);

                    drawable = new KeyForegroundDrawable(text);
                    drawable.applyStyle(scaleHelper, true);
                    drawable.setStyle(1);
                    child.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), drawable));
                    // Action 0 is the tap and action 1 the long press; both are rewritten on every
                    // bind.
                    child.addAction(0, new KeyAction());
                    child.addAction(1, new KeyAction());// 长按对应的动作
                }
                // 更新内容
                final UserSettings settings = getLayout().host.getKeyboard();
                // Recomputed on every bind so a change in settings reaches reused views; base 40
                // with ratio 120 gives 48.
                drawable.setTextSize(scaleHelper.getBaseSize() * settings.candidateTextSizeRatio / 100.0F);
                MultiLineTextDrawable text = (MultiLineTextDrawable) drawable.getDrawable();

                // Set on every bind because a reused view can move between index 0 and the other
                // indexes.
                if (index == 0) {//首页为两行
                    text.maxLines = 2;
                } else {//其他的一行
                    text.maxLines = 1;
                }

                Candidate candidate = candidates.getCandidate(index);
                drawable.setText(candidate.getText());
                int score = candidate.getScore();

                // The slot's own drawable serves as the trailing icon that layout and drawItem
                // reserve room for.
                child.setDrawable(AssetExtractor.isReadableFlag(score) ? hintIcon : null);
                // Punctuation entries get a fixed key code and a cleared long-press action; all
                // other entries carry their index in the flags of both the tap and the long-press
                // action.
                if (InputFlags.isPunctuation(score)) {
                    KeyAction action = child.getAction(0);
                    action.type = 3;
                    action.keyCode = -1110;
                    child.getAction(1).reset();
                } else {
                    KeyAction action = child.getAction(0);
                    action.type = 4;
                    action.flags = index;
                    action = child.getAction(1);
                    action.type = 10;
                    action.flags = index;
                }
                // onTouch reads this Integer back to learn which candidate was pressed.
                child.setData(Integer.valueOf(index));
                child.setTouchHandler(CloudDisplay.this);
                return child;
            }
            OverlayView child;
            if (view != null) {
                child = (OverlayView) view;
            } else {
                child = new OverlayView(context);
                child.setDrawable(alphaLayer);
                if (cloudIcon == null) {
                    cloudIcon = new ResourceDrawable(context, R.drawable.cloud);
                }
                child.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), cloudIcon));
            }
            return child;
        }

        @Override
        public final Grid transform(Grid view) {
            // With no view to reuse, returns a new Grid with the shared background and no touch
            // handler.
            if (view == null) {
                Grid base = new Grid(context);
                view = base;
                base.setTouchHandler((TouchListener) null);
                view.setDrawable(alphaLayer);
            }
            return view;
        }

        @Override
        public final void layout(int position, Grid view, int width, int height) {
            OverlayView child = (OverlayView) view;
            TintableDrawable content = child.getItem(0).second;
            TintableDrawable icon = child.getDrawable();
            // Width is left padding plus text width plus the wider of icon width and right
            // padding, e.g. 8 + 60 + max(24, 10) = 92.
            child.setOffset(padding.left + content.getIntrinsicWidth() + Math.max(icon != null ? icon.getIntrinsicWidth() : 0, padding.right), 0);
        }

        @Override
        public final void drawItem(int position, Grid view, int left, int top, int right, int bottom) {
            OverlayView child = (OverlayView) view;
            child.setBounds(left, top, right, bottom);
            int l = left + padding.left;
            int t = top + padding.top;
            int b = bottom - padding.bottom;
            TintableDrawable drawable = child.getDrawable();
            int iconWidth;
            if (drawable != null) {
                iconWidth = drawable.getIntrinsicWidth();
            } else {
                iconWidth = 0;
            }
            // The right edge leaves room for the icon or the right padding, whichever is wider,
            // e.g. right 200, icon 24 and padding 10 give 176.
            int r = right - Math.max(iconWidth, padding.right);
            int state = getLength(position);
            MutablePair pair = child.getItem(0);
            // Text stops at its natural width or at r, whichever comes first: l 8 with width 60
            // gives 68, while width 200 is cut to 176.
            int end = Math.min(((TintableDrawable) pair.second).getIntrinsicWidth() + l, r);
            if (state == 0) {
                ((Rect) pair.first).set(l, t, end, b);
            } else if (state == 1) {
                // State 1 centres the drawable inside the same box, using the shared scratch rect.
                Grid.tmpRect.set(l, t, end, b);
                ImageScaler.scaleDrawableRect((Rect) pair.first, (Drawable) pair.second, ImageView.ScaleType.CENTER, Grid.tmpRect);
            }

            if (drawable != null) {
                // The icon sits right after the text at its intrinsic size, aligned to the top
                // padding.
                child.setPrimaryBounds(end, t, iconWidth + end, drawable.getIntrinsicHeight() + t);
            }
        }

        @Override
        public final void moveItem(Grid view, int x, int y) {
            // A move resets the offset to zero instead of shifting the view.
            view.setOffset(0, 0);
        }

        @Override
        public final void resizeItem(Grid view, int left, int top, int right, int bottom) {
            view.setBounds(left, top, right, bottom);
        }

        @Override
        public final int getCount() {
            if (candidates != null)
                return candidates.getCount();
            return 0;
        }
    }

}
