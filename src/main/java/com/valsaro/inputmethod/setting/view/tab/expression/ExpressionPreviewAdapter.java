/*
 * A RecyclerView adapter that shows one image per URL in a list. Each row inflates
 * item_expression_pre, and the URL at that position is loaded into its ImageView through
 * ImageLoadHelper. The caller assigns urls directly, and nothing in this class calls a notify
 * method after that happens.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputx.R;

import java.util.List;

public final class ExpressionPreviewAdapter extends RecyclerView.Adapter {


	private Context context;
	/**
	 * Package-visible so code in this package can assign it directly; while it is null the adapter
	 * reports zero rows.
	 */
	List<String> urls;

	public ExpressionPreviewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		if (urls == null) {
			return 0;
		}
		return urls.size();
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates PreviewViewHolder instances.
		PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
		String url = urls.get(position);
		// Uses the context passed to the constructor rather than the parent's context that
		// onCreateViewHolder reads.
		ImageLoadHelper.loadImage(context, previewViewHolder.image, url);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.item_expression_pre, parent, false);
		return new PreviewViewHolder(view);
	}

	final class PreviewViewHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public PreviewViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}
}
