/*
 * Sizes skin preview grid cells: subclasses keep the context, inflater and column count here and
 * call layoutItem on a Holder to size its image, label and root container. layoutItem stores
 * itemWidth and itemHeight as a side effect, so code that reads them, such as indicator sizing in
 * subclasses, must run after it. The column count starts at two and reset restores it.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputx.R;

public abstract class BaseSkinAdapter extends BaseAdapter {
	
    /**
     * Image height as a fraction of the inner cell width; both layoutItem versions scale by it.
     */
    protected float aspectRatio = 0.83f;
    protected int columns;
    protected Context context;
    /**
     * Overwritten on every layoutItem call and hold the last computed cell size.
     */
    protected int itemHeight;
    protected int itemWidth;
    protected LayoutInflater inflater;
    
    public BaseSkinAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.columns = 2;
    }

    public final void reset() {
        columns = 2;
    }
    
    protected void layoutItem(Holder holder) {
    	// Top, bottom, left and right margins of the content are 5dp.
    	int margin = NumberUtils.dpToPx(context, 5);
        // Calculate the site width.
        float width = ScreenUtils.getDisplayHeight(context);
        // Reserves two margins per gap, outer edges included; with a 10 px margin, a 1080 px span
        // and two columns this is (1080 - 60) / 2 = 510.
        itemWidth = (int) ((width - margin * 2 * (columns + 1)) / columns);
        
        int innerWidth = itemWidth - margin * 2;
        int imageHeight = (int) (innerWidth * aspectRatio);
        // Set the item height.
        itemHeight = imageHeight + margin;
        int containerHeight = itemHeight;
        // Continuing the example, the inner width is 490 and the image is 406, so itemHeight is
        // 416 here. The label gets a third of that, 138, for a final height of 554.
        int labelHeight = (int) (containerHeight / 3.0f);
        itemHeight += labelHeight;
        // Set thumb view size.
        FrameLayout.LayoutParams blPlane = new FrameLayout.LayoutParams(
                innerWidth, imageHeight);
        blPlane.gravity = Gravity.CENTER_HORIZONTAL;
        blPlane.topMargin = margin;
        holder.image.setLayoutParams(blPlane);

        // set name size    
        holder.label.setWidth(innerWidth);
        holder.label.setHeight(labelHeight);
        holder.label.setGravity(Gravity.CENTER);
        holder.label.setTextColor(context.getResources().getColor(R.color.skin_title_color));
        
        holder.root.setBackgroundResource(R.drawable.setting_skin_preview_bg);
        // set margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.root.getLayoutParams();
        layoutParams.height = itemHeight;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;

    }
    
    protected class Holder {
        public ImageView image;
        public TextView label;
        public FrameLayout root;
    }
}
