/*
 * Hosts a caller-supplied ListView inside a LinearLayout and swaps it with a full-size loading
 * panel, or appends a load-more footer row to it, all driven by the integer codes passed to
 * setState. setBaseListView must come first: it does not attach the list, and the list states
 * return early while no list is set. showLoading removes every child, the list included, and
 * showListView puts the list back after removing the panel, so the list and the panel replace each
 * other. The footer and the panel are built lazily on first use and then reused, and their click
 * handlers read the listener set by setILoadDataListener.
 */
package com.valsaro.inputmethod.setting.base.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.inputmethod.setting.base.list.data.DownloadCall;
import com.valsaro.inputx.R;

public class NetListView
        extends LinearLayout
        implements AbsListView.OnScrollListener
{
    /**
     * Null until setBaseListView is called; showListView and state 2 check for null and then do
     * nothing.
     */
    private ListView listView;
    /**
     * State codes accepted by setState; each value selects one case of its switch, and any other
     * value has no effect.
     */
    private static final int LISTVIEW_WITH_FOOTER_VIEW = 5;
    private static final int LISTVIEW_WITH_LOADING_VIEW = 3;
    private static final int LISTVIEW_WITH_WAITING_FINISH = 6;
    private static final int LISTVIEW_WITH_WAITING_LOADING = 4;
    private static final int LISTVIEW_WITH_NO_FOOTER_VIEW = 7;
    private static final int LISTVIEW_WITH_LIST_VIEW = 2;
    private static final int LISTVIEW_WITHOUT_LIST_VIEW = 1;
    /**
     * Built by the first footer state and reused afterwards; it lives inside the list as a footer
     * view, not as a child of this layout.
     */
    private FooterView footerView;
    /**
     * Built by the first panel state and reused, so its texts and visibilities carry over until
     * setState overwrites them.
     */
    private LoadingView loadingView;
    private DownloadCall loadDataListener;

    public NetListView(Context context)
    {
        super(context);
    }

    public NetListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NetListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist, so
     * the wrapper is unwrapped to reach the BaseAdapter that must be notified. The wrapped adapter
     * must be a BaseAdapter or the cast throws, while a missing adapter or one of another type is
     * left alone.
     */
    private void notifyAdapterChanged()
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof BaseAdapter)
        {
            ((BaseAdapter) adapter).notifyDataSetChanged();
            return;
        }
        if (adapter instanceof HeaderViewListAdapter)
        {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            BaseAdapter realAdapter = (BaseAdapter) headerAdapter.getWrappedAdapter();
            realAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes the list the visible content. The panel and footer are detached first. The list is
     * added at full size only if it is not already a child, because adding a view that already has
     * a parent throws IllegalStateException. The adapter is then notified so the rows refresh.
     */
    private void showListView()
    {
        if (listView == null)
            return;
        hideLoading();
        hideFooter();
        if (indexOfChild(listView) == -1)
        {
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(mParam);
            addView(listView);
        }
        notifyAdapterChanged();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the footer and then sets the adapter again, so that ListView rebuilds its
     * HeaderViewListAdapter with the footer included; an adapter that is already wrapped is
     * unwrapped first so it is not wrapped twice.
     */
    private void showFooter()
    {
        // Detaching first stops the same footer from being added twice when footer states follow
        // each other, for example state 6 and then state 5.
        hideFooter();
        if (footerView == null)
            footerView = new FooterView(getContext());
        if (listView != null)
        {
            listView.addFooterView(footerView);
            ListAdapter adapter = listView.getAdapter();
            if ((adapter instanceof BaseAdapter))
                listView.setAdapter(adapter);
            else if ((adapter instanceof HeaderViewListAdapter))
            {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                listView.setAdapter(headerAdapter.getWrappedAdapter());
            }
        }
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Blanks both footer children before detaching, so a footer shown again shows nothing until
     * setState makes a child visible.
     */
    private void hideFooter()
    {
        if (footerView != null)
        {
            footerView.hideContent();
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Load-more row placed inside the list: a small spinner and a text side by side and centred,
     * both hidden until setState shows them. It uses AbsListView.LayoutParams because the row
     * lives inside a ListView.
     */
    final class FooterView
            extends LinearLayout
    {
        ProgressBar progressBar;
        TextView textView;
        Context context;

        public FooterView(Context context)
        {
            super(context);
            this.context = context;
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    (int) this.context.getResources().getDimension(R.dimen.DIP_60)));
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.HORIZONTAL);
            progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.rightMargin = (int) this.context.getResources().getDimension(R.dimen.DIP_15);
            progressBar.setLayoutParams(param);
            progressBar.setVisibility(View.GONE);
            textView = new TextView(this.context);
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(param);
            textView.setGravity(Gravity.CENTER);
            textView.setVisibility(View.GONE);
            textView.setTextSize(16.0F);
            textView.setTextColor(this.context.getResources().getColor(R.color.setting_tab_skin_listview_item_more_text_color));
            addView(progressBar);
            addView(textView);
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Taps are ignored while the spinner shows, which is state 6; in state 5 a tap
                    // passes this check.
                    if (progressBar.getVisibility() == View.VISIBLE)
                        return;
                    if (loadDataListener != null)
                    {
                        DownloadCall listener = loadDataListener;
                    }
                }
            });
        }

        public void hideContent()
        {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Full-size panel stacked vertically and centred, holding a spinner, a reload icon and a
     * label; setState shows either the spinner or the icon and picks the label text.
     */
    final class LoadingView
            extends LinearLayout
    {
        Context context;
        ProgressBar progressBar;
        ImageView iconView;
        TextView labelView;

        public LoadingView(Context context)
        {
            super(context);
            this.context = context;
            setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            progressBar = new ProgressBar(this.context);
            int pbLength = (int) this.context.getResources().getDimension(R.dimen.DIP_30);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(pbLength, pbLength);
            progressBar.setLayoutParams(param);
            addView(progressBar);

            iconView = new ImageView(this.context);
            pbLength = (int) this.context.getResources().getDimension(R.dimen.DIP_30);
            param = new LinearLayout.LayoutParams(pbLength, pbLength);
            iconView.setLayoutParams(param);
            iconView.setBackgroundResource(R.drawable.btn_setting_tab_load);
            addView(iconView);

            labelView = new TextView(this.context);
            param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = (int) this.context.getResources().getDimension(R.dimen.DIP_2);
            labelView.setLayoutParams(param);
            labelView.setGravity(Gravity.CENTER);
            labelView.setText(this.context.getResources().getString(R.string.setting_waiting_button_text));
            labelView.setTextSize(14.0F);
            labelView.setTextColor(this.context.getResources().getColor(R.color.setting_about_top_word));
            addView(labelView);

            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (loadDataListener != null)
                    {
                        DownloadCall listener = loadDataListener;
                    }
                }
            });
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == SCROLL_STATE_IDLE)
        {
            int lastVisibleItemPosition = view.getLastVisiblePosition();
            int totalItemCount = view.getCount();
        }
    }

    /**
     * Removes every child, the list included, before adding the panel, so the panel is the only
     * child until a list state adds the list again.
     */
    private void showLoading()
    {
        removeAllViews();
        if (loadingView == null)
            loadingView = new LoadingView(getContext());
        addView(loadingView);
    }

    /**
     * Does nothing when the panel was never built or is already detached.
     */
    private void hideLoading()
    {
        if ((loadingView != null) && (indexOfChild(loadingView) != -1))
            removeView(loadingView);
    }

    /**
     * Switches what is shown according to one of the constants above.
     */
    public final void setState(int state)
    {
        switch (state)
        {
            case LISTVIEW_WITHOUT_LIST_VIEW:
                // State 1 always goes through showListView, which returns when no list is set.
                showListView();
                break;
            case LISTVIEW_WITH_LIST_VIEW:
                // State 2 refreshes the list in place and adds it again only when a panel state
                // had removed it.
                if (listView == null)
                    return;
                if (indexOfChild(listView) == -1)
                    showListView();
                notifyAdapterChanged();
                break;
            case LISTVIEW_WITH_LOADING_VIEW:
                // State 3 shows the panel with the reload icon and the reload text, with the
                // spinner hidden.
                showLoading();
                loadingView.progressBar.setVisibility(View.GONE);
                loadingView.iconView.setVisibility(View.VISIBLE);
                loadingView.labelView.setText(loadingView.context.getResources().getString(R.string.setting_reload_button_text));
                break;
            case LISTVIEW_WITH_WAITING_LOADING:
                // State 4 shows the panel with the spinner and the waiting text, with the icon
                // hidden.
                showLoading();
                loadingView.progressBar.setVisibility(View.VISIBLE);
                loadingView.iconView.setVisibility(View.GONE);
                loadingView.labelView.setText(loadingView.context.getResources().getString(R.string.setting_waiting_button_text));
                break;
            case LISTVIEW_WITH_WAITING_FINISH:
                // State 6 shows the footer with the spinner and the waiting text.
                showFooter();
                footerView.progressBar.setVisibility(View.VISIBLE);
                footerView.textView.setVisibility(View.VISIBLE);
                footerView.textView.setText(footerView.context.getString(R.string.setting_waiting_button_text));
                break;
            case LISTVIEW_WITH_FOOTER_VIEW:
                // State 5 shows the footer with the refresh text and no spinner, so footer taps
                // get past the spinner check.
                showFooter();
                footerView.progressBar.setVisibility(View.GONE);
                footerView.textView.setVisibility(View.VISIBLE);
                footerView.textView.setText(footerView.context.getString(R.string.setting_refresh_button_text));
                break;
            case LISTVIEW_WITH_NO_FOOTER_VIEW:
                // State 7 detaches the footer and leaves the list or the panel as it is.
                hideFooter();
                break;
        }
    }

    /**
     * Only stores the list; the next list state attaches it.
     */
    public void setBaseListView(ListView view)
    {
        listView = view;
    }

    /**
     * Stored for the footer and panel click handlers, which read it when tapped, so it can be set
     * before or after those views are built.
     */
    public void setILoadDataListener(DownloadCall loadDataListener)
    {
        this.loadDataListener = loadDataListener;
    }
}
