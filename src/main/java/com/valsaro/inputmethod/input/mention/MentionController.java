/*
 * Offers contact candidates after an '@' and tracks the typed mention text as space and delete
 * keys arrive. triggerMention reads up to 30 characters before the cursor. When they hold an '@'
 * that is not the first character, it fetches the ListLoader from the FeatureHost once and asks it
 * to load a list. The callback hands the strings to showCandidates, which turns them into
 * Candidate objects for the ImeContext. handleKeyCode edits mentionText, and reset clears it along
 * with mentionActive. The public inputConnection and service fields must be assigned before any
 * call.
 */
package com.valsaro.inputmethod.input.mention;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.ListLoader;
import com.valsaro.inputmethod.service.decoder.api.Candidate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入@后的联系人候选控制器
 */
public final class MentionController {
	/* 成员变量声明 */
	// 上下文依赖
	public Context context;

	// 输入框依赖
	public ImeContext inputConnection;

	// 程序主服务依赖
	public FeatureHost service;

	// 用户联系人服务
	private ListLoader mentionService;

	// 是否在联系人当前查询状态
	private boolean mentionActive;
	
	// 匹配@的正则表达式引擎
	public Pattern mentionPattern;
	public Matcher mentionMatcher;
	
	// 缓存的@串
	public String mentionText;

	/**
	 * 显示关联到的联系人列表
	 * 
	 * */
	private void showCandidates(boolean emptyTip,final List list,Object _early) {
		// A null or empty list leaves the current candidate bar as it is.
		if (list != null && !list.isEmpty()) {
			final ArrayList<Candidate> candidates = StringUtil.toCandidateList(list);
			inputConnection.showCandidates(candidates, 0);	
		}
		return;
	}

	/**
	 * 删除最后一个字符
	 * */
	private static String trimLastChar(String source) {
		// Null or "" gives null; otherwise one char is cut, so "@ann" becomes "@an".
		return source == null || source.equals("") ? null
				: source.substring(0, source.length() - 1);
	}

	private String readTextBeforeCursor() {
		final ImeContext conn = inputConnection;
		// At most 30 characters are read, so an '@' further back is not seen; gives null without a
		// connection.
		return conn != null ? conn.getTextBeforeCursor(30) : null;
	}
	private boolean hasEditorText() {
		final ImeContext conn = inputConnection;
		return !TextUtils.isEmpty(conn != null ? conn.getCurrentText() : null);
	}

	

	private void ensureService() {
		// The loader is fetched once and cached; if service is null it stays null until a later
		// call finds an owner.
		if (mentionService != null)
			return;

		// 加载联系人
		final FeatureHost owner = service;
		if (owner != null) {
			mentionService = owner
					.getCorrection();
		}
	}

	private boolean isTextFieldReady() {
		// Readiness here is the ImeContext shift state, which picks the branch for space and
		// delete.
		return inputConnection.isShifted();
	}

	
	public final void triggerMention() {
		if (inputConnection == null || hasEditorText()) {
			reset();
			return;
		}
		
		String textBeforeCursor = readTextBeforeCursor();
		
		// "hi @bo" passes on, while "@bo" (leading '@') and "hi bo" (no '@') only clear the
		// composing text.
		if(textBeforeCursor == null || textBeforeCursor.indexOf('@')< 0 || textBeforeCursor.startsWith("@")){
			inputConnection.clearComposing();
			return;
		}
		
		ensureService();
		final MentionController receiver = this;
		// Results arrive through the callback, which passes the empty flag and the extra object
		// straight to showCandidates.
		mentionService.loadList(new FinishCallback<List<String>>() {
            @Override
            public void onFinish(boolean isEmpty,final List<String> list, Object _early) {
                 receiver.showCandidates(isEmpty,list,_early);
            }
		}
		);
	}

	public final void submitMention(String text) {
		ensureService();
		// The submitted text is removed from the loader's list.
		mentionService.remove(text);
	}

	public final boolean handleKeyCode(int keyCode) {
		final ImeContext conn = inputConnection;
		if (conn == null)
			return false;

		// Each custom code shares its branch with the matching platform key code.
		switch (keyCode) {
		// 空格事件
		case -1071:
		case KeyEvent.KEYCODE_SPACE:
			if (isTextFieldReady()){
				// 去除掉当前输入的好友@信息,保留当前editor的输入字符
				conn.clearComposing();
				return true;
			}else {
				// 用增加空格选择好友@信息
				mentionText = (mentionText == null ? "" : mentionText) + " ";	
			}
			break;

		// 回退事件
		case -1007:
		case KeyEvent.KEYCODE_DEL:
			if (isTextFieldReady()) {
				// 还原@后的输入
				conn.setComposingText("", 0);
				// The text is re-read after the composing text is cleared, so mentionText matches
				// what the editor now holds.
				mentionText = readTextBeforeCursor();
				return true;
			} else {
				mentionText = trimLastChar(readTextBeforeCursor());
			}
			break;
		}

		// Every other key also reaches here and returns false, so the caller still handles it.
		if (hasEditorText()) {
			reset();
		}

		mentionActive = false;
		return false;
	}

	public final void reset() {
		mentionActive = false;
		mentionText = null;
	}

}
