/*
 * A RecyclerView adapter that shows each signature's content, where a long press selects one row,
 * highlights it and reveals its delete button. Taps on the content go to itemClickListener.accept,
 * and taps on delete go to deleteListener.onItemDelete, and both clear the selection first. The
 * list is shared by reference with its owner, which must call notifyDataSetChanged after changing
 * it.
 */
package com.valsaro.inputmethod.setting.view.sign;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.inputmethod.setting.view.base.CustomRecycleView;
import com.valsaro.inputx.R;

import java.util.List;

public final class SignListAdapter extends RecyclerView.Adapter {
    private List<SignForPaste> signs;
    private Context context;
    /**
     * Set directly by the owning activity; while it is null, delete taps are ignored.
     */
    OnItemDeleteListener deleteListener;
    /**
     * Receives content taps with the row position; while it is null, taps only clear the
     * selection.
     */
    CustomRecycleView.Callback itemClickListener;
    /**
     * The one row currently showing its delete button, or null.
     */
    private SignViewHolder selectedHolder;

    private void onContentClick(int position, View view) {
        clearSelection();
        if (itemClickListener != null)
            itemClickListener.accept(position);
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire for it.
     */
    private boolean onContentLongClick(SignViewHolder holder, View view) {
        // Clearing first keeps at most one row highlighted.
        clearSelection();
        selectedHolder = holder;
        //set backgroundColor for selected view
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray_f5f5f5));
        holder.deleteView.setVisibility(View.VISIBLE);
        return true;
    }

    private void onDeleteClick(int position, View view) {
        clearSelection();
        if (deleteListener != null)
            deleteListener.onItemDelete(position);
    }

    public SignListAdapter(List<SignForPaste> signs, Context context) {
        this.signs = signs;
        this.context = context;
    }

    /**
     * Does nothing when no row is selected.
     */
    public void clearSelection() {
        if (selectedHolder != null) {
            selectedHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            selectedHolder.deleteView.setVisibility(View.INVISIBLE);
            selectedHolder = null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (signs == null) {
            return 0;
        }
        return signs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SignViewHolder viewHolder = (SignViewHolder) holder;
        SignForPaste item = signs.get(position);
        viewHolder.contentView.setText(item.content);
        //set backgroundColor for normal view
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.contentView.setOnLongClickListener((view) -> onContentLongClick(viewHolder, view));
        // The position is captured when the row is bound, and it is refreshed when the owner calls
        // notifyDataSetChanged.
        viewHolder.deleteView.setOnClickListener((view) -> onDeleteClick(position, view));
        viewHolder.contentView.setOnClickListener((view) -> onContentClick(position, view));
        viewHolder.deleteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since the RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_sign_for_paste, parent, false);
        SignViewHolder holder = new SignViewHolder(view);
        holder.contentView = (TextView) view.findViewById(R.id.tvContent);
        holder.deleteView = (TextView) view.findViewById(R.id.tvDelete);
        return holder;
    }

    /**
     * Caches the content and delete views, which are looked up once in onCreateViewHolder.
     */
    final class SignViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView deleteView;


        public SignViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Implemented by the owner to remove the item at the tapped position.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

}
