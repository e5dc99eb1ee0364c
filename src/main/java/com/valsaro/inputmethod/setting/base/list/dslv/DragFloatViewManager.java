/*
 * Builds the floating image shown while a list row is dragged. createFloatView copies the visible
 * row into a bitmap and shows it in one reused ImageView sized like the row, and
 * onDestroyFloatView releases that bitmap. The calls are meant to come in pairs, since the bitmap
 * stays in a single field between them.
 */
package com.valsaro.inputmethod.setting.base.list.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Controls the item drag floating view.
 */
public class DragFloatViewManager implements DragSortListView.FloatViewManager {

    /**
     * Background color of dragging item.
     */
    public int backgroundColor = Color.BLACK;
    private ListView listView;
    private ImageView floatView;
    private Bitmap floatBitmap;

    public DragFloatViewManager(ListView lv) {
        listView = lv;
    }

    @Override
    public final View createFloatView(int position) {
        int start = listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        // Converts the adapter position to an index among the on-screen children; for example,
        // position 5 with 1 header and first visible position 3 gives child 3. A row scrolled off
        // screen has no child, so null is returned.
        View itemView = listView.getChildAt(position + start - first);
        if (itemView == null) {
            return null;
        }

        itemView.setPressed(true);
        itemView.setDrawingCacheEnabled(true);
        // Copy the drawing cache, which is released right after

        floatBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);

        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(floatBitmap);
        floatView.setLayoutParams(new ViewGroup.LayoutParams(itemView
                .getWidth(), itemView.getHeight()));
        return floatView;
    }

    @Override
    public void onDragStart(Point point) {

    }

    @Override
    public final void onDestroyFloatView(View floatV) {
        ((ImageView) floatV).setImageDrawable(null);
        floatBitmap.recycle();
        floatBitmap = null;
    }

}
