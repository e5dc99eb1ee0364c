/*
 * Shows a list of SkinInfo entries as theme cells with a thumbnail, a title and an enabled or
 * update status. Entries whose priority is a plain kind get a freshly inflated import button with
 * an album or picture icon. All other entries go through the parent's recycled cell path. There,
 * bindTag builds a name-and-score key, and bindView loads the thumbnail, sets the title and asks
 * the SkinMatcher for the entry's state. setItems supplies the list, and getCount reports zero
 * until it is called.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.data.SkinFileUtils;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinTypeMasks;
import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinMatcher;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinInfo;
import com.valsaro.inputmethod.setting.view.tab.skin.model.SkinPackInfo;
import com.valsaro.inputx.R;

import java.util.List;

public final class SkinThemeAdapter extends SkinTabAdapter {
	/**
	 * Held by reference as passed to setItems; the adapter never copies or changes it.
	 */
	private List<? extends SkinInfo> items;

	public SkinThemeAdapter(Context context, SkinMatcher provider) {
	    super(context);
	    this.provider = provider;
	}
	
	/**
	 * Replaces the parent sizing without calling it. The image is inset by a 7dp pad, the label
	 * gets a fixed height of seven margins, and the indicator a fixed height of six margins.
	 */
	@Override
	protected final void layoutItem(Holder holder) {
	    // 5dp
		int margin = NumberUtils.dpToPx(context, 5);
		// 7dp
		int pad = NumberUtils.dpToPx(context, 7);
		
		// calculate site wdith
        float width = ScreenUtils.getDisplayHeight(context);
        itemWidth = (int) ((width - margin * 2 * (columns + 1)) / columns);
        
        // With a 10 px margin, a 14 px pad and a 1080 px span over two columns, itemWidth is 510,
        // the inner width is 482 and the image is 400 px tall.
        int innerWidth = itemWidth - pad * 2;
        int imageHeight = (int) (innerWidth * aspectRatio);
        // set item height
        itemHeight = imageHeight + margin;
        int containerHeight = margin * 7;
        // Adding one margin and the 70 px label gives a cell height of 480 in that example.
        itemHeight += containerHeight;

        // set thumb view size
        FrameLayout.LayoutParams blPlane = new FrameLayout.LayoutParams(
                innerWidth, imageHeight);
        blPlane.gravity = Gravity.CENTER_HORIZONTAL;
        blPlane.topMargin = pad;
        
        holder.image.setLayoutParams(blPlane);

        // set label size    
        holder.label.setWidth(innerWidth);
        holder.label.setHeight(containerHeight);
        holder.label.setGravity(Gravity.CENTER);
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        holder.label.setTextColor(context.getResources().getColor(R.color.gray_333333));
        
        holder.root.setBackgroundResource(R.drawable.setting_skin_preview_bg);
        // set margin
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.root.getLayoutParams();
        // Same in-place change as the base class, so the root must again be laid out in a
        // LinearLayout.
        layoutParams.height = itemHeight;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        
        TabHolder mHolder = (TabHolder) holder;
        // Hidden here because bindView runs after layoutItem and shows it only for enabled
        // non-network themes.
        mHolder.tagLabel.setVisibility(View.GONE);
        
        // skin stat view size
        int size = (int) (margin * 6);
        // Six margins high regardless of the cell height, so 60 by 124 px at a 10 px margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (2.07f * size), size);
        params.gravity = Gravity.LEFT;
        mHolder.indicator.setLayoutParams(params);

	}

	@Override
	public final void bindView(TabHolder holder, int position) {
		// The cast requires every entry reaching this point to be a SkinPackInfo.
		SkinPackInfo skinItem = (SkinPackInfo) items.get(position);

        int group = skinItem.getPriority();
        ImageView image = holder.image;
        if (!SkinTypeMasks.isPlainKind(group)) {
            Object key = image.getTag();
            // The thumbnail is reloaded only when the image tag is not the String key set by
            // bindTag; a cell whose tag already equals that key skips the load.
            if (key == null || !(key instanceof String) || !key.equals(holder.key)) {
                // A recycled image keeps its previous drawable while loading; the placeholder is
                // used only for a view that has none.
                if (image.getDrawable() == null) {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.setting_clothes));
                }
                // Set the label of ImageView for gaining the correct relationship between image and its position.
                image.setTag(null);
                new StringBuilder().append(skinItem.getName() == null ? skinItem.getTitle() : skinItem.getName()).append(skinItem.getScore());
                ImageLoadHelper.loadImage(context, image, SkinFileUtils.loadSkinImagePath(skinItem));
            }
        }
        
        String title = skinItem.getTitle();
        // A null or empty title hides the label instead of leaving a blank band.
        if (title == null || title.length() == 0) {
        	holder.label.setVisibility(View.GONE);
        } else {
        	holder.label.setVisibility(View.VISIBLE);
        	holder.label.setText(skinItem.getTitle());
        }
        
        // The skin theme conversion for unique identification
        String themeName = skinItem.getName() == null ? skinItem.getTitle() : skinItem.getName();

        // The matcher gets the group and the name, falling back to the title as in bindTag. Any
        // state other than 2 or 5 clears both the tag and the indicator.
        int state = provider.resolve(group, themeName);
        // 2: enabled
        if (state == 2) {
            // Network themes show the enabled image in the indicator. Other themes show the
            // localized enabled text on a green tag and hide the indicator.
            if (SkinTypeMasks.isNetworkGroup(group)) {
                holder.indicator.setImageResource(R.drawable.setting_theme_enabled);
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                String tag = context.getString(R.string.settings_skin_local_enable);
                holder.tagLabel.setText(tag);
                holder.tagLabel.setBackgroundResource(R.color.setting_tab_skin_gridview_item_tag_green_bg);
                holder.tagLabel.setVisibility(View.VISIBLE);
                holder.indicator.setVisibility(View.GONE);
            }
        // 5: update required
        } else if (state == 5) {
            int tag = R.drawable.setting_theme_force_update;
            holder.indicator.setImageResource(tag);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.tagLabel.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
        }
	}

	/**
	 * Replacing the list asks the attached view to redraw its cells through notifyDataSetChanged.
	 */
	public final void setItems(List<? extends SkinInfo> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	

	@Override
	public final void bindTag(TabHolder holder, int position) {
		SkinInfo skinItem = items.get(position);
        // Joins the name, or the title when the name is null, with the score: a null name, the
        // title Ocean and score 3 give Ocean3.
        holder.key = (skinItem.getName() == null ? skinItem.getTitle() : skinItem.getName()) + (skinItem.getScore());
	}

	@Override
	public final int getCount() {
	    return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// A missing list or an out-of-range position returns null rather than throwing.
		return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
	}

	@Override
	// Import entries use their own, non-recycled layout.
	public final  View getView(int position, View convertView, ViewGroup parent) {
	    SkinInfo skinItem = items.get(position);
	    int group = skinItem.getPriority();

	    // Plain kinds ignore convertView and inflate anew. The result carries no tag, so if the
	    // list later recycles it for a theme cell, the parent's getTag check inflates a proper one
	    // instead.
	    if (SkinTypeMasks.isPlainKind(group)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_skin_local_user_defin_bn, null);
	        ImageView image = (ImageView) convertView.findViewById(R.id.setting_skin_local_user_def_icon);
	        TextView title = (TextView) convertView.findViewById(R.id.setting_skin_local_user_def_text);
	        if (skinItem != null) {
	            title.setText(skinItem.getTitle());
	            // 273: import from album, 274: import from picture
	            if (skinItem.getPriority() == 273) {
	                image.setImageResource(R.drawable.setting_skin_import_from_album_icon);
	            } else if (skinItem.getPriority() == 274) {
	                image.setImageResource(R.drawable.setting_skin_import_from_pic_icon);
	            }
	        }
	        return convertView;
	    } else {
	        return super.getView(position, convertView, parent);
	    }
	}
}
