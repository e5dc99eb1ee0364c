/*
 * Window measurement helpers. They find the status bar height from the platform dimension
 * resource, with a dp fallback, and a view's position measured from a chosen corner of its root
 * view plus offsets. They also check whether a view's window token is still alive.
 */
package com.valsaro.common.util.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;

import com.valsaro.common.util.config.NumberUtils;

/**
 * 窗口工具类
 *
 */
public final class WindowUtil {

	/** 常见时的状态栏高度 */
	private static final int DEFAULT_STATUS_BAR_HEIGHT = 25;

	/**
	 * 获取状态窗口的高度
	 * 
	 * @param context
	 *          活动的内容
	 * @return 状态栏的高度
	 */
	public static int getStatusBarHeight(Context context) {
		// -1 marks "not found". getIdentifier returns 0 when the resource is absent.
		int h = -1;
		Resources r = context.getResources();
		int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			try {
				h = r.getDimensionPixelSize(resourceId);
			} catch (Resources.NotFoundException ignored) {
			}
		}
		// Used when the resource is missing or the lookup threw. 25dp is converted to pixels.
		if (h < 0) {
			h = NumberUtils.dpToPx(context, DEFAULT_STATUS_BAR_HEIGHT);
		}
		return h;
	}

	private static final int[] location = new int[2];

	/**
	 * 根据position得到在窗口的显示的位置
	 */
	public static void calculateLocation(View anchor, int[] location,
			int gravity, int offsetX, int offsetY) {
		// The array is both input buffer and output, so it needs at least two slots.
		if (location == null || location.length < 2) {
			throw new IllegalArgumentException(
					"location must be an array of two integers");
		}
		int x;
		int y;
		anchor.getLocationInWindow(location);
		View root = anchor.getRootView();
		// Any gravity without all the LEFT (or TOP) bits is measured from the root's right (or
		// bottom) edge to the anchor's right (or bottom) edge. Example: root width 1080, anchor
		// width 100 at x 900 gives x = 80.
		if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
			if ((gravity & Gravity.TOP) == Gravity.TOP) {
				x = location[0];
				y = location[1];
			} else {
				x = location[0];
				y = root.getHeight() - anchor.getHeight() - location[1];
			}
		} else {
			if ((gravity & Gravity.TOP) == Gravity.TOP) {
				x = root.getWidth() - anchor.getWidth() - location[0];
				y = location[1];
			} else {
				x = root.getWidth() - anchor.getWidth() - location[0];
				y = root.getHeight() - anchor.getHeight() - location[1];
			}
		}

		y += offsetY;
		x += offsetX;

		location[0] = x;
		location[1] = y;
	}

	/**
	 * 判断窗口标识是否存活
	 * 
	 * @param anchor
	 *            锚
	 * @return 窗口标识存在且存活时为true
	 */
	public static boolean isWindowTokenAlive(View anchor) {
		if (anchor == null) {
			return false;
		}
		IBinder windowToken = anchor.getWindowToken();
		if (windowToken == null) {
			return false;
		}
		// A token can be present while its binder has died; this returns false then.
		return windowToken.isBinderAlive();
	}

}
