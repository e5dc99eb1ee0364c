/*
 * A ListView adapter for downloadable emoji packs. Each row shows the pack's logo, name,
 * description, a "new" tag, a GIF tag, and a DownloadProgressButton. The button's text, colors and
 * click action come from item.index, and item.enabled can override them with an update action.
 * Download, retry and update clicks all go through dispatchDownload to the optional
 * OnDownloadClickListener, while in-progress and downloaded rows get handlers that do nothing. The
 * caller assigns items and listener directly.
 */
package com.valsaro.inputmethod.setting.view.tab.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.setting.base.DownloadProgressButton;
import com.valsaro.inputmethod.setting.view.tab.expression.model.ExpressionNetInfoDetail;
import com.valsaro.inputx.R;

import java.util.List;

public class NetExpressionAdapter extends BaseAdapter {
	private static final String TAG = "d";
	private LayoutInflater inflater;
	private final Context context;
	/**
	 * May be null, in which case download clicks are dropped.
	 */
	OnDownloadClickListener listener;

	public NetExpressionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * While it is null the adapter reports no rows.
	 */
	List<ExpressionNetInfoDetail> items;

	private ExpressionNetInfoDetail getItemAt(int position) {
		if (items == null) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NetViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_net_expression, null);
			holder = new NetViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.status = (DownloadProgressButton) convertView.findViewById(R.id.status);
			holder.newTag = (TextView) convertView.findViewById(R.id.tv_is_new);
			holder.gifTag = (ImageView) convertView.findViewById(R.id.iv_tag_gif);
			convertView.setTag(holder);
		} else {
			holder = (NetViewHolder) convertView.getTag();
		}
		final ExpressionNetInfoDetail item = getItemAt(position);
		ImageLoadHelper.loadImage(context, holder.logo, item.getPreUrl());
		holder.name.setText(item.getName());
		holder.desc.setText(item.getDesc());
		// Both tags are set in both directions because recycled rows may hold the previous pack's
		// visibility.
		holder.newTag.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
		holder.gifTag.setVisibility(item.isGif() ? View.VISIBLE : View.GONE);

		// Radius and border width are reapplied on every bind, not only when the row is created.
		holder.status.setButtonRadius(context.getResources().getDimension(R.dimen.DIP_16));
		holder.status.setBorderWidth((int) (context.getResources().getDimension(R.dimen.px_1)));
		DebugLog.debug(TAG, "status: " + item.index);
		// Index -1 means not downloaded, 3 and 7 show progress, 6 offers retry, and 4 and 8 mean
		// downloaded. For any other value no case runs, and a recycled button keeps the text,
		// colors and click listener from its previous bind.
		switch (item.index) {
			case -1:
				holder.status.setCurrentText("下载");
				holder.status.setBackgroundBorderColor(context.getResources().getColor(R.color.red_fa163c));
				holder.status.setTextCoverColor(context.getResources().getColor(R.color.red_fa163c));
				// Every case installs its own click listener, which replaces the listener a
				// recycled button held for another pack.
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onInitialDownloadClicked(item, v);
					}
				});
				break;
			case 3:
			case 7:
				// Passes an empty label together with item.total, and leaves colors as a previous
				// bind set them.
				holder.status.setProgressText("", item.total);
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ignoreTouch(v);
					}
				});
				break;
			case 6:
				holder.status.setCurrentText("重试");
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRetryClicked(item, v);
					}
				});
				break;
			case 4:
			case 8:
				// Downloaded rows are drawn gray, unlike the red used for download and update.
				holder.status.setBackgroundBorderColor(context.getResources().getColor(R.color.gray_999999));
				holder.status.setTextCoverColor(context.getResources().getColor(R.color.gray_999999));
				holder.status.setCurrentText("已下载");
				holder.status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ignoreClick(v);
					}
				});
				break;
		}

		/**
		 * 如果表情包有更新，直接点击触发更新事件
		 */
		if (item.enabled) {
			// Runs after the switch, so it overrides that state. For example, a pack with index 4
			// and enabled set shows the red update text instead of gray downloaded, and a click
			// dispatches a download.
			holder.status.setCurrentText("更新");
			holder.status.setBackgroundBorderColor(context.getResources().getColor(R.color.red_fa163c));
			holder.status.setTextCoverColor(context.getResources().getColor(R.color.red_fa163c));
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUpdateClicked(item, v);
				}
			});
		}
		// Requests a redraw after the text, color and progress changes above.
		holder.status.postInvalidate();
		return convertView;
	}

	/**
	 * A no-op handler, set so that clicks during a download or after it do nothing on a recycled
	 * button.
	 */
	private static void ignoreTouch(View v) {

	}

	private static void ignoreClick(View v) {
	}

	/**
	 * The initial download, retry and update paths all make the same call, so the listener can
	 * tell them apart only from the item's own fields.
	 */
	private void onInitialDownloadClicked(ExpressionNetInfoDetail item, View v) {
		dispatchDownload(item);
	}

	private void onRetryClicked(ExpressionNetInfoDetail item, View v) {
		dispatchDownload(item);
	}

	private void onUpdateClicked(ExpressionNetInfoDetail item, View v) {
		dispatchDownload(item);
	}


	/**
	 * The single place where clicks reach the listener, guarded against a null listener.
	 */
	private void dispatchDownload(ExpressionNetInfoDetail item) {
		if (listener != null) {
			listener.onDownloadClick(item);
		}
	}

	public interface OnDownloadClickListener {
		void onDownloadClick(ExpressionNetInfoDetail item);
	}


	final class NetViewHolder {
		ImageView logo;
		TextView name;
		TextView desc;
		TextView newTag;
		ImageView gifTag;
		DownloadProgressButton status;
	}
}
