/*
 * Shows the composing bubble as an untouchable, unclipped popup placed above an anchor view.
 * handleFlags asks the symbol list to load with this popup as the callback. onFinish then takes
 * the grid, updates the view, and shows, moves or hides the window; it hides it when the composing
 * text is empty or the host is not flagged. updatePosition moves the window only when the anchor's
 * window location or the view height has changed. attachToParent must set anchorView before any
 * placement, because both placement paths read it.
 */
package com.valsaro.inputmethod.input.view.display.popup;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.Updatable;
import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingCloseListener;
import com.valsaro.inputmethod.input.view.display.composing.layout.ComposingEnvironmentImpl;
import com.valsaro.inputmethod.input.view.display.composing.model.ComposingHost;
import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;
import com.valsaro.inputmethod.input.view.display.composing.view.ComposingPopupView;
import com.valsaro.inputmethod.input.view.grid.ItemView;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;

public final class ComposingPopup extends PopupWindow implements ComposingCloseListener, IndexedFinishCallback {
	private final Context context;

	public ComposingHost controller;

	public ComposingPopupView composingView;

	/**
	 * Anchor position used for the last placement; it is compared with a fresh reading to skip
	 * needless updates.
	 */
	private int[] anchorLocation;

	/**
	 * Scratch array that updatePosition fills with the anchor's current window position.
	 */
	private int[] windowLocation;

	private View anchorView;

	public int horizontalOffset;

	private int verticalGap;

	public int lastComposingHeight;

	/**
	 * Positions from the last grid; element 0 shifts y when the host is not mirrored.
	 */
	private int[] verticalAdjust;

	/**
	 * Counts null results in a row: the values 0 and 1 allow a reload, so each streak gets two
	 * retries until a grid resets the count.
	 */
	private int errorCount;

	public ComposingPopup(Context context, ScreenInfo screenInfo, FeatureHost callback, Updatable report) {
		super(context);
		this.context = context;
		setTouchable(false);
		setClippingEnabled(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		controller = new ComposingEnvironmentImpl(context, callback, screenInfo, report);

		FrameLayout content = new FrameLayout(context);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		composingView = new ComposingPopupView(context, controller, this);
		composingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		content.addView(composingView);
		setContentView(content);

		anchorLocation = new int[2];
		windowLocation = new int[2];
	}

	@Override
	public final void onClosed() {
		updatePosition();
	}

	public final void handleFlags(int flags) {
		// Only the bit with value 2 triggers loading; the result comes back through onFinish.
		if ((flags & 2) != 0) {
			controller.getSettings().getSymbols().loadSymbolList(this);
		}
	}

	public final void attachToParent(ViewGroup parent) {
		anchorView = parent;
		composingView.setParentView(parent);
		// A hidden popup is left alone; a showing one is moved if the anchor is still usable,
		// otherwise it is hidden.
		if (isShowing()) {
			if (isAnchorAttached()) {
				updatePosition();
			} else {
				hidePopup();
			}
		}
	}

	public final void hidePopup() {
		// Beyond closing the window, this resets the view and sets the decoder's edit cursor to -1,
		// so no edit position stays active.
		super.dismiss();
		composingView.resetComposing();
		controller.getComposingInfo().setPinyinIndex(-1);
	}

	public final void updatePosition() {
		composingView.invalidate();

		int[] location = windowLocation;
		anchorView.getLocationInWindow(location);
		int[] size = composingView.getComposingViewSize();

		// 拼音气泡位置
		if (anchorLocation[0] != location[0] || anchorLocation[1] != location[1] || size[1] != lastComposingHeight) {
			anchorLocation[0] = location[0];
			anchorLocation[1] = location[1];
			horizontalOffset = controller.getConfigHeight();
			int x = anchorLocation[0] + controller.getConfigWidth();
			int y = anchorLocation[1] - size[1] - verticalGap - controller.getOffsetY();

			if (verticalAdjust != null && !controller.isMirrored()) {
				y += verticalAdjust[0];
			}

			update(x, y, ViewGroup.LayoutParams.MATCH_PARENT, size[1]);
		}
		// Recorded even without a move, so the next call compares against the current height.
		lastComposingHeight = size[1];
	}

	/**
	 * 指定锚点视图是否已经连接到父视图。
	 */
	public final boolean isAnchorAttached() {
		if (anchorView == null) {
			return false;
		}

		if (!anchorView.isShown()) {
			return false;
		}

		IBinder token = anchorView.getWindowToken();

		if (token == null) {
			return false;
		}

		// A dead binder means the anchor's window is gone, so its token cannot host the popup.
		if (!token.isBinderAlive()) {
			return false;
		}

		return true;
	}

	public final void checkShowing() {
		if (!isShowing()) {
		}
	}

	@Override
	public final void onFinish(int transactionId, boolean isConfirmed, Object datas) {
		// datas is expected to be an ItemView or null; null counts as a failed load.
		ItemView grid = (ItemView) datas;
		if (grid == null) {
			if (errorCount++ < 2) {
				controller.getSettings().getSymbols().loadSymbolList(this);
			}
		} else {
			errorCount = 0;
			controller.setComposingVisible(isConfirmed);
			composingView.setComposingGrid(grid);
			verticalAdjust = grid.positions;

			// First display: notify the host and reset the cloud width ratio before the window
			// appears.
			if (!isShowing()) {
				controller.onComposingShow();

				composingView.setComposingWidthRatioForCloud(false);
			}

			// 确保文本不为null
			if (TextUtils.isEmpty(controller.getComposingText())) {
				if (isShowing()) {
					hidePopup();
				}
			} else {
				composingView.content.updateStatus(composingView.status);
				ComposingHost c = controller;
				if (c != null) {
					if (c.isFlagged()) {
						if (isAnchorAttached()) {
							// The window takes touches only when the host reports RTL.
							setTouchable(controller.isRtl());

							if (!isShowing()) {
								// Writing straight into anchorLocation makes the updatePosition
								// call below see an unchanged anchor, so it moves the window only
								// if the height differs.
								anchorView.getLocationInWindow(anchorLocation);
								// 显示拼音
								composingView.setComposingStatus(ComposingStatus.SHOW_PINYIN);
								int[] size = composingView.getComposingViewSize();
								lastComposingHeight = size[1];

								horizontalOffset = controller.getConfigHeight();
								int x = anchorLocation[0] + controller.getConfigWidth();
								int y = anchorLocation[1] - size[1] - verticalGap - controller.getOffsetY();

								if (verticalAdjust != null && !controller.isMirrored()) {
									y += verticalAdjust[0];
								}

								showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);
							}
							updatePosition();
						}
					} else {
						hidePopup();
					}
				}
			}
		}
	}
}
