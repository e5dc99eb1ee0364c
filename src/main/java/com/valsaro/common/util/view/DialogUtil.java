package com.valsaro.common.util.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.inputmethod.setting.view.dialog.TitledChoiceDialog;
import com.valsaro.inputmethod.setting.view.dialog.TitledNoticeDialog;
import com.valsaro.inputx.R;

/**
 * 对话框
 * 
 */
public final class DialogUtil {

	/**
	 * 创建带有确定和取消按钮的对话框
	 * 
	 * @param context
	 *            活动
	 * @param title
	 *            标题
	 * @param msg
	 *            信息
	 * @param positiveText
	 *            确定按钮文本
	 * @param positiveListener
	 *            确定按钮的监听器
	 * @param negativeText
	 *            取消按钮文本
	 * @param negativeListener
	 *            取消按钮的监听器
	 * @return 对话框
	 */
	public static AlertDialog createChoiceDialog(Context context, String title,
			String msg, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		// The returned TitledChoiceDialog is itself an AlertDialog, as the return type requires.
		TitledChoiceDialog dialog = new TitledChoiceDialog(context);
		dialog.setTitle(title).setMessage(msg).setPositiveText(positiveText).
				setNegativeText(negativeText).setPositiveListener(positiveListener).
				setNegativeListener(negativeListener);
		return dialog;
	}

	/**
	 * 弹出带有listener的对话框
	 * 
	 * @param context
	 *            活动
	 * @param title
	 *            标题
	 * @param msg
	 *            信息
	 * @param positiveListener
	 *            按钮的监听器
	 * @return
	 */
	public static Dialog createDialog(Context context, String title,
			String msg, DialogInterface.OnClickListener positiveListener,
			String neutralButton) {
		// The single button text becomes the notice dialog's positive button, with the given
		// listener.
		return createCustomDialog(context, title, msg, neutralButton,
				positiveListener);
	}

	/**
	 * 弹出带有listener的对话框（有Cancel按钮的）
	 * 
	 * @param context
	 *            活动
	 * @param title
	 *            标题
	 * @param msg
	 *            信息
	 * @param positiveListener
	 *            确定按钮的监听器
	 * @return
	 */
	public static Dialog createDialogWithCancel(Context context, String title,
			String msg, DialogInterface.OnClickListener positiveListener,
			String positiveStr, DialogInterface.OnClickListener negaitveListener, String negativeStr,
			DialogInterface.OnCancelListener cancelListener) {
		TitledChoiceDialog dialog = new TitledChoiceDialog(context);
		dialog.setTitle(title).setMessage(msg).setPositiveText(positiveStr).
				setNegativeText(negativeStr).setPositiveListener(positiveListener).
				setNegativeListener(negaitveListener);
		// Cancelling, separate from the negative button, goes to cancelListener.
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
	
	/**
	 * createDialogWithTwoButtons
	 *
	 * @param clickListener 点击都触发的监听器
	 */
	public static Dialog createDialogWithTwoButtons(Context context, String title, String msg,
			DialogInterface.OnClickListener clickListener, String negatiiveStr, String neutralStr) {
		// Both buttons share clickListener, which must use the which argument to tell them apart.
		// negatiiveStr labels the positive button and neutralStr the negative one.
		TitledChoiceDialog dialog = new TitledChoiceDialog(context);
		dialog.setTitle(title).setMessage(msg).setPositiveText(negatiiveStr).
			setNegativeText(neutralStr).setPositiveListener(clickListener).
			setNegativeListener(clickListener);
		return dialog;
	}
	
	/**
	 * A system alert dialog with a title, a message and two buttons, each with its own listener.
	 */
	public static AlertDialog createAlertDialog(Context context, String title, String msg,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).create();
	}

	/**
	 * A button listener that does nothing; the dialog closes by itself.
	 */
	public static final class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * createSimpleDialog
	 */
	public static Dialog createSimpleDialog(Context context, String title,
			String msg, String neutralButton) {
		// No listener, so the button has no click handler here.
		return createCustomDialog(context, title, msg, neutralButton, null);
	}
	
