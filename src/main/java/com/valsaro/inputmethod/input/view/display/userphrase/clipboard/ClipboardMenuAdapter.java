/*
 * Supplies the clipboard list's rows, each showing one ClipboardEntry's content text. The entries
 * sit in the package-visible items field, which ClipboardMenuView assigns and edits in place, so
 * notifyDataSetChanged must follow every change. While items is null the list reports zero rows.
 */
package com.valsaro.inputmethod.input.view.display.userphrase.clipboard;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valsaro.inputmethod.service.clipboard.model.ClipboardEntry;
import com.valsaro.inputx.R;

import java.util.List;

public final class ClipboardMenuAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater inflater;
    /**
     * Shared with ClipboardMenuView, which replaces it after a load and removes from it directly;
     * null means nothing has loaded yet.
     */
    List<ClipboardEntry> items;

    public ClipboardMenuAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public ClipboardEntry getClipboardItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getClipboardItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes once an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their holder in the view tag, so findViewById runs only when a row is
        // first inflated.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_clipboard_menu, null);
            holder.textView = (EmojiAppCompatTextView) convertView.findViewById(R.id.item_clipboard_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) (convertView.getTag());
        }

        ClipboardEntry item = getClipboardItem(position);
        holder.textView.setText(item.content);
        return convertView;
    }

    static final class ViewHolder {
        EmojiAppCompatTextView textView;
    }
}
