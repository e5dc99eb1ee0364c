/*
 * Grid adapter that renders one icon-and-label cell per entry of two parallel resource-id arrays.
 * On a tap it turns the label id into a numeric share code for the listener, then closes the
 * dialog. ShareDialog also calls codeOf to skip the grid when only one entry exists, so this
 * label-to-code table is the single link between menu entries and share types.
 */
package com.valsaro.share;

import com.valsaro.inputx.R;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class ShareMenuAdapter extends BaseAdapter {

    OnShareItemListener listener;
    Dialog dialog;
    Integer[] textIds;

    private Integer[] iconIds;

    public ShareMenuAdapter(Dialog dialog, Integer[] textIds, Integer[] iconIds, OnShareItemListener listener) {
        this.textIds = textIds;
        this.iconIds = iconIds;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null label array gives an empty grid. iconIds must be at least as long as textIds,
        // since getView indexes both by position.
        return textIds == null ? 0 : textIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell keeps its ViewHolder in the view tag, so findViewById runs only when the
        // cell is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_share, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_dialog_share);
            holder.label = (TextView) convertView.findViewById(R.id.tv_dialog_share);
            holder.root = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(textIds[position]);
        holder.icon.setImageResource(iconIds[position]);

        // The click listener is replaced on every bind, so a recycled cell reports its current
        // position rather than the one it was created for.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSelect(codeOf(textIds[position]));
                }
                if (dialog != null) dialog.dismiss();
            }
        });
        return convertView;
    }

     static final class ViewHolder {
        View root;
        ImageView icon;
        TextView label;
    }

    /**
     * Maps a menu label id to the share type code used downstream; for example the timeline label
     * gives 3, which ShareManager.share may turn into 9. Unknown ids give 0.
     */
    public static int codeOf(int labelId) {
        if(labelId== R.string.share_menu_timeline) return 3;
        if(labelId== R.string.share_menu_weixin) return 2;
        if(labelId== R.string.share_menu_qzone) return 1;
        if(labelId== R.string.share_menu_qq) return 5;
        if(labelId== R.string.share_menu_weibo) return 4;
        if(labelId== R.string.share_menu_copy) return 6;
        if(labelId== R.string.share_menu_message) return 8;
        if(labelId== R.string.share_menu_home) return 7;
        if(labelId== R.string.share_menu_erweima) return 13;
        if(labelId== R.string.share_menu_savepicture) return 11;
        if(labelId== R.string.share_menu_weixinxiaochengxu) return 12;
        if(labelId== R.string.share_menu_open_wechat) return 15;
        if(labelId== R.string.share_menu_long_screenshoot) return 16;
        return 0;
    }

    public interface OnShareItemListener {
        void onSelect(int code);
    }
}
