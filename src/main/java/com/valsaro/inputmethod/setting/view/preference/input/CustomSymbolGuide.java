/*
 * Builds a numbered, read-only guide list for custom symbols. initialize inflates the layout and
 * pairs a string array of titles with two parallel drawable arrays. It hands all three to
 * GuideAdapter, which fills one recycled row per title. Clicks reach onClick, and only the back
 * button leads anywhere, to the navigator's goBack. initialize must run before getView or show use
 * the views, since rootView and every widget field are assigned only there.
 */
package com.valsaro.inputmethod.setting.view.preference.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputmethod.setting.view.manager.api.SettingViewNavigator;
import com.valsaro.inputx.R;

/**
 * 自定义符号引导设置项
 */
public final class CustomSymbolGuide extends BaseSettingView implements View.OnClickListener{

    /**
     * Stays null until initialize inflates it; getView returns whatever is here.
     */
    private View rootView;
    /**
     * Navigator that receives goBack when the back button is clicked.
     */
    private SettingViewNavigator listener;
    private ImageView backButton;
    private ListView contentList;
    private Button tryButton;
    
    /**
     * Only stores the navigator and clears the widget fields; all views are found later in
     * initialize.
     */
    public CustomSymbolGuide(Activity activity, SettingViewNavigator listener) {
        super(activity);
        backButton = null;
        contentList = null;
        tryButton = null;
        this.listener = listener;
    }

    @Override
    public void initialize(Intent intent) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.custom_symbol_setting_guide, null);
        // The title count sets the row count, and the two int arrays are indexed by the same
        // position. Each must have at least as many entries as there are titles, or getView throws
        // ArrayIndexOutOfBoundsException.
        String[] itemTitles = activity.getResources().getStringArray(R.array.settings_custom_symbol_guide_title_values);
        // -1 marks an item without background
        int[] itemBgResIds = new int[]{
                R.drawable.setting_punctuation_3, 
                -1, 
                R.drawable.setting_punctuation_1, 
                R.drawable.setting_punctuation_1, 
                -1
        };
        // Foreground image for each row; unlike the background, it is set for every row with no -1
        // sentinel.
        int[] itemImageResIds = new int[]{
                R.drawable.setting_punctuation_hand_3,
                R.drawable.setting_punctuation_1,
                R.drawable.setting_punctuation_hand_2,
                R.drawable.setting_punctuation_hand_1,
                R.drawable.setting_punctuation_done
        };
        contentList = (ListView) rootView.findViewById(R.id.guide_content_listview);
        GuideAdapter adapter = new GuideAdapter(activity, itemTitles, itemBgResIds, itemImageResIds);
        contentList.setAdapter(adapter);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        tryButton = (Button) rootView.findViewById(R.id.try_btn);
        // A ColorStateList rather than a single color, so the text color follows the button's
        // pressed and enabled states.
        tryButton.setTextColor(activity.getResources().getColorStateList(R.color.custom_symbol_try_btn_text_color));
        backButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(Intent intent) {
        
    }
    
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getViewType() {
        return 9984;
    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the stored back button, so any other view passed in does
        // nothing.
        if (view == backButton) {
            listener.goBack();
        }
    }

    @Override
    public void pause() {
        
    }
    
    /**
     * Inner non-static class; it reads only its own copies of the three arrays and the context
     * given to its constructor.
     */
    public final class GuideAdapter extends BaseAdapter {
        
        private Context context;
        private int[] backgroundResIds;
        private int[] imageResIds;
        private String[] titles;
        
        public GuideAdapter(Context context, String[] names, int[] itemBgResIds, int[] itemImageResIds) {
            super();
            this.context = context;
            this.titles = names;
            this.backgroundResIds = itemBgResIds;
            this.imageResIds = itemImageResIds;
        }

        public int getCount() {
            // The row count comes from titles alone; the drawable arrays are never length-checked
            // here.
            return titles.length;
        }

        public Object getItem(int position) {
            // Rows carry no item object, so callers must map a position back to the arrays
            // themselves.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            GuideItemHolder holder;
            // View-holder pattern: a new row is inflated once and its three children are cached in
            // a tag, and a recycled row gets the holder back from that tag, so findViewById runs
            // only for new rows.
            if (convertView == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.custom_symbol_setting_guide_item, null);
                holder = new GuideItemHolder();
                holder.numberText = (TextView) rootView.findViewById(R.id.guide_item_num_textview);
                holder.titleText = (TextView) rootView.findViewById(R.id.guide_item_title_textview);
                holder.imageView = (ImageView) rootView.findViewById(R.id.guide_item_imageview);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (GuideItemHolder) rootView.getTag();
            }
            // Numbers are one-based, so position 0 shows "1" and position 4 shows "5".
            holder.numberText.setText((position + 1) + "");
            holder.titleText.setText(titles[position]);
            // Clear first because a recycled row keeps its old background. Row 0
            // (setting_punctuation_3) reused for row 1 (-1) would otherwise still show
            // setting_punctuation_3.
            holder.imageView.setBackgroundDrawable(null);
            if (-1 != backgroundResIds[position]) {
                holder.imageView.setBackgroundResource(backgroundResIds[position]);
            }
            holder.imageView.setImageResource(imageResIds[position]);
            return rootView;
        }
    }
    
    /**
     * Filled once per inflated row and stored as that row's tag.
     */
    public static final class GuideItemHolder {
        TextView numberText;
        TextView titleText;
        ImageView imageView;
    }
    
}
