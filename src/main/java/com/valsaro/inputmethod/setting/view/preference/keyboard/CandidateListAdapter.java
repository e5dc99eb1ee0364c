/*
 * Binds a CandidateSet to list rows, each with a text icon, title, summary, selection checkbox and
 * drag handle. The owning page sets the candidates field directly and calls notifyDataSetChanged.
 * The icon text size is the item's size multiplied by the scale from the FontScaleProvider, which
 * CustomCandidatePage supplies from its service.
 */
package com.valsaro.inputmethod.setting.view.preference.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.common.util.device.FontUtil;
import com.valsaro.inputmethod.input.view.drawable.TextDrawable;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet.CandidateItem;
import com.valsaro.inputx.R;

public final class CandidateListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private FontScaleProvider scaleProvider;

    /**
     * Written directly by CustomCandidatePage.showItems. When it is null, the list counts as
     * empty.
     */
    CandidateSet candidates;

    public CandidateListAdapter(Context context, FontScaleProvider provider) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        scaleProvider = provider;
    }

    public CandidateItem getCandidate(int position) {
        if (candidates == null)
            return null;

        return candidates.getItem(position);
    }

    /**
     * Both a null set and an empty set give 0 rows, so getView is not asked for a row before data
     * arrives.
     */
    public int getCount() {
        if (candidates == null || candidates.isEmpty())
            return 0;
        else
            return candidates.getCount();
    }

    public Object getItem(int index) {
        return getCandidate(index);
    }

    public long getItemId(int index) {
        return index;
    }

    /**
     * Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder tag
     * only when no convertView is passed in, and every bind then resets all fields so that no
     * stale data is left from a recycled row.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        View row;
        if (convertView == null) {
            row = inflater.inflate(R.layout.custom_cand_listview_item, null);
            ViewHolder holder = new ViewHolder();
            holder.checkBox = (CheckBox) row.findViewById(R.id.custom_cand_select);
            holder.icon = (ImageView) row.findViewById(R.id.custom_cand_icon);
            holder.title = (TextView) row.findViewById(R.id.custom_cand_screen_title);
            holder.summary = (TextView) row.findViewById(R.id.custom_cand_screen_summary);
            holder.divider = (ImageView) row.findViewById(R.id.custom_cand_screen_divider);
            holder.dragHandle = (ImageView) row.findViewById(R.id.drag_handle);
            row.setTag(holder);
        } else {
            row = convertView;
        }

        CandidateItem item = candidates.getItem(index);

        ViewHolder holder = (ViewHolder) row.getTag();
        if (scaleProvider != null) {
            holder.label = null;
        }
        // A fresh drawable and paint are built for every bind. When item.text is set, it is used
        // as the asset font to load, and the label is drawn in that typeface.
        TextDrawable drawble = new TextDrawable();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (item.text != null) {
            paint.setTypeface(FontUtil.loadFromAssets(context, item.text));
        }
        drawble.setPaint(paint);
        drawble.setText(item.label);
        drawble.setAlign(0);
        float scale = item.styleMode;
        // The item's size is multiplied by the provider's scale, so 20 × 1.5 draws the label at
        // 30. The provider is dereferenced without a check here, so the adapter needs a non-null
        // one.
        drawble.setTextSize(scale * scaleProvider.getFontScale());
        drawble.setColor(item.styleFlags);
        holder.icon.setImageDrawable(drawble);
        holder.title.setText(item.name);
        holder.summary.setText(item.desc);
        holder.checkBox.setChecked(item.select);
        // The handle is enabled only for valid items. DragSortListView then takes a disabled
        // handle as a row that should not be dragged.
        holder.dragHandle.setEnabled(item.valid);
        row.setBackgroundResource(R.drawable.setting_tab_plugin_xpreference_bg);
        holder.divider.setVisibility(View.GONE);
        return row;
    }

    /**
     * Implemented by CustomCandidatePage, which returns the scale from its ServiceClient.
     */
    protected interface FontScaleProvider {

        public abstract float getFontScale();
    }

    final class ViewHolder {// xml 里面的控件

        String label;
        CheckBox checkBox;

        ImageView icon;

        TextView title;

        TextView summary;

        ImageView divider;

        ImageView dragHandle;

        private ViewHolder() {
        }

    }
}
