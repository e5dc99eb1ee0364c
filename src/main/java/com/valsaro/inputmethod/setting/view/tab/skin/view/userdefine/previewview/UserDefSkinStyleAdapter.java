/*
 * Adapter that fills a grid with one cell per entry in FontStyle.fontNames. In normal mode each
 * cell shows "Aa" in the typeface at its position. In bold mode it shows style_1_ic for position 0
 * and style_2_ic for every other position. The cell whose position equals styleData.size shows the
 * selection marker.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.FontStyle;
import com.valsaro.inputx.R;

/**
 * {@link FontStyle}的数据的Adapter，用于{@link UserDefGridView}。
 * 
 */
public final class UserDefSkinStyleAdapter extends BaseAdapter  {
    /**
     * 数据。
     */
    FontStyle styleData;

    private LayoutInflater mlinflater = null;

    /**
     * 构造函数，传入ActivityContext。
     * 
     * @param context Activity的context
     * @param fontStyle 字体样式的数据
     */
    public UserDefSkinStyleAdapter(final Context context, FontStyle fontStyle) {
        mlinflater = LayoutInflater.from(context);
        styleData = fontStyle;
    }

    public final int getCount() {
        // When typefaces is non-empty it must have at least as many entries as fontNames, since
        // getView indexes it by position.
        return styleData.fontNames.length;
    }

    public final Object getItem(final int position) {
        // No item objects are exposed; callers must work from the position or the item id, which
        // equals the position.
        return null;
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;
        ItemViewHolder holder = null;
        // Inflates a cell and caches its child views in a holder; recycled views reuse the holder
        // from their tag.
        if (convertView == null) {
            view = mlinflater.inflate(R.layout.setting_user_define_skin_item, null);
            // Layout params are applied only when a cell is first inflated, and recycled cells
            // keep them.
            if(styleData.layoutParams !=null){
            	view.setLayoutParams(styleData.layoutParams);
            }
            
            holder = new ItemViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.setting_user_define_skin_item_text);
            holder.selectedView = (ImageView) view.findViewById(R.id.setting_user_define_skin_item_selected);
            holder.backgroundView = (ImageView) view.findViewById(R.id.setting_user_define_skin_item_backimg);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }
        // In bold mode the text is never set to "Aa", so the cell relies on its background icon.
        if(!styleData.bold){
        	holder.textView.setText("Aa");
        }
        if(styleData.typefaces!=null && styleData.typefaces.length>0){
        	holder.textView.setTypeface(styleData.typefaces[position]);	
        }
        if(styleData.bold){
        	holder.backgroundView.setBackgroundResource(position==0?R.drawable.style_1_ic:R.drawable.style_2_ic);
        }
        
        // styleData.size serves as the selected index, e.g. size 2 marks the third cell and hides
        // the marker on all others.
        holder.selectedView.setVisibility((styleData.size== position) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    final class ItemViewHolder {
        TextView textView;
        ImageView selectedView;
        ImageView backgroundView;
    }
}
