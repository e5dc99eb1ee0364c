/*
 * Fallback delegate for items whose type has no registered delegate. It inflates a fixed layout
 * and binds no data, so such rows show only that layout.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputx.R;

/**
 * Invalid type的处理,不显示内容
 */
public final class InvalidTypeDelegate extends ItemDelegate {

	public final class InvalidViewHolder extends RecyclerView.ViewHolder {

		public InvalidViewHolder(View view) {
			super(view);
		}

	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.mulit_invalid_item, null, false);
		return new InvalidViewHolder(view);
	}

	/**
	 * Binds nothing, and the model is ignored.
	 */
	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, MineBexBaseModel model) {
	}

}