	/**
	 * 创建自定义的对话框.
	 * 
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 提示消息
	 * @param neutralButton 中立按钮名
	 * @param positiveListener 点击处理事件
	 * @return 对话框
	 */
	private static Dialog createCustomDialog(Context context, String title, String msg,
			String neutralButton, DialogInterface.OnClickListener positiveListener) {
		// One-button notice dialog; neutralButton is the text of its positive button.
		TitledNoticeDialog dialog = new TitledNoticeDialog(context);
		dialog.setTitle(title).setMessage(msg).setPositiveText(neutralButton).
				setPositiveListener(positiveListener);
		return dialog;
	}

	/**
	 * 弹出自定义的View
	 * 
	 * @param context
	 *            活动
	 * @param contentView
	 *            自定义的view
	 * @param neutralButton
	 *            中立按钮
	 * @return
	 */
	public static Dialog createViewDialog(Context context, View contentView,
			String neutralButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCustomTitle(null);
		builder.setView(contentView);
		if (neutralButton != null) {
			// The button is added only when text is given. AlertDialog dismisses itself after a
			// button click even with a null listener.
			builder.setPositiveButton(neutralButton, null);
		}
		return builder.create();
	}

	/**
	 * 弹出自定义的View
	 * 
	 * @param context
	 *            活动
	 * @param contentView
	 *            自定义的view
	 * @param neutralButton
	 *            中立按钮
	 * @return
	 */
	public static Dialog createCustomViewDialog(Context context,
			String title, View contentView, String neutralButton,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		TitledChoiceDialog dialog = new TitledChoiceDialog(context);
		// The custom view takes the place of a message.
		dialog.setTitle(title).setCustomView(contentView).setPositiveText(neutralButton)
				.setNegativeText(negativeText).setPositiveListener(positiveListener)
				.setNegativeListener(negativeListener);
		return dialog;
	}

	/**
	 * 创建单选框
	 * 
	 * @param context
	 *            活动
	 * @param title
	 *            标题
	 * @param singleChoiceItems
	 *            选项
	 * @param checkedItem
	 *            选中项
	 * @param listener
	 *            监听器
	 * @return
	 */
	public static Dialog createSingleChoiceDialog(Context context, String title, int singleChoiceItems, int checkedItem, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// singleChoiceItems is an array resource id; a checkedItem of -1 checks nothing. Picking
		// an item calls listener but leaves the dialog open.
		builder.setSingleChoiceItems(singleChoiceItems, checkedItem, listener);
		// Empty handler: the button only dismisses the dialog.
		builder.setNegativeButton(context.getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}

	/**
	 * 创建单选框
	 * 
	 * @param context
	 *            活动
	 * @param title
	 *            标题
	 * @param singleChoiceItems
	 *            选项
	 * @param checkedItem
	 *            选中项
	 * @param listener
	 *            监听器
	 * @return
	 */
	public static Dialog createListSingleChoiceDialog(Context context, String title, String[] singleChoiceItems, int checkedItem, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(singleChoiceItems, checkedItem, listener);
		builder.setNegativeButton(context.getString(R.string.button_text_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}

	/**
	 * 创建列表对象
	 */
	public static Dialog createListDialog(Context context, String title, String[] listItems, DialogInterface.OnClickListener listener, String cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Clicking an item calls listener with its index, then dismisses the dialog.
		builder.setItems(listItems, listener);
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}


	/**
	 * 显示进度对话框
	 * 
	 * @param context
	 *            活动
	 * @param title
	 *            标题
	 * @param msg
	 *            信息
	 * @param listener
	 *            监听器
	 * @param cancelStr
	 * 			        监听的文本
	 * @return
	 */
	public static Dialog createProgressDialog(Context context, String title, String msg, final DialogInterface.OnCancelListener listener, String cancelStr) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		// Icon resource 0 means no icon.
		dialog.setIcon(0);
		if (!TextUtils.isEmpty(msg)) {
			dialog.setMessage(msg);
		}
		dialog.setIndeterminate(true// 是不明确的进度条？
		);
		if (listener != null && cancelStr != null) {// 有取消按钮的
			// The cancel button forwards to the same listener that handles cancelling, so both
			// paths reach onCancel.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel(dialog);
				}
			});
			dialog.setCancelable(true// 允许后退
			);
			dialog.setOnCancelListener(listener);
		} else {
			// Still cancelable without a listener; cancelling then just dismisses.
			dialog.setCancelable(true);// 允许后退取消。
		}
		return dialog;
	}
}
