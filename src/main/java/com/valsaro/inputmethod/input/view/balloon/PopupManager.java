/*
 * Shows and dismisses the keyboard's popup windows and a single attached dialog, and lazily builds
 * popup panels keyed by integer type. One PopupWindow and its type are tracked: showPopup sets
 * them, and the window's dismiss callback clears them and forwards to the caller's listener. The
 * dialog is tracked separately, placed on the container's window token, and while it is visible it
 * blocks new popups. Showing either a popup or the dialog first calls hcrContainer.dismiss. When
 * one closes while the other is not showing and the container window is alive,
 * hcrContainer.reapplyInput restores it. attachContainer re-anchors panels already built, so it
 * can be called again when the keyboard view changes.
 */
package com.valsaro.inputmethod.input.view.balloon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.DialogHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.blank.NullPopupFactory;
import com.valsaro.inputmethod.input.view.display.emoticon.entities.EmoticonPopupController;
import com.valsaro.inputmethod.input.view.display.expression.EmoticonPopup;
import com.valsaro.inputmethod.input.view.display.guide.PhraseGuideBuilder;
import com.valsaro.inputmethod.input.view.display.impl.gold.GoldTipPopup;
import com.valsaro.inputmethod.input.view.display.logomenu.LogoMenuDisplay;
import com.valsaro.inputmethod.input.view.display.moment.MomentSelectPopupHost;
import com.valsaro.inputmethod.input.view.display.popup.HeightAdjustPopup;
import com.valsaro.inputmethod.input.view.display.popup.SuggestionPopup;
import com.valsaro.inputmethod.input.view.display.userphrase.UserPhrasePopup;
import com.valsaro.inputmethod.input.view.display.speech.SpeechPopupController;
import com.valsaro.inputmethod.input.view.display.userphrase.UserPhraseDisplay;
import com.valsaro.inputmethod.input.view.display.userphrase.clipboard.ClipboardPanelFactory;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

/**
 * 气泡管理器
 */
