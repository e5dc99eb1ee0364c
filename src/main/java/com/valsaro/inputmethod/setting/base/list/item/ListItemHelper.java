/*
 * Builds two-line setting rows: a title with an optional summary beneath it, above a divider at
 * the bottom, read from a ListActionListener. getView builds the view tree only when no recycled
 * view is given and keeps its text views in a ViewHolder tag. On every call it then refills the
 * title and summary from the data source. A null summary hides the summary line, leaving the title
 * alone in the vertically centred text block.
 */
package com.valsaro.inputmethod.setting.base.list.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.setting.base.list.data.ListActionListener;
import com.valsaro.inputx.R;

public final class ListItemHelper extends ListItem
{

    /**
     * Only a ListActionListener is accepted here, which is what keeps the casts of dataSource in
     * getView valid.
     */
    public ListItemHelper(Context context, ListActionListener dataSource)
    {
        super(context, dataSource);
    }

    /**
     * Read once for each newly built row; nothing here changes it, so every built row gets the
     * divider.
     */
    private boolean showDivider = true;

    /**
     * Caches the two text views of a row; it is stored as the row's tag so a recycled row is
     * refilled without searching its tree.
     */
    final class ViewHolder
    {
        TextView titleView;
        TextView summaryView;
    }

    @Override
    public final View getView(int position, View convertView)
    {
        // A null convertView means ListView has no row to recycle. Otherwise the view must be one
        // built by this method, because its tag is cast to ViewHolder below.
        if (convertView == null)
        {
            ViewHolder holderView = new ViewHolder();
            RelativeLayout itemView = new RelativeLayout(context);
            // The row height is fixed by a dimension, and AbsListView.LayoutParams are used
            // because the row is a ListView child.
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    (int) context.getResources().getDimension(R.dimen.setting_common_item_two_height)));
            itemView.setBackgroundResource(R.drawable.setting_listview_item);
            LinearLayout layoutTextParent = new LinearLayout(context);
            RelativeLayout.LayoutParams layoutParentTextParam = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Pins the text block to the left and centres it vertically inside the fixed-height
            // row.
            layoutParentTextParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParentTextParam.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParentTextParam.addRule(RelativeLayout.LEFT_OF, 3);
            layoutParentTextParam.leftMargin = (int) context.getResources().getDimension(R.dimen.setting_common_item_margin_left);
            layoutTextParent.setLayoutParams(layoutParentTextParam);
            // The title sits above the summary.
            layoutTextParent.setOrientation(LinearLayout.VERTICAL);
            holderView.titleView = new TextView(context);
            holderView.titleView.setSingleLine(true);
            holderView.titleView.setId(2);
            holderView.titleView.setTextColor(context.getResources().getColor(R.color.setting_common_item_title_text_color));
            holderView.titleView.setIncludeFontPadding(false);
            holderView.titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.setting_common_item_two_title_text_size));
            // A single line with an end ellipsis keeps long titles from growing the fixed-height
            // row.
            holderView.titleView.setEllipsize(TextUtils.TruncateAt.END);
            holderView.titleView.setText(((ListActionListener) dataSource).getTitle(position));
            LinearLayout.LayoutParams titleViewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holderView.titleView.setLayoutParams(titleViewParam);
            layoutTextParent.addView(holderView.titleView);
            holderView.summaryView = new TextView(context);
            holderView.summaryView.setSingleLine(true);
            holderView.summaryView.setIncludeFontPadding(false);
            holderView.summaryView.setTextColor(context.getResources().getColor(R.color.setting_common_item_summary_text_color));
            holderView.summaryView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.setting_common_item_two_summary_text_size));
            holderView.summaryView.setEllipsize(TextUtils.TruncateAt.END);
            holderView.summaryView.setText(((ListActionListener) dataSource).getTitle(position));
            LinearLayout.LayoutParams summaryViewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin spaces the summary from the title, and the right margin keeps it off
            // the row's right edge.
            summaryViewParam.topMargin = (int) context.getResources().getDimension(R.dimen.setting_common_list_text_space);
            summaryViewParam.rightMargin = (int) context.getResources().getDimension(R.dimen.setting_common_item_margin_right_short);
            holderView.summaryView.setLayoutParams(summaryViewParam);
            layoutTextParent.addView(holderView.summaryView);
            itemView.addView(layoutTextParent);
            if (DebugLog.isEnabled())
            {
                DebugLog.debug("TwoLineItem",
                        "getView: initView has action " + position);
            }
            // The divider spans the full width and is aligned to the bottom of the row, so it sits
            // on the row's lower edge.
            if (showDivider)
            {
                ImageView iView = new ImageView(context);
                iView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_list_separate));
                RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        (int) context.getResources().getDimension(R.dimen.setting_common_list_divider_height));
                rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                iView.setLayoutParams(rparam);
                itemView.addView(iView);
            }
            // The holder tag is what lets the refill code below work on both new and recycled
            // rows.
            itemView.setTag(holderView);
            convertView = itemView;
        }
        if ((position == 0) || (position == 2) || (position == 4))
        {
            if (DebugLog.isEnabled())
            {
                DebugLog.debug("TwoLineItem",
                        "getView: position" + position + convertView.toString());
            }
        }
        // Everything from here runs for new and recycled rows alike, so any value that differs per
        // row must be set again here.
        ViewHolder holderView = (ViewHolder) convertView.getTag();
        holderView.titleView.setText(((ListActionListener) dataSource).getTitle(position));
        holderView.titleView.setTextColor(context.getResources().getColor(R.color.setting_common_item_title_text_color));
        // getSummary is called once here and again to fill the text, so the data source should
        // return the same value both times. For example, a null summary at position 3 hides the
        // summary and shows only the title.
        if (((ListActionListener) dataSource).getSummary(position) != null)
        {
            // A recycled row may have had its summary hidden, so this branch makes it visible
            // again and resets its text and colour.
            holderView.titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.setting_common_item_two_title_text_size));
            holderView.summaryView.setVisibility(View.VISIBLE);
            holderView.summaryView.setText(((ListActionListener) dataSource).getSummary(position));
            holderView.summaryView.setTextColor(context.getResources().getColor(R.color.setting_common_item_summary_text_color));
        }
        else
        {
            // The title size is set the same way in both branches.
            holderView.titleView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.setting_common_item_two_title_text_size));
            holderView.summaryView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
