/*
 * A paste menu with three buttons: cancel, normal paste, and a paste that can append a rotating
 * sign. Normal paste sets the record's name as composing text; the sign paste types it and, once
 * sign data has arrived, adds the next sign after a newline. Sign data comes in through onFinish
 * as a PasteSignTask; a tap before then sets pendingCommit so onFinish finishes the paste.
 * pasteResult and pendingCommit are package-visible because MomentSelectDisplay.prepare resets
 * them before each showing.
 */
package com.valsaro.inputmethod.input.view.display.moment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valsaro.minebex.analyse.MineBexAnalyzer;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.aidl.NamedProvider;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.ipc.PasteSignTask;
import com.valsaro.inputmethod.typing.TextTyper;
import com.valsaro.inputx.R;

import java.util.HashMap;
import java.util.Map;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class MomentSelectMenuView extends LinearLayout implements SingleCallback {
	/**
	 * Null until onFinish delivers sign data.
	 */
	PasteSignTask pasteResult;
	FeatureHost inputData;
	
	private DialogHost keyboardController;
	private ImeContext inputConnection;
	
	/**
	 * True when the sign paste was tapped before pasteResult arrived.
	 */
	boolean pendingCommit;
	
	public MomentSelectMenuView(Context context, ImeContext imeContext, DialogHost dialogHost, ScreenInfo screenInfo, FeatureHost featureHost) {
		super(context);
		inputData = featureHost;
		inputConnection = imeContext;
		keyboardController = dialogHost;
		
		setLayoutParams(new FrameLayout.LayoutParams(screenInfo.getBarHeight(), screenInfo.getScreenHeight()));
		
		View content = LayoutInflater.from(getContext()).inflate(R.layout.moment_select_menu, null);
		int screenWidth = DisplayUtils.getDisplayMetrics(context).widthPixels;
		int height = screenInfo.getScreenHeight();
		// The inflated content spans the full display width and fills the height.
		content.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));
		this.addView(content);
		findViewById(R.id.cancel).setOnClickListener( (View view) -> onCancelClicked(dialogHost,view));
		findViewById(R.id.normal_parse).setOnClickListener( (View view)-> onNormalPasteClicked(view));
		findViewById(R.id.moment_input).setOnClickListener((View view)-> onMomentInputClicked(view));
	}

	private void onMomentInputClicked(View view){
		// Records an analytics click with an event name and label, then pastes, including a sign
		// only when keySignPasteOpen is on.
		Map<String, String> map = new HashMap<>();
		map.put("e_name", "输入法面板_粘贴按钮点击");
		map.put("label", "不折叠粘贴");
		MineBexAnalyzer.getInstance().onClick("event_click", map);
		applyMomentInput(inputData.getKeyboard().keySignPasteOpen);
	}


	private static void onCancelClicked(DialogHost keyboardController, View view) {
		keyboardController.setDialogAlpha(19);
	}

	/**
	 * With isMomentInput false this only runs setDialogAlpha(19) and types the record's name; with
	 * it true it needs pasteResult, waiting for onFinish if it is null.
	 */
	private void applyMomentInput(boolean isMomentInput){
		if(isMomentInput && pasteResult == null){
			// The sign data has not arrived yet; onFinish commits once it does.
			pendingCommit = true;
			DebugLog.debug("MomentSelectMenuView", "momentInput: enableSign");
			return;
		}
		keyboardController.setDialogAlpha(19);
		NamedProvider clipboardTextProvider = inputData.getRecord();
		TextTyper.typeText(inputConnection, clipboardTextProvider.getName());

		if(isMomentInput && pasteResult.signStore.items != null && pasteResult.signStore.items.size() > 0){
			// Append the next sign, wrapping around to the first one.
			int signIndex = inputData.getKeyboard().keyMomentSignIndex + 1;
			if(pasteResult.signStore.items.size() <= signIndex) signIndex = 0;

			inputData.getKeyboard().setKeyMomentSignIndex(signIndex);

			String momentSign = "\n" + pasteResult.signStore.items.get(signIndex).content;
			// The sign, with its leading newline, is set as composing text after the text already
			// typed.
			inputConnection.setComposingText(momentSign,0);
		}

	}

	private void onNormalPasteClicked(View view) {
		// Unlike the sign paste, this sets the record's name as composing text instead of typing
		// it, and runs setDialogAlpha(19) afterwards rather than before.
		Map<String, String> map = new HashMap<>();
		map.put("e_name", "输入法面板_粘贴按钮点击");
		map.put("label", "正常粘贴");
		MineBexAnalyzer.getInstance().onClick("event_click", map);

		NamedProvider record = inputData.getRecord();
		inputConnection.setComposingText(record.getName(),0);
		keyboardController.setDialogAlpha(19);
	}

	@Override
	public void onFinish(Object response) {
		pasteResult = (PasteSignTask)response;

		if (pendingCommit) {
			DebugLog.debug("MomentSelectMenuView", "momentInput: shouldcommit");
			applyMomentInput(true);
		}
	}
}
