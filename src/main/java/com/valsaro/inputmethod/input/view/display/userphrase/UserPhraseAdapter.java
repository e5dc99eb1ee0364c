/*
 * Shows a list of TitledItem as rows inflated from userphrase_listview_item, reusing recycled rows
 * through a ViewHolder kept in each row's tag. Each row shows its trimmed title and an arrow while
 * showArrow is set, and hides its divider only at dividerHiddenIndex. The adapter keeps a
 * reference to the caller's list, so in-place changes to that list show after
 * notifyDataSetChanged.
 */
package com.valsaro.inputmethod.input.view.display.userphrase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.inputmethod.service.assist.device.TitledItem;
import com.valsaro.inputx.R;

import java.util.ArrayList;

/**
 *  自定义短语列表适配器
 */
public final class UserPhraseAdapter extends BaseAdapter {

    private int dividerHiddenIndex;//分割线隐藏的Item顺序号
    private ArrayList<TitledItem> phrases;
    private boolean showArrow;
    private LayoutInflater mInflater;

    public UserPhraseAdapter(Context context, ArrayList<TitledItem> titledItems) {
        // -1 matches no position, so every row starts with its divider visible.
        this.dividerHiddenIndex = -1;
        this.phrases = titledItems;
        showArrow = true;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return phrases.size();
    }

    @Override
    public Object getItem(int position) {
        return phrases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A fresh row needs its child views looked up once; the holder stored as the tag saves
            // that lookup when the row is recycled.
            convertView = mInflater.inflate(R.layout.userphrase_listview_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.item_text);
            holder.divider = (ImageView) convertView.findViewById(R.id.item_divider);
            holder.arrow = (ImageView) convertView.findViewById(R.id.item_arrow);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set on it when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Both visibilities are set on every call because a recycled row keeps the state it had at
        // its previous position.
        if (position == dividerHiddenIndex) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        if (showArrow) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        // Leading and trailing whitespace is trimmed for display only; the stored title is
        // unchanged.
        holder.label.setText(phrases.get(position).getTitle().trim());
        return convertView;
    }


    final class ViewHolder {
        TextView label;
        ImageView divider;
        ImageView arrow;
    }

}
