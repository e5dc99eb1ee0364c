/*
 * A ListView adapter for locally stored emoji packs; each row shows the pack's logo, name and
 * description. In edit mode each row also shows a checkbox and a drag handle. Toggling the
 * checkbox writes isLocal into the pack and reports the pack through OnItemCheckListener. The
 * caller assigns items and editMode directly, and rows reflect them only when rebound.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputx.R;

import java.util.List;

public final class LocalExpressionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private final Context context;
	private OnItemCheckListener listener;
	/**
	 * Read on every getView call, so a change affects rows only as they are bound again.
	 */
	boolean editMode;

	public LocalExpressionAdapter(Context context, OnItemCheckListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public interface OnItemCheckListener {
		void onItemChecked(EmojiPack item);
	}

	/**
	 * While it is null the adapter reports no rows.
	 */
	List<EmojiPack> items;

	/**
	 * Returns null only when items is null; an out-of-range position throws from the list.
	 */
	private EmojiPack getItemAt(int position) {
		if (items == null) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public final int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// The ID is just the position, so it changes when packs are reordered.
		return position;
	}

	@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LocalViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_local_expression, null);
			holder = new LocalViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.expression_select);
			holder.dragHandle = convertView.findViewById(R.id.drag_handle);
			// Stores the holder on the row so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (LocalViewHolder) convertView.getTag();
		}
		final EmojiPack item = getItemAt(position);
		ImageLoadHelper.loadImage(context, holder.logo, item.preview);
		holder.name.setText(item.name);
		holder.desc.setText(item.description);
		// A recycled checkbox still holds the listener of the pack it showed before: it is dropped
		// first, so binding the state reports no change (for this pack or the previous one).
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.isLocal);

		// Both branches set visibility explicitly because a recycled row may carry the other
		// mode's state.
		if (editMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.dragHandle.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.dragHandle.setVisibility(View.GONE);
		}

		// Attached only after setChecked, so only user toggles reach onItemSelectChanged; the
		// final item pins the callback to this row's pack.
		holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked)->{
			onItemSelectChanged(item, buttonView, isChecked);
		});
		return convertView;
	}

	@SuppressWarnings("UnusedParameters")
	private void onItemSelectChanged(EmojiPack item, CompoundButton buttonView, boolean isChecked) {
		// Updates the pack object held in items before notifying, so the listener already sees the
		// new isLocal value.
		item.isLocal = isChecked;
		listener.onItemChecked(item);
	}

	final class LocalViewHolder {
		ImageView logo;
		TextView name;
		TextView desc;
		CheckBox checkBox;
		View dragHandle;
	}
}
