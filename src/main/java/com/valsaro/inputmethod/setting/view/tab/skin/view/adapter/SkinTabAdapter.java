/*
 * Adds view recycling and status indicators on top of the base cell sizing. getView inflates one
 * cell, wraps its views in a TabHolder stored as the view's tag, and reuses that holder when a
 * tagged convertView comes back. Each call then runs bindTag, layoutItem and bindView in that
 * order. As a result, subclasses get holder.key set before binding and see freshly computed sizes
 * and a hidden tagLabel. Subclasses supply the data through the two abstract bind methods and the
 * count and item methods of the adapter.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinMatcher;
import com.valsaro.inputmethod.setting.view.tab.skin.view.holder.SkinItemViews;
import com.valsaro.inputx.R;

public abstract class SkinTabAdapter extends BaseSkinAdapter {

	protected SkinMatcher provider;

	
	public SkinTabAdapter(Context context) {
        super(context);
    }

	@Override
	protected void layoutItem(Holder holder) {
		// The parent must run first because itemHeight, used for the indicator below, is computed
		// there.
		super.layoutItem(holder);
		
		int margin = NumberUtils.dpToPx(context, 5);
    	
		TabHolder mHolder = (TabHolder) holder;
		// Hidden on every layout so a recycled cell does not carry over a status tag; bindView,
		// which runs after this, may show it again.
		mHolder.tagLabel.setVisibility(View.GONE);
        
        // skin stat view size
        int size = (int) (itemHeight / 5.0f);
        // The indicator is a fifth of the cell height tall and 2.07 times that wide; for a 554 px
        // cell that is 110 by 227 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (2.07f * size), size);
        params.gravity = Gravity.LEFT;
        mHolder.indicator.setLayoutParams(params);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TabHolder holder = null;
        // A convertView without a tag was not built here, so it is replaced rather than cast to
        // TabHolder.
        if (convertView == null || convertView.getTag() == null) {
        	// The anonymous SkinItemViews inflates the item layout once and looks up every child
        	// when it is constructed; its getters only return those references.
        	SkinItemViews views = new SkinItemViews() {
        	    private View rootView = inflater.inflate(R.layout.setting_skin_tab_layout_item, null);
        	    private TextView titleView = (TextView) rootView.findViewById(R.id.setting_skin_tab_layout_image_frame_on);
        	    private TextView descView = (TextView) rootView.findViewById(R.id.setting_skin_tab_layout_label);
        	    private ImageView thumbView = (ImageView) rootView.findViewById(R.id.setting_skin_tab_layout_image_frame_preview);
        	    private FrameLayout containerView = (FrameLayout) rootView.findViewById(R.id.setting_skin_tab_layout_image_frame);
        	    private ImageView checkView = (ImageView) rootView.findViewById(R.id.setting_skin_tab_layout_image_indicator);

        	    @Override
        	    public final TextView getTitleView() {
        	        return titleView;
        	    }

        	    @Override
        	    public final TextView getDescView() {
        	        return descView;
        	    }

        	    @Override
        	    public final ImageView getThumbView() {
        	        return thumbView;
        	    }

        	    @Override
        	    public final FrameLayout getContainerView() {
        	        return containerView;
        	    }

        	    @Override
        	    public final View getRootView() {
        	        return rootView;
        	    }

        	    @Override
        	    public final ImageView getCheckView() {
        	        return checkView;
        	    }
        	};
            // The inflated root is what the list shows, while the inner container becomes
            // holder.root and is what layoutItem sizes.
            convertView = views.getRootView();
            
            holder = new TabHolder();
            holder.root = views.getContainerView();
            holder.image = views.getThumbView();
            
            // The title view serves as the status tag (tagLabel), and the description view serves as
            // the visible name (label).
            holder.tagLabel = views.getTitleView();
            holder.label = views.getDescView();
            holder.indicator = views.getCheckView();

            convertView.setTag(holder);
        } else {
            holder = (TabHolder) convertView.getTag();
        }
        
        // Set on each bind, so new and recycled cells get the same scaling.
        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // bindTag runs before layout and binding so that holder.key matches this position when
        // bindView compares it with the image tag.
        bindTag(holder, position);
        
        // set item layout
        layoutItem(holder);
        // bind data view
        bindView(holder, position);
        
        return convertView;
	}
	
	public abstract void bindView(TabHolder holder, int position);
	public abstract void bindTag(TabHolder holder, int position);
	
	protected final class TabHolder extends Holder {
        TextView tagLabel;
        ImageView indicator;
        /*
         * Save the cache key value of image, also used for image sets in the item in the judge whether to filter repeated.
         */
        String key;
    }

}
