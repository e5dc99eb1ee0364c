/*
 * Shows a horizontal row of strings and keeps one selected index. Each item is an OverlayView
 * holding a text drawable and a cursor drawable, and layoutItem locks the view whose position
 * matches selectedIndex. Touch down and move select the child under the finger through dragTo,
 * which locks that child and unlocks the rest; any other action copies the chosen string into
 * itemDecorator.label. itemStyle must be set on the adapter before the first item view is created.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.view.display.impl.KeyAction;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.input.view.display.mode.DrawableStates;
import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.StateSelectorDrawable;
import com.valsaro.inputmethod.input.view.drawable.ResourceDrawable;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.input.view.grid.controller.BaseItemController;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputx.R;

import java.util.List;

public class SelectableGrid extends HorizontalGridView<SelectableGrid.StringListAdapter> {

    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private static final String TAG = "f";
    {
        fillPending = true;
    }

    public ImeContext selectionHandler;
    public int itemSpacing;

    public int itemPadding;
    public TintableDrawable indicator;


    public int itemWidth;
    public int itemGap;

    public int maxVisibleItems;
    public KeyAction itemDecorator;

    public SelectableGrid(Context context) {
        super(context);
        setAdapter(new StringListAdapter());
        itemGap = (int) this.context.getResources().getDimension(R.dimen.DIP_10);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        DebugLog.debug(TAG, "touchEvent:  event: " + event.getX());
        // Every child whose x range holds the touch is selected in turn, so with overlapping
        // children the last one wins; with one item or none, nothing is selected.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

            int count = childCount;
            for (int i = 0; i < count; i++) {
                Grid child = getChildAt(i);
                DebugLog.debug(TAG, "touchEvent: " + child.left + " abx: " + child.getAbsoluteLeft() + " scollx:  " + getLeft() + " " + getOrder());

                if(!child.containsX(event.getX())||getAdapter().getCount()<=1){
                    continue;
                }
                DebugLog.error(TAG,"select index: "+i);
                dragTo(i);
            }
        } else {

            // Other actions copy the chosen text into itemDecorator, which must already be set.
            // With no items, or with more than one item and no selection, the label is left as it
            // is.
            if (adapter.getCount() == 1 || (selectedIndex >= 0 && selectedIndex < adapter.getCount())) {
                String text=(adapter.getCount() == 1 ? adapter.getItem(0) : adapter.getItem(selectedIndex));
                itemDecorator.label=text;
            }
        }



        return super.onTouchEvent(event);
    }

    @Override
    public final void onBoundsChanged(int left, int top, int right, int bottom) {
        super.onBoundsChanged(left, top, right, bottom);
    }



    public final void dragTo(int pos) {
        // A repeated selection returns early, so the loop runs only on a change. pos is a child
        // index, and every child must be an OverlayView.
        if (selectedIndex == pos) return;

        selectedIndex = pos;
        for (int i = 0, count = childCount; i < count; i++) {
            OverlayView child = (OverlayView) getChildAt(i);
            if(pos ==i)
            {
                child.setLocked(true);
            }
            else
            {
                child.setLocked(false);
            }
        }
    }

    /**
     * getCount treats a null list as empty, but getItem and layoutItem read items directly, so
     * items must be set before any position is requested.
     */
    public final class StringListAdapter extends BaseItemController {
        public List<String> items;

        public TextDrawable itemStyle;

        public int rowHeight;

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        public final String getItem(int position) {
            return items.get(position);
        }

        @Override
        public final Grid layoutItem(int position, Grid convertView, ViewContainer parent) {
            // A recycled view is reused as is; only a new view gets its two drawables, in the
            // order drawItem relies on: text at index 0, cursor at index 1.
            OverlayView view = convertView != null ? (OverlayView) convertView : null;

            if (view == null) {
                view = new OverlayView(SelectableGrid.this.context);

                KeyForegroundDrawable textItem = new KeyForegroundDrawable();
                textItem.setPaint(itemStyle.getPaint());
                textItem.setBaseSize(itemStyle.getBaseSize());
                // Text uses itemStyle's color normally and white when selected.
                textItem.setStateColor(DrawableStates.NORMAL, itemStyle.getColor());
                textItem.setStateColor(DrawableStates.SELECTED, Color.WHITE);
                view.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), textItem));


                ResourceDrawable cursor =
                        new ResourceDrawable(SelectableGrid.this.context, R.drawable.rect_red_fa163c);

                StateSelectorDrawable cursorItem = new StateSelectorDrawable();
                // The cursor has a drawable for the selected state only.
                cursorItem.addState(DrawableStates.SELECTED, cursor);

                view.addItem(new MutablePair<Rect, TintableDrawable>(new Rect(), cursorItem));

            }


            final String text = items.get(position);

            KeyForegroundDrawable textItem = (KeyForegroundDrawable) view.getFirstItem().second;


            textItem.setText(text);


            // The tag holds the adapter position of the item.
            view.setTag(Integer.valueOf(position));

            // Set the lock from selectedIndex every time, since a recycled view may carry another
            // item's state.
            if (position == selectedIndex) {
                view.setLocked(true);
            } else {

                view.setLocked(false);

            }

            return view;
        }

        // Measures an item at the row height
        @Override
        public final void layout(int pos, Grid child, int childWidth, int childHeight) {
            OverlayView overlay = (OverlayView) child;
            getCount();
            overlay.setOffset(rowHeight, childHeight);
        }

        // Places an item and both of its drawables
        @Override
        public final void drawItem(int position, Grid child, int left, int top, int right, int bottom) {

            OverlayView view = (OverlayView) child;

            // The view and both drawable rectangles get the same bounds, so the text and the
            // cursor fill the whole cell.
            view.setBounds(left, top, right, bottom);
            view.getItem(0).first.set(left, top, right, bottom);
            view.getItem(1).first.set(left, top, right, bottom);

        }
    }
}
