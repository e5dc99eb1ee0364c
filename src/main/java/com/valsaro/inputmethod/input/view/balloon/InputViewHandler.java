/*
 * Binds the keyboard display view to its helpers and applies keyboard layouts to it.
 * onInputModeChanged either reapplies the current layout in place, or records the mode code, flags
 * and anchor and asks the symbol loader for a new layout. That layout comes back later through
 * onItem, which applies it only if orientation, input type and keyboard type still match the
 * recorded values. onItem then sizes the display, installs the grids and updates hcrContainer, and
 * for keyboard type 0 passes band geometry to the pointer input sink. Each apply posts a
 * main-looper message that marks the view valid, so refresh can reset the keyboard listener. Mode
 * and data changes return false until attachKeyboardView has bound a view.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.key.PointerInputSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.Resettable;
import com.valsaro.inputmethod.input.view.display.impl.DisplayView;
import com.valsaro.inputmethod.input.view.display.impl.HandSwitchDisplay;
import com.valsaro.inputmethod.input.view.display.impl.KeyboardLayer;
import com.valsaro.inputmethod.input.view.display.impl.LayoutArea;
import com.valsaro.inputmethod.input.view.display.impl.LayoutOverlayContainer;
import com.valsaro.inputmethod.input.view.grid.Grid;
import com.valsaro.inputmethod.input.view.grid.ViewContainer;
import com.valsaro.inputmethod.input.view.grid.controller.SelectListener;
import com.valsaro.inputmethod.service.aidl.ItemCallback;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

import java.lang.ref.WeakReference;

public final class InputViewHandler implements ItemCallback {
	/**
	 * Code of a touch waiting to be routed by dispatchTouch; 0 means nothing is pending, and the
	 * code is cleared before each dispatch.
	 */
	int pendingTouch = 0;
	public DisplayView keyboardView;
	public ComposingController composingController;
	public SelectListener inputProcessor;
	public Resettable keyboardListener;
	public HcrContainer hcrContainer;
	public PopupManager popupManager;
	public FeatureHost imeConnection;
	public InputModeState inputState;
	public int keyboardType = -1; // 当前使用的键盘
	public int inputType = -1; // 当前的输入类型
	/**
	 * Category from the last onInputModeChanged that requested a load, consumed when onItem
	 * applies the result; -1 after reset.
	 */
	public int anchor = -1;
	/**
	 * Created lazily by scheduleValidation on the first apply and reused afterwards.
	 */
	private ValidHandler handler;
	private PointerInputSink config;
	private DialogHost showService;
	/**
	 * Set only by the main-looper message after a layout is applied; refresh does nothing until
	 * then, and reset does not clear it.
	 */
	boolean inputViewValid = false;

	/**
	 * 构造函数
	 * 
	 * @param fc
	 * @param state 输入模式状态
	 * @param globalSettingsm
	 * @param showIME
	 */
	public InputViewHandler(final FeatureHost fc, InputModeState state, PointerInputSink globalSettingsm,
			DialogHost showIME) {
		this.imeConnection = fc;
		this.inputState = state;
		this.config = globalSettingsm;
		this.showService = showIME;
	}

	/**
	 * Message: 输入区域可用
	 */
	final static class ValidHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep the owner reachable; a message arriving
		 * after the owner is collected is ignored.
		 */
		private WeakReference<InputViewHandler> ownerRef;

		public ValidHandler(InputViewHandler owner) {
			// Bound to the main looper so the validity flag and refresh are handled on the UI
			// thread whatever thread posts the message.
			super(Looper.getMainLooper());
			ownerRef = new WeakReference<InputViewHandler>(owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			InputViewHandler owner = ownerRef.get();
			if (owner == null) {
				return;
			}

			switch (msg.what) {
				case 1: {
					DebugLog.info("IME_InputViewHandler", "MSG_INPUTVIEW_VALID");
					owner.inputViewValid = true;
					owner.refresh();
				}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Posts message 1 only while the view is not yet valid, so after the first delivery this does
	 * nothing. Removing any queued copy first means that repeated calls within one loop pass
	 * deliver a single message.
	 */
	private void scheduleValidation() {
		if (!inputViewValid) {
			if (handler == null) {
				handler = new ValidHandler(this);
			}

			// 1: 输入区域可用
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 清空输入区域缓存
	 */
	public final void reset() {
		// Setting inputType and keyboardType to -1 makes the next onInputModeChanged miss the
		// in-place path and request a fresh load. It also makes onItem drop a load still in
		// flight, because its type and category no longer match.
		if (keyboardView != null) {
			keyboardView.displayContainer.clearDisplay();
		}

		if (composingController != null) {
			composingController.reset();
		}

		inputType = -1;
		keyboardType = -1;
		anchor = -1;
	}

	/**
	 * 加载资源完毕后呈现键盘
	 * 
	 * @param type 键盘
	 * @param category 输入类型
	 * @param resultSet 是否横屏
	 * @param next 异步载入的布局数据
	 * @param skin
	 */
	@Override
	public final void onItem(int type, int category, boolean resultSet, Object next, KeyboardSkin skin) {
		ViewContainer newKeyboard = (ViewContainer) next;

		if (DebugLog.isEnabled()) {
			DebugLog.debug("IME_InputViewHandler", "onFinish: type: " + category + " " + inputState.getModeCode()
					+ " keyboard: "
					+ type + " mode: " + inputState.getFlags() + " land: " + resultSet);
		}

		// !a == !b compares the two booleans for equality. A result is applied only if it matches
		// the current orientation and the most recently requested input and keyboard types; stale
		// results and results arriving before a view is attached are dropped silently.
		if (!resultSet == !inputState.isLandscape() && inputType == category && keyboardType == type) {
			if (keyboardView != null) {
				LayoutArea area = (LayoutArea) newKeyboard;
				int index = anchor;

				HandSwitchDisplay displayView = keyboardView.displayContainer;

				// 布局大小
				displayView.initBounds(0, 0, area.areaWidth, area.areaHeight);

				LayoutOverlayContainer layoutContainer = displayView.pageContainer;
				layoutContainer.copyBoundsFrom(area);
				layoutContainer.setBoundsFrom(area);
				layoutContainer.setTagArray(area.getTagArray());
				layoutContainer.setParent(area.firstGrid);
				layoutContainer.areaFlags = area.flags;
				layoutContainer.clipBounds = area.clipBounds;
				// anchor holds the category passed to onInputModeChanged: the direction of the
				// switch (no animation when it is not a valid direction).
				layoutContainer.overlay.switchToGrid(area.secondGrid, index);
				displayView.layoutDisplay(area.scaleX, area.scaleY);

				LayoutOverlayContainer overlay = keyboardView.getLayoutContainer();
				// Applies layout item 65535, clears the layout value with -1 and null, and routes
				// gestures from the overlay to inputProcessor. hcrContainer receives the same item
				// with the overlay's flags and scaled bounds and true; onInputModeChanged passes
				// false there instead.
				keyboardView.setLayoutItem(65535, inputState);
				keyboardView.setLayoutValue(-1, null);
				overlay.dispatchGesture(inputProcessor);

				hcrContainer.updateInput(inputState, 65535, overlay.areaFlags,
						overlay.getScaledBounds(), true);

				if (type == 0) {
					KeyboardLayer keyboard = keyboardView.getKeyboard();
					if (keyboard != null) {
						// Bits 8-11 of category give a class and bits 0-3 a variant, and only
						// class 0 with variant 0 or 1 configures the pointer sink. Example: 0x0001
						// is class 0, variant 1, the second branch; 0x0100 is class 1, and nothing
						// is configured.
						int cls = (category >> 8) & 0xf;
						if (cls == 0) {
							if ((category & 0xf) == 0) {
								Grid columnStrip = null;
								Grid leftBand = null;
								Grid middleBand = null;
								Grid rightBand = null;

								columnStrip = keyboard.getCachedGrid(1102);
								leftBand = keyboard.getCachedGrid(1103);
								middleBand = keyboard.getCachedGrid(1104);
								rightBand = keyboard.getCachedGrid(1107);

								// All four cached grids must exist; if any one is missing,
								// initLayout is not called.
								if (columnStrip != null && leftBand != null && middleBand != null && rightBand != null) {
									// Gaps are half the space between adjacent grids; the pitches
									// are distances between their left or top edges. Example:
									// strip left 40 and right 100, left band left 120, gives
									// charMapColGap 10 and charRowGap 80, so the first x passed is
									// 40-10-80 = -50.
									int charMapColGap = (leftBand.getLeft() - columnStrip.getRight()) / 2;
									int charMapRowGap = (middleBand.getTop() - columnStrip.getBottom()) / 2;
									int charRowGap = (leftBand.getLeft() - columnStrip.getLeft());
									int charColGap = middleBand.getTop() - columnStrip.getTop();

									config.initLayout(
											columnStrip.getLeft() - charMapColGap - charRowGap,
											columnStrip.getTop() - charMapRowGap,
											middleBand.getLeft() - charMapColGap,
											middleBand.getTop() - charMapRowGap,
											rightBand.getLeft() - charMapColGap,
											rightBand.getTop() - charMapRowGap,
											charRowGap,
											charColGap);
								}

							} else if ((category & 0xf) == 1) {
								Grid topstrip = null;
								Grid leftBand = null;
								Grid midBand = null;
								Grid rightBand = null;

								topstrip = keyboard.getCachedGrid(1125);
								leftBand = keyboard.getCachedGrid(1126);
								midBand = keyboard.getCachedGrid(1135);
								rightBand = keyboard.getCachedGrid(1144);

								if (topstrip != null && leftBand != null && midBand != null && rightBand != null) {
									int charMapColGap = (leftBand.getLeft() - topstrip.getRight()) / 2;
									int charMapRowGap = (midBand.getTop() - topstrip.getBottom()) / 2;
									int charRowGap = (leftBand.getLeft() - topstrip.getLeft());
									int charColGap = midBand.getTop() - topstrip.getTop();
									// Unlike variant 0, the first x is not shifted back by an
									// extra charRowGap.
									config.initLayout(
											topstrip.getLeft() - charMapColGap,
											topstrip.getTop() - charMapRowGap,
											midBand.getLeft() - charMapColGap,
											midBand.getTop() - charMapRowGap,
											rightBand.getLeft() - charMapColGap,
											rightBand.getTop() - charMapRowGap,
											charRowGap,
											charColGap);
								}
							}

						}
					}
				}

				// 该机型横屏时需要主动重绘
				if (resultSet && Build.MODEL != null && Build.MODEL.equals("LG-H968")) {
					// Limited to landscape results on one device model; postInvalidate queues the
					// redraw from any thread.
					keyboardView.postInvalidate();
				}

				scheduleValidation();
			}
		}
	}

	/**
	 * Dispatch pending touch event
	 */
	public final void dispatchTouch(MotionEvent next) {
		// Returns at once when nothing is pending, so a null call is harmless then. A null event
		// is replaced by an ACTION_CANCEL at (0,0) timed now, so the target ends its gesture
		// instead of receiving a real one.
		if (pendingTouch == 0) {
			return;
		}

		MotionEvent event = null;
		if (next == null) {
			long time = SystemClock.uptimeMillis();
			event = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
			next = event;
		}
		
		int value = pendingTouch;
		pendingTouch = 0;

		// Codes 2 to 4 go to composingController along with the code, 1 goes to the grid view, and any
		// other code is dropped.
		switch (value) {
			case 2:
			case 3:
			case 4:
				composingController.dispatchTouch(next, value);
				break;
			case 1:
				if (keyboardView != null) {
					keyboardView.getGridView().dispatchTouchEvent(next);
				}
				break;
			default:
				break;
		}

		if (event != null) {
			// Only the synthetic event is recycled; a caller-supplied event remains the caller's.
			event.recycle();
		}
	}

	/**
	 * 绑定控件引用
	 */
	public final void attachKeyboardView(DisplayView rootView) {
		// Flushes any pending touch into the old view before the reference changes.
		// hcrContainer, popupManager and composingController must already be set.
		dispatchTouch(null);

		// inputType is reset so the next onInputModeChanged loads a layout for this view;
		// keyboardType is kept.
		keyboardView = rootView;
		inputType = -1;

		hcrContainer.attachToParent(rootView);
		popupManager.attachContainer(rootView);
		composingController.setParentView(rootView);
		rootView.setImeShowService(showService);
	}

	/**
	 * 切换输入区域的键盘布局，输入模式未变时直接更新布局，否则请求加载新布局
	 * 
	 * @param type 布局项
	 * @param category 新布局加载完成后使用的位置
	 * @return 输入区域未绑定时返回false
	 */
	public final boolean onInputModeChanged(int type, int category) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("IME_InputViewHandler", "notifyInputModeChanged: " + inputType + " "
					+ inputState.getModeCode() + " mCurrentKeyboard: " + keyboardType + " mode: "
					+ inputState.getFlags() + " land: " + inputState.isLandscape());
		}

		if (keyboardView == null) {
			return false;
		}

		// Same mode code and flags as last recorded: the loaded layout is reused and only the item
		// type changes. Otherwise the new values are stored before the load so that onItem can
		// recognise its result as current.
		if (inputType == inputState.getModeCode() && keyboardType == inputState.getFlags()) {
			keyboardView.setLayoutItem(type, inputState);

			LayoutOverlayContainer overlay = keyboardView.getLayoutContainer();
			hcrContainer.updateInput(inputState, type, overlay.areaFlags, overlay.getScaledBounds(), false);
			scheduleValidation();
		} else {
			inputType = inputState.getModeCode();
			keyboardType = inputState.getFlags();
			anchor = category;
			// Passes this as the ItemCallback; the layout arrives later through onItem.
			imeConnection.getSymbols().loadSymbols(keyboardType, inputType, this);
		}

		return true;
	}

	/**
	 * 切换输入区域的具体内容
	 * 
	 * @param type 切换方式
	 * @param category 切换参数
	 */
	public final boolean onInputDataChanged(int type, Object category) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("IME_InputViewHandler", "notifyInputDataChanged start...");
		}

		if (keyboardView == null) {
			return false;
		}

		keyboardView.setLayoutValue(type, category);

		// Popups and the composing controller receive the same type after the view has been
		// updated.
		popupManager.dispatchState(type);
		composingController.show(type);

		if (DebugLog.isEnabled()) {
			DebugLog.debug("IME_InputViewHandler", "notifyInputDataChanged end...");
		}

		return true;
	}

	/**
	 * 刷新键盘布局
	 */
	public final void refresh() {
		// Does nothing until the first validity message has arrived, even if a keyboard listener
		// is set.
		if (!inputViewValid) {
			return;
		} else if (keyboardListener != null) {
			keyboardListener.reset();
		}
	}
}
