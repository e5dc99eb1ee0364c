/*
 * Turns download lifecycle callbacks into dialogs: a progress dialog while a task runs, a message
 * dialog built from a task's error code, and an install_start dialog. Each new dialog of a kind
 * first dismisses the showing one it replaces. Dialogs go to the DialogCallback host when one is
 * given and are otherwise shown directly. Button presses and cancelling are reported back through
 * the TaskLifecycle listener as onStop or onStart.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.service.assist.download.interfaces.DialogCallback;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskLifecycle;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskListener;
import com.valsaro.inputx.R;

/**
 * 下载状态到对话框的控制器
 *
 */
public final class DownloadDialogController implements TaskListener {

	private Context context;
	/**
	 * Message dialog built by onTaskChanged and replaced on each call.
	 */
	private Dialog dialog;
	/**
	 * Progress dialog shared by onError, onFinished and onProgress. Each builder dismisses the
	 * showing one first.
	 */
	private DownloadProgressDialog progressDialog;
	/**
	 * When non-null, receives every dialog instead of the dialog being shown here.
	 */
	private DialogCallback dialogHost;
	/**
	 * Gets onStop from the hide button or from cancelling, and onStart from the cancel-download
	 * button.
	 */
	TaskLifecycle statusListener;

	public DownloadDialogController(Context context, DialogCallback dialog, TaskLifecycle listener) {
		this.context = context;
		this.dialogHost = dialog;
		this.statusListener = listener;
	}

	@Override
	public void onStart() {
		// Dismisses and forgets only dialogs that are still showing. A dialog that is already
		// hidden keeps its reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void showDialog(Dialog dialog) {
		// Null dialogs are ignored. With a host, the host decides how to show the dialog.
		if (dialog == null) {
			return;
		}
		if (dialogHost != null) {
			dialogHost.onDialog(dialog);
		} else {
			dialog.show();
		}
	}

	@Override
	public void onTaskChanged(DownloadTaskInfo param) {
		if (param == null) {
			return;
		}
		int errorCode = param.errorCode;
		boolean cancelable = param.cancelable;
		String title = param.title;
		// Any showing dialog is closed first, so the message dialog stands alone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// The two-button form is used only when the task is cancelable and has an id. Its click
		// handler does nothing. Otherwise a single-button dialog is built. Both take their text
		// from the task's errorCode.
		if (cancelable && param.id != null) {
			dialog = DialogUtil.createDialogWithTwoButtons(context,title, 
				DownloadMessages.getErrorMessage(context, errorCode), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			}, context.getString(R.string.button_text_iknown), context.getString(R.string.button_text_check));
		} else {
			dialog = DialogUtil.createSimpleDialog(context,title, 
				DownloadMessages.getErrorMessage(context, errorCode), context.getString(R.string.button_text_cancel));
		}
		showDialog(dialog);
	}

	@Override
	public void onError(String title) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new DownloadProgressDialog(context);
		progressDialog.setIcon(0);
		progressDialog.mode = 0;
		progressDialog.setTitle(title);
		progressDialog.setMessage(context.getString(R.string.install_start));
		progressDialog.setCancelable(false);
		showDialog(progressDialog);
	}

	@Override
	public void onFinished(String title, boolean hideable) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new DownloadProgressDialog(context);
		progressDialog.setIcon(0);
		progressDialog.setTitle(title);
		progressDialog.mode = 1;

		if (hideable) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context
				.getText(R.string.button_text_hide_download), clickListener);
		}

		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
			.getText(R.string.button_text_cancel_download), clickListener);
		// Cancelling the dialog reports onStop, the same as the hide button.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (statusListener != null) {
					statusListener.onStop();
				}
			}

		});
		progressDialog.setIndeterminate(true);
		showDialog(progressDialog);
	}

	@Override
	public void onProgress(String title, boolean hideable, long current, long max) {
		// A missing dialog is built first through onFinished, so progress may arrive before any
		// start call.
		if (progressDialog == null) {
			onFinished(title, hideable);
		}

		// Both values are cast to int before use.
		int maxProgress = (int) max;
		int currentProgress = (int) current;

		if (progressDialog != null) {
			// Nothing changes while max is 0 or less. On the first positive max the dialog leaves
			// indeterminate mode and takes that max. For example, 300 of 1200 sets max 1200 and
			// then progress 300. Later calls only move the progress and do not update max.
			if (max > 0) {
				// Indeterminate state is read from the progress bar once it exists, and otherwise
				// from the dialog's own field.
				if (progressDialog.progressBar != null
						? progressDialog.progressBar.isIndeterminate()
						: progressDialog.indeterminate) {
					progressDialog.setIndeterminate(false);
					progressDialog.setMax(maxProgress);
				}
				progressDialog.setProgress(currentProgress);
			}
		}
	}

	/**
	 * Positive (hide) maps to statusListener.onStop and negative (cancel download) to
	 * statusListener.onStart. Other buttons do nothing.
	 */
	private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				if (statusListener != null) {
					statusListener.onStop();
				}
			} else if (whichButton == DialogInterface.BUTTON_NEGATIVE){
				if (statusListener != null) {
					statusListener.onStart();
				}
			}
		}
	};

}