public final class PopupManager implements DialogInterface.OnDismissListener, PopupWindow.OnDismissListener,
		PopupHost {
	private Context context;
	private AssistClient externalService;
	public ImeContext imeContext;
	public FeatureHost panelController;
	public ScreenInfo dialogHandler;
	private ViewGroup container;
	public InputHost eventHandler;
	public StateQuery connectionObserver;
	public KeyActionSink inputProcessor;
	public PanelHost viewController;
	public DialogHost dialogHost;
	public InputModeState modeProvider;
	public ComposingController composingController;
	public HcrContainer hcrContainer;
	/** 气泡窗口 */
	private PopupWindow popupWindow;
	/**
	 * Type of the popup in popupWindow, or 0 after onDismiss; isFlagSet compares against it before
	 * dismissing the tracked window.
	 */
	public int popupType;
	/**
	 * Listener of the current popup; onDismiss calls it once and then drops it.
	 */
	private PopupWindow.OnDismissListener dismissListener;
	/**
	 * Panels are built on demand by ensureView, one per type, and kept for reuse; attachContainer
	 * re-anchors every one of them except symbolView.
	 */
	EmoticonPopupController emoticonPopup;
	SuggestionPopup suggestionPopup;
	private LogoMenuDisplay panelOne;
	private LogoMenuDisplay panelTwo;
	private HeightAdjustPopup symbolView;
	private UserPhraseDisplay userPhraseListView;
	private PhraseGuideBuilder toolbarView;
	private UserPhrasePopup extraView;
	private NullPopupFactory candidateView;
	private ClipboardPanelFactory userPhraseView;
	private GoldTipPopup goldView;
	private SpeechPopupController speechView;
	private MomentSelectPopupHost displayView;
	private EmoticonPopup contentView;
	/** 当前显示的对话框 */
	private Dialog dialog;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param assistClient
	 */
	public PopupManager(Context context, AssistClient assistClient) {
		this.context = context;
		this.externalService = assistClient;
	}

	/**
	 * 显示气泡
	 * 
	 * @param window 气泡所在的视图
	 * @param popup
	 * @param type 气泡类型
	 * @param targetPosition 对齐方式
	 * @param left x坐标
	 * @param variant y坐标
	 * @param listener
	 * @param isAbsolute 是否先关闭当前气泡
	 * @return 是否已显示
	 */
	private boolean showPopup(View window, PopupWindow popup, int type, int targetPosition, int left, int variant,
			PopupWindow.OnDismissListener listener, boolean isAbsolute) {
		// isAbsolute closes any tracked popup first, which runs onDismiss and its listener before
		// the new popup is registered. showAsDropDown passes false, so an open popup stays on
		// screen while its reference and listener are replaced by the new ones.
		if (isAbsolute) {
			dismissPopup();
		}

		// An open dialog takes priority: no popup is shown while it is visible.
		if (isShowing()) {
			// Dialog is showing
			return false;
		}

		// A view whose window token is gone cannot host a popup, so the call fails without
		// changing any state.
		if (!WindowUtil.isWindowTokenAlive(window)) {
			return false;
		}

		// State is set before showing; if showAtLocation throws below, it is reset through
		// onDismiss and false is returned.
		popupType = type;
		popupWindow = popup;

		dismissListener = listener;
		// The manager registers itself as the window's listener so that it can clear its own state
		// before it calls the caller's listener.
		popupWindow.setOnDismissListener(this);

		// Hides the hcr view and notifies eventHandler before the window appears.
		hcrContainer.dismiss();
		eventHandler.onShow();

		try {
			popupWindow.showAtLocation(window, targetPosition, left, variant);
		} catch (Exception e) {
			CrashReporter.reportException(e);
			onDismiss();
			return false;
		}

		return true;
	}

	/**
	 * 检查气泡对象是否需要生成新的引用
	 * 
	 * @param type
	 */
	private void ensureView(int type) {
		// Builds the panel for a type only on first use and binds it to the collaborator fields as
		// they are at that moment. Those public fields must therefore be assigned before the first
		// show or dismiss of that type. Unknown types build nothing. Types 1 and 2 both use
		// LogoMenuDisplay, held in panelTwo and panelOne respectively.
		switch (type) {
			case 1:
				if (panelTwo == null) {
					panelTwo = new LogoMenuDisplay(context, this, type);
					panelTwo.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					panelTwo.setAnchorView(container);
				}
				break;
			case 2:
				if (panelOne == null) {
					panelOne = new LogoMenuDisplay(context, this, type);
					panelOne.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					panelOne.setAnchorView(container);
				}
				break;
			case 9:
				// Type 9 is bound with connectionObserver and gets no anchor view.
				if (symbolView == null) {
					symbolView = new HeightAdjustPopup(context, this);
					symbolView.bind(viewController, dialogHandler, panelController, connectionObserver);
				}
				break;
			case 10:
				if (userPhraseListView == null) {
					userPhraseListView = new UserPhraseDisplay(context, this, type);
					userPhraseListView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					userPhraseListView.setAnchorView(container);
				}
				break;
			case 7:
				if (suggestionPopup == null) {
					suggestionPopup = new SuggestionPopup(context, this);
					suggestionPopup.bind(inputProcessor, dialogHandler, panelController);
					suggestionPopup.anchorView = container;
				}
				break;
			case 6:
				if (emoticonPopup == null) {
					emoticonPopup = new EmoticonPopupController(context, this);
					emoticonPopup.attach(inputProcessor, dialogHandler, panelController);
					emoticonPopup.anchorView = container;
				}
				break;
			case 14:
				if (extraView == null) {
					extraView = new UserPhrasePopup(context, this);
					extraView.bind(dialogHandler, dialogHost, imeContext, panelController, externalService);
					extraView.anchor = container;
				}
				break;
			case 15:
				if (candidateView == null) {
					candidateView = new NullPopupFactory(context, this, type);
					candidateView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					candidateView.setAnchorView(container);
				}
				break;
			case 16:
				if (userPhraseView == null) {
					userPhraseView = new ClipboardPanelFactory(context, this, type);
					userPhraseView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					userPhraseView.setAnchorView(container);
				}
				break;
			case 17:
				if (goldView == null) {
					goldView = new GoldTipPopup(context, this, type);
					goldView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					goldView.setAnchorView(container);
				}
				break;
			case 18:
				if (speechView == null) {
					speechView = new SpeechPopupController(context, this, type);
					speechView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					speechView.setAnchorView(container);
				}
				break;
			case 19:
				if (displayView == null) {
					displayView = new MomentSelectPopupHost(context, this, type);
					displayView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					displayView.setAnchorView(container);
				}
				break;
			case 20:
				if (contentView == null) {
					contentView = new EmoticonPopup(context, this, type);
					contentView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					contentView.setAnchorView(container);
				}
				break;
			case 21:
				if (toolbarView == null) {
					toolbarView = new PhraseGuideBuilder(context, this, type);
					toolbarView.bind(inputProcessor, imeContext, viewController, dialogHandler, panelController, modeProvider,
							externalService, dialogHost);
					toolbarView.setAnchorView(container);
				}
				break;
			default:
				break;
		}// switch (type)
	}

	/**
	 * 隐藏当前气泡
	 */
	private boolean dismissPopup() {
		// Returns true when a window was tracked and its dismiss did not throw. Clearing
		// popupWindow is left to the onDismiss callback, and an exception is swallowed, leaving
		// false.
		boolean result = false;

		try {
			if (popupWindow != null) {
				popupWindow.dismiss();
				result = true;
			}
		} catch (Exception e) {
			// ignored
		}

		return result;
	}

	/**
	 * 刷新控件
	 * 
	 * @param type
	 */
	public final void dispatchState(int type) {
		// Only the emoticon controller, the type 1 panel and the speech panel receive the type;
		// panels not yet built are skipped.
		if (emoticonPopup != null) {
			emoticonPopup.refresh(type);
		}
		if (panelTwo != null) {
			panelTwo.onKeyEvent(type);
		}
		if (speechView != null) {
			speechView.onKeyEvent(type);
		}
	}

	/**
	 * 绑定键盘容器
	 * 
	 * @param rootView
	 */
	public final void attachContainer(ViewGroup rootView) {
		// Stores the container for panels built later and moves every panel already built onto it.
		container = rootView;

		if (panelOne != null) {
			panelOne.setAnchorView(rootView);
		}

		if (panelTwo != null) {
			panelTwo.setAnchorView(rootView);
		}

		if (emoticonPopup != null) {
			emoticonPopup.anchorView = rootView;
		}

		if (suggestionPopup != null) {
			suggestionPopup.anchorView = rootView;
		}

		if (extraView != null) {
			extraView.anchor = rootView;
		}

		if (userPhraseListView != null) {
			userPhraseListView.setAnchorView(rootView);
		}

		if (toolbarView != null) {
			toolbarView.setAnchorView(rootView);
		}

		if (candidateView != null) {
			candidateView.setAnchorView(rootView);
		}

		if (userPhraseView != null) {
			userPhraseView.setAnchorView(rootView);
		}

		if (goldView != null) {
			goldView.setAnchorView(rootView);
		}

		if (speechView != null) {
			speechView.setAnchorView(rootView);
		}

		if (displayView != null) {
			displayView.setAnchorView(rootView);
		}

		if (contentView != null) {
			contentView.setAnchorView(rootView);
		}
	}

	@Override
	public final boolean isShowing() {
		// Reports on the dialog only; isEnabled reports on the popup window.
		return dialog != null && dialog.isShowing();
	}

	/**
	 * 显示对话框
	 * 
	 * @param dialog
	 * @param issys 是否同时关闭当前气泡
	 * @return
	 */
	public final boolean showDialog(Dialog dialog, boolean issys) {
		DebugLog.info("PopupManager", "showDialog: " + this.dialog + "  " + dialog);

		// The previous dialog is dismissed first, even if the new one then fails the token check
		// and false is returned.
		dismissDialog();

		if (!WindowUtil.isWindowTokenAlive(container)) {
			return false;
		}

		this.dialog = dialog;
		dialog.setOnDismissListener(this);

		WindowManager.LayoutParams wndLP = dialog.getWindow().getAttributes();

		wndLP.token = container.getWindowToken();
		// Attaching the dialog to the container's window token as an attached-dialog type makes it
		// a sub-window of the keyboard's window.
		wndLP.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

		// Configure dialog
		Window window = dialog.getWindow();
		final WindowManager.LayoutParams pp = window.getAttributes();
		pp.gravity = Gravity.CENTER;
		wndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(pp);

		// Without issys, an open popup stays in place beneath the dialog.
		if (issys) {
			dismissPopup();
		}

		hcrContainer.dismiss();

		// True is returned even if show() throws; the exception is reported.
		try {
			dialog.show();
		} catch (Exception e) {
			CrashReporter.reportException(e);
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * @see android.widget.PopupWindow#showAtLocation(android.view.View, int,
	 *      int, int)
	 */
	@Override
	public final boolean showAtLocation(View windowToken, PopupWindow window, int popupType, int targetPosition,
			int left, int top, PopupWindow.OnDismissListener listener) {
		return showPopup(windowToken, window, popupType, targetPosition, left, top, listener, true);
	}

	@Override
	public final boolean showAsDropDown(View anchor, PopupWindow window, int popupType, int left, int top,
			PopupWindow.OnDismissListener listener) {
		return showPopup(anchor, window, popupType, Gravity.TOP | Gravity.LEFT, left, top, listener, false);
	}

	@Override
	public final boolean show(PopupWindow window, int top, PopupWindow.OnDismissListener listener) {
		// Anchors to the container at top-left with x 0 and type 0, which is also the value
		// popupType takes after onDismiss. Any open popup is replaced.
		return showAtLocation(container, window, 0, Gravity.TOP | Gravity.LEFT, 0, top, listener);
	}

	@Override
	public final boolean isEnabled() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Builds the panel if needed, then asks it to show itself. Returns true for every type,
	 * including unknown ones for which nothing is built or shown.
	 */
	public final boolean showView(int type) {
		ensureView(type);

		switch (type) {
			case 1:
				panelTwo.show();
				break;
			case 2:
				panelOne.show();
				break;
			case 9:
				symbolView.show();
				break;
			case 10:
				userPhraseListView.show();
				break;
			case 7:
				suggestionPopup.show();
				break;
			case 6:
				emoticonPopup.show();
				break;
			case 14:
				extraView.show();
				break;
			case 15:
				candidateView.show();
				break;
			case 16:
				userPhraseView.show();
				break;
			case 17:
				goldView.show();
				break;
			case 18:
				speechView.show();
				break;
			case 19:
				displayView.show();
				break;
			case 20:
				contentView.show();
				break;
			case 21:
				toolbarView.show();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 关闭当前对话框
	 * 
	 * @return 是否关闭了正在显示的对话框
	 */
	public final boolean dismissDialog() {
		DebugLog.info("PopupManager", "dismissDialog: " + this.dialog);

		// The field is cleared before dismiss, so the dialog's onDismiss callback already sees no
		// dialog showing. The result is false when the dialog was already hidden or its dismiss
		// threw.
		Dialog dialog = this.dialog;
		if (dialog != null) {
			this.dialog = null;
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
					return true;
				}
			} catch (Exception e) {
			}
		}

		return false;
	}

	@Override
	public final boolean isFlagSet(int type) {
		// Hides the panel of the given type, building it first if it never existed. The tracked
		// window is dismissed only when popupType equals type, and the return value reports only
		// that last step.
		ensureView(type);

		switch (type) {
			case 1:
				panelTwo.dismiss();
				break;
			case 2:
				panelOne.dismiss();
				break;
			case 9:
				symbolView.hide();
				break;
			case 10:
				userPhraseListView.dismiss();
				break;
			case 7:
				suggestionPopup.hide();
				break;
			case 6:
				emoticonPopup.hide();
				break;
			case 14:
				extraView.dismiss();
				break;
			case 15:
				candidateView.dismiss();
				break;
			case 16:
				userPhraseView.dismiss();
				break;
			case 17:
				goldView.dismiss();
				break;
			case 18:
				speechView.dismiss();
				break;
			case 19:
				displayView.dismiss();
				break;
			case 20:
				contentView.dismiss();
				break;
			case 21:
				toolbarView.dismiss();
				break;
			default:
				break;
		}

		if (popupWindow != null && popupType == type) {
			return dismissPopup();
		}

		return false;
	}

	/**
	 * 关闭对话框和气泡
	 * 
	 * @return 是否关闭了其中之一
	 */
	public final boolean dismissAll() {
		boolean result = false;

		// Both closes are attempted because |= does not short-circuit; the result is true if
		// either one closed something.
		result |= dismissDialog();
		result |= dismissPopup();

		return result;
	}

	@Override
	public final void onDismiss() {
		// Clear current popup view type
		popupWindow = null;
		popupType = 0;

		// Notify listener
		if (dismissListener != null) {
			dismissListener.onDismiss();
			dismissListener = null;
		}

		// hcr input is reapplied only while the container window is alive and no dialog is open.
		if (WindowUtil.isWindowTokenAlive(container)) {
			if (!isShowing()) {
				hcrContainer.reapplyInput();
			}
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// On dialog close, hcr input is reapplied only if neither a new dialog nor a popup window
		// is on screen.
		if (WindowUtil.isWindowTokenAlive(container)) {
			if (!isShowing() && !isEnabled()) {
				hcrContainer.reapplyInput();
			}
		}
	}
}
