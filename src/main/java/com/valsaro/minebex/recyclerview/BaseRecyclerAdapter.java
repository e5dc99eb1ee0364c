/*
 * An abstract RecyclerView adapter that adds an optional header and footer around a
 * subclass-supplied list of data rows, plus helpers that collect analytics ids from the items.
 * Adapter positions are shifted by one when a header exists before being handed to the subclass.
 * The header and footer get the reserved view types Integer.MIN_VALUE and MIN_VALUE + 1, and span
 * every column under StaggeredGridLayoutManager. The footer view lives inside a wrapper
 * LinearLayout and is moved into whichever holder binds it. Data holders get this adapter as their
 * click and long-click listener. recyclerView is known only after onAttachedToRecyclerView, and
 * the click handlers and span logic depend on it.
 */
package com.valsaro.minebex.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.analyse.superclass.AnalyseRecyclerAdapter;
import com.valsaro.minebex.model.PageToStringHelpClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView列表适配器，可以继承此类实现adapter
 */
public abstract class BaseRecyclerAdapter<T> extends AnalyseRecyclerAdapter implements View.OnClickListener,
        View.OnLongClickListener {

    private static final String TAG = "a";
    /**
     * Always non-null after construction; getItem and the analytics range checks index into it
     * with data positions, which exclude the header.
     */
    protected List<T> data;
    /**
     * 上下文的环境
     */
    public Context context;
    /**
     * 用于对象同步的锁
     */
    private final Object lock = new Object();

    /**
     * 头部header的view
     */
    protected View headerView;
    /**
     * 底部的footer的view
     */
    public View footerView;
    /**
     * 点击事件的回调
     */
    protected Callback callback;
    /**
     * 自定义的长时间点击的事件
     */
    protected ClickListeners.LongClickListener longClickListener;
    /**
     * 每个的item的绑定事件
     */
    public BindListener bindListener;
    /**
     * Consulted on a long press only when longClickListener is null.
     */
    protected ItemLongClickListener itemLongClickListener;
/**
 * Set in onAttachedToRecyclerView; null before that, in which case setFullSpan does nothing.
 */
private RecyclerView recyclerView;
    /**
     * 子类可用的LayoutInflater
     */
   @Deprecated
    protected LayoutInflater inflater;

    /**
     * 构造方法
     *
     * @param context 上下文环境
     */
    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        data = null;
        // data was just set to null, so this always replaces it with a new empty ArrayList.
        if (data == null) {
            data = new ArrayList<T>();
        }
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            recyclerView.getChildAdapterPosition(v);
        }
    }

    /**
     * The return value tells the view whether the long press was consumed. The generic listener
     * wins over the item listener, and with neither set the press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            return longClickListener.onLongClick();
        } else if (itemLongClickListener != null) {
            recyclerView.getChildAdapterPosition(v);
            return itemLongClickListener.onItemLongClick();
        }

        return false;
    }

    public static interface Callback {
    }

    public static interface ItemLongClickListener {
        boolean onItemLongClick();
    }

    /**
     * 获取继承此类的真实的item数量
     *
     * @return 返回真实的数量
     */
    public abstract int getDataCount();

    public final boolean hasFooter() {
        return footerView != null;
    }

    public final boolean hasHeader() {
        return headerView != null;
    }

    public List<T> getData() {
        return data;
    }

    public final void clearData() {
        // Clearing and notifying happen under the same lock, so the notification always follows
        // the emptied list.
        synchronized (lock) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Joins the analyseId of data items 0 through end inclusive with commas. Items that are not
     * IdAnalyse, or whose id is null, are skipped. For example, ids "a", null and "c" with end 2
     * give "a,c". An out-of-range end, no collected ids, or any exception gives null.
     */
    @Override
    public String getAnalyseIds(int end) {
        if (data == null) return null;
        int count = data.size();
        if (end < 0 || end >= count) return null;
        StringBuilder builder = new StringBuilder();
        try {
            int start = 0;
            for (; start <= end; start++) {
                T t = data.get(start);
                if (t instanceof IdAnalyse) {
                    String ids = ((IdAnalyse) t).analyseId();
                    if (ids != null) {
                        builder.append(ids).append(",");
                    }
                }
            }
            // Drops the trailing comma left by the last append.
            if (builder.length() > 0) return builder.substring(0, builder.length() - 1);
        } catch (Exception ignore) {
            return null;
        }
        return null;
    }

    /**
     * Both bounds must be valid data positions. start greater than end runs no iterations and
     * returns null; for example, start 3 and end 1 gives null.
     */
    public final String getAnalyseIdsRange(int start, int end) {
        if (data == null) return null;
        int count = data.size();
        if (start < 0 || start >= count || end < 0 || end >= count) return null;
        StringBuilder builder = new StringBuilder();
        try {
            for (; start <= end; start++) {
                T t = data.get(start);
                if (t instanceof IdAnalyse) {
                    String ids = ((IdAnalyse) t).analyseId();
                    if (ids != null) {
                        builder.append(ids).append(",");
                    }
                }
            }
            int len = builder.length();
            if (len > 0) return builder.substring(0, len - 1);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The same range walk as getAnalyseIdsRange, but it collects analyseRecomId instead of
     * analyseId.
     */
    public final String getAnalyseRecomIdsRange(int start, int end) {
        if (data == null) return null;
        int count = data.size();
        if (start < 0 || start >= count || end < 0 || end >= count) return null;
        StringBuilder builder = new StringBuilder();
        try {
            for (; start <= end; start++) {
                T t = data.get(start);
                if (t instanceof IdAnalyse) {
                    String ids = ((IdAnalyse) t).analyseRecomId();
                    if (ids != null) {
                        builder.append(ids).append(",");
                    }
                }
            }
            int len = builder.length();
            if (len > 0) return builder.substring(0, len - 1);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Bounds come from getDataCount and items from getItem, rather than from data directly. Each
     * IdAnalyse item in start..end fills a shared map keyed by track data. Each key then becomes
     * one PageToStringHelpClass, whose ids is the group's toString and whose track_data is the
     * key, with an empty-string key stored as null. Output order follows HashMap iteration, not
     * item order. An invalid range, no groups, or an exception gives null.
     */
    @Override
    public Object getAnalysePagedIds(int start, int end, Map<Object, Object> map) {


        List<PageToStringHelpClass> pageToStringHelpClassList = null;
        int itemcount = getDataCount();
        if (itemcount > 0 && start >= 0 && start < itemcount && end >= 0 && end < itemcount) {
            try {
                HashMap<Object, IdAnalyse.PagedToStringList> structure = new HashMap<Object, IdAnalyse.PagedToStringList>();
                for (; start <= end; start++) {
                    T t = getItem(start);
                    if (t instanceof IdAnalyse) {
                        IdAnalyse idAnalyse = (IdAnalyse) t;
                        idAnalyse.fillPagedMap(map, structure);
                    }
                }
                if (!structure.isEmpty()) {
                    pageToStringHelpClassList = new ArrayList<PageToStringHelpClass>();
                    Iterator<Map.Entry<Object, IdAnalyse.PagedToStringList>> it = structure.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Object, IdAnalyse.PagedToStringList> entry = it.next();
                        PageToStringHelpClass tempData = new PageToStringHelpClass();
                        tempData.ids = entry.getValue().toString();
                        tempData.track_data = (entry.getKey() instanceof String && TextUtils
                                .isEmpty((String) entry.getKey())) ? null : entry.getKey();
                        pageToStringHelpClassList.add(tempData);
                    }
                }
            } catch (Exception exc) {
                return null;
            }
        }
        return pageToStringHelpClassList;
    }

    /**
     * Takes a data position, not an adapter position; callers must first subtract the header
     * offset.
     */
    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * The data rows plus one for each extra view; for example, 5 items with a header and a footer
     * give 7.
     */
    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (headerView != null) count++;
        if (footerView != null) count++;
        return count;
    }

    /**
     * 获取真实数据的viewtype类型
     *
     * @param position 相对的位置
     * @return 返回真实的type类型
     */
    public abstract int getDataViewType(int position);

    /**
     * Reserved types are Integer.MIN_VALUE for the header and MIN_VALUE + 1 for the footer, so
     * getDataViewType must never return either. For example, with a header, 5 items and a footer,
     * position 0 is the header, 6 is the footer, and 3 maps to data position 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) return Integer.MIN_VALUE;
        if (position == getItemCount() - 1 && footerView != null) return -2147483647;
        position -= headerView == null ? 0 : 1;
        return getDataViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
       this.recyclerView=recyclerView;
    }

    /**
     * Only stores the view; getItemCount, getItemViewType and binding read it from then on.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Makes the header or footer cross every column of a staggered grid. The holder's existing
     * layout params are copied into staggered params with full span set; other layout managers are
     * left alone.
     */
    private void setFullSpan(RecyclerView.ViewHolder holder) {
        if(recyclerView!=null) {

            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager
                        .LayoutParams
                        (holder.itemView.getLayoutParams());
                lp.setFullSpan(true);
                holder.itemView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is bound as-is; only its span needs adjusting.
        if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            setFullSpan(holder);
            return;
        }
        if (position == getItemCount() - 1 && holder.getItemViewType() == -2147483647) {
            setFullSpan(holder);
            ((ViewGroup) holder.itemView).removeAllViews();
            // A View can have only one parent, and addView throws if it already has one. So the
            // footer is first removed from the holder it was last added to, which removes every
            // child of that parent.
            if (footerView.getParent() != null)
                ((ViewGroup) footerView.getParent()).removeAllViews();
            ((ViewGroup) holder.itemView).addView(footerView);
            return;
        }
        // Converts the adapter position to a data position before handing it on. bindListener runs
        // before the subclass's own binding.
        position -= headerView == null ? 0 : 1;
        if (bindListener != null)
            bindListener.onBind(holder, position);
        onBindDataViewHolder(holder, position);
    }

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps headerView itself, so the header is never moved between
        // containers.
        if (viewType == Integer.MIN_VALUE) {
            return new HeaderViewHolder(headerView);
        }
        if (viewType == -2147483647) {
            // footer外面套一层LinearLayout
            LinearLayout footerContainer = new LinearLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerContainer.setLayoutParams(layoutParams);
            return new FooterViewHolder(footerContainer);
        }

        RecyclerView.ViewHolder vh = onCreateDataViewHolder(parent, viewType);
        // Only data rows get the adapter's click and long-click handling; header and footer do
        // not.
        vh.itemView.setOnClickListener(this);
        vh.itemView.setOnLongClickListener(this);
        return vh;
    }

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);


    /**
     * header的viewHolder
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * footer的viewHolder
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }
}
