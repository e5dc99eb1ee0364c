/*
 * Turns keystrokes into candidates for an input method. It forwards keys, choices, deletes and
 * settings to a LocalKeystokeInput engine, copies the engine's state into the shared EngineState
 * result, and hands that result to the mNotify listener. Key, choose and delete handling ends
 * either in refreshResult, which rebuilds candidates, spell display, combinations and compose
 * status from the engine before calling onResult, or in reset, which clears state and may notify.
 * A finished choice can record user codes, words and associate pairs and, when prediction is on,
 * start a prediction round built from the PathHistory of chosen words. Candidates are fetched
 * lazily in blocks of 20 keyed by the result's int timeStamp, and cloud replies are matched
 * against the same stamp. init must run first because it creates the fetch buffer and the history.
 */
package com.iflytek.inputmethod.service.smart.local.decoder.keystoke;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.decoder.api.Readiness;
import com.valsaro.inputmethod.service.asset.AssetExtractor;
import com.valsaro.inputmethod.service.engine.config.CloudResult;
import com.valsaro.inputmethod.service.engine.config.DictEntry;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.engine.config.InputFlags;
import com.valsaro.inputmethod.service.engine.config.PathHistory;
import com.valsaro.inputmethod.service.engine.config.ResultStatus;
import com.valsaro.inputmethod.service.decoder.base.BaseDecoder;
import com.valsaro.inputmethod.service.decoder.base.CloudDecoderBase;
import com.valsaro.inputmethod.service.decoder.callback.CandidatePageInfoGetter;
import com.valsaro.inputmethod.service.decoder.callback.ImeSettings;
import com.valsaro.inputmethod.service.decoder.callback.InputController;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrSessionState;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KeystokeDecoderImpl extends BaseDecoder implements InputController, ImeSettings {
	private static final String TAG = "KeystokeDecoder";
	private static final String SPACE_STRING = " ";
	public static final String PARTICIPLES_STRING = "\'";
	/**
	 * needPredict extends a predict string shorter than this with the text before the cursor, and
	 * only when the history holds at most one word.
	 */
	private static final int MAX_PREDICT_PREFIX_LEN = 8;
	/**
	 * While deletes are being swallowed, the delete counter reaching this value sends message 2304
	 * once.
	 */
	private static final int HINT_DEL_COUNT = 16;
	/**
	 * Block size for each candidate fetch and the starting length of mSmartResultsTemp.
	 */
	private static final int INIT_CAND_COUNT = 20;
	/**
	 * Strings longer than this are neither recorded nor paired by addUserAssociatePair.
	 */
	private static final int MAX_ASS_PAIR_LEN = 8;
	/**
	 * refreshResult scans only this many leading candidates for the score bit that sets
	 * mHasCorrectResult.
	 */
	private static final int MAX_CORRECT_RESULT_POS = 12;
	/**
	 * retryPinyinCloud needs the first candidate's text to be at least this long.
	 */
	private static final int PINYIN_CLOUD_RETRY_MIN_WORD_LEN = 2;

	/**
	 * Tells refreshResult which spell length to report as composingLength and whether to re-clamp
	 * the edit cursor.
	 */
	protected enum RefreshFromType {
		eFromInput, eFromChooseCandidata, eFromChooseComposing, eFromDelete, eFromPredict, eFromUnknow,
	}

	/**
	 * Reused buffer that the engine fills in getCandidatesWords; it is replaced by a larger array
	 * when a fetch asks for more than it holds.
	 */
	private PhraseCandidate mSmartResultsTemp[];
	/**
	 * -1 means no filter. setFilter compares against it, so asking again for the current type
	 * changes nothing.
	 */
	private int mFilterType = -1;
	/**
	 * Holds the last pair sent to controlUserAssociate with action 0, so deleteUserAssociatePair
	 * can send the same pair back with action 2.
	 */
	private char mLastAssPair[][] = new char[2][];
	/**
	 * The previously committed string, which becomes the first half of the next associate pair.
	 */
	private String mLastChooseHistroy;
	private int mDecodeType;
	private boolean mUpper;
	private int mLayout;
	private int mShuangPinType = 0;
	private boolean mIsPinyinCloudRequested;
	private DictEntry mPinyinCloudRequestParms = new DictEntry();
	/**
	 * Bit flags: bit 2 is set on spell input and cleared by inputPoint, and getComposeStatus sets
	 * or clears bit 1 by decode type.
	 */
	private int mComposeStatus;
	private CandidatePageInfoGetter mCandidatePageInfoGetter;
	/**
	 * -1 turns counting off, delete(1) starts it at 0, and each delete(0) adds one; together with
	 * mIgnoreDel it swallows repeated deletes after the composition empties.
	 */
	private int mDeleteCount = -1;
	private boolean mHasCorrectResult;
	private boolean mIgnoreDel;
	/**
	 * Set true when needPredict publishes a predicted list, and false when there is no predict
	 * string or the associated path is taken.
	 */
	private boolean mRecodeFirstPredict;
	/**
	 * Predict string built from the history; chooseCandidateWord takes display text from it for
	 * readable-flag candidates, and reset clears it.
	 */
	private String mContactPredict;
	/**
	 * Words chosen since the last resetChoice; delete drops the newest one when the engine returns
	 * 101.
	 */
	private PathHistory mInputHistory;
	private Readiness mCloudProcessor;
	private DecodeCallback mDecodeCallback;

	public KeystokeDecoderImpl(Context context, EngineState resultElement, LocalKeystokeInput localKeystokeInput) {
		super(context, resultElement, localKeystokeInput);
	}

	@Override
	public boolean init(DecodeCallback decodeCallback) {
		// The buffer and history are created here, so every other call depends on init having run.
		mDecodeCallback = decodeCallback;
		mSmartResultsTemp = new PhraseCandidate[INIT_CAND_COUNT];
		mInputHistory = new PathHistory();
		return mLocalKeystokeInput.init(mContext, decodeCallback);
	}

	@Override
	public boolean reInit() {
		boolean relt = mLocalKeystokeInput.reInit();
		// reset(true, true) publishes both the 1034 message and an empty result after the engine
		// re-initialises.
		reset(true, true);
		return relt;
	}

	@Override
	public void release() {
		mLocalKeystokeInput.release();
	}

	@Override
	public void setDecodeCallback(DecodeCallback decodeCallback) {
		mDecodeCallback = decodeCallback;
		mLocalKeystokeInput.setDecodeCallback(decodeCallback);
	}

	/**
	 * Keeps the first lenParticipleNow characters and changes the case of the rest by the default
	 * locale; for example "ab'CD" with 3 and false gives "ab'cd". When lenParticipleNow reaches
	 * the length, the input comes back unchanged.
	 */
	private static String changeLowercaseForEnglishMode(String input, int lenParticipleNow, boolean isUpper) {
		if (TextUtils.isEmpty(input)) {
			return input;
		}
		int originalLength = input.length();
		if (lenParticipleNow < originalLength) {
			String tail = input.substring(lenParticipleNow, originalLength);
			String converted = isUpper ? tail.toUpperCase(Locale.getDefault()) : tail.toLowerCase(Locale.getDefault());
			input = input.substring(0, lenParticipleNow).concat(converted);
		}
		return input;
	}

	@Override
	public void setEnglishUpperCase(boolean isUpper) {
		mUpper = isUpper;
		mLocalKeystokeInput.setEnglishUppercase(isUpper);

		// Only the decode type set for input type 4 re-decodes and republishes at once; other
		// types just store the flag.
		if (mDecodeType == 50331648) {
			mLocalKeystokeInput.refreshDecodeResults();
			refreshResult();
		}
	}

	@Override
	public void setInputMode(int inputMode) {
		mLocalKeystokeInput.setInputMode(inputMode);
		// The high nibble is kept as the layout and the low nibble picks the decode type; for
		// example 0x34 gives layout 48, which turns on the offset-aware key path and the
		// correction scan, and decode type 50331648.
		mLayout = inputMode & 0xf0;

		int inputType = inputMode & 0xf;

		switch (inputType) {
		case 4:
			mDecodeType = 50331648;
			break;
		case 2:
			mDecodeType = 33554432;
			break;
		default:
			mDecodeType = 16777216;
			break;
		}

		// Only the default decode type pulls the shuangpin type from the callback; switching to
		// another type leaves mShuangPinType as it was.
		if (mDecodeType == 16777216) {
			setShuangPinType(mDecodeCallback.getShuangPinType());
		}
	}

	@Override
	public void setShuangPinType(int shuangPinType) {
		// mShuangPinType starts at 0, so an early setShuangPinType(0) never reaches the engine.
		if (mShuangPinType == shuangPinType) {
			return;
		}
		mLocalKeystokeInput.setShuangpinEnable(shuangPinType != 0);
		mShuangPinType = shuangPinType;
		if (shuangPinType != 0) {
			// A type is passed only when non-zero; 0 only turns shuangpin off.
			mLocalKeystokeInput.setShuangpinType(shuangPinType, null);
		}
	}

	@Override
	public void setTraditional(boolean traditional) {
		mLocalKeystokeInput.setCodeConvertType(traditional ? 1 : 0);
	}

	@Override
	public void setFuzzyRules(int flag) {
		mLocalKeystokeInput.setFuzzyRules(flag);
	}

	@Override
	public void setCandidateWords(List<? extends Candidate> list, int type) {
		// A null or empty list leaves the current result and listener untouched.
		if (list == null || list.isEmpty()) {
			return;
		}
		mResultElement.reset();
		mResultElement.candidateCount = list.size();
		mResultElement.candidates.addAll(list);
		mResultElement.resultType = type;
		// The millisecond clock is cut to int; this truncated value is the stamp that paging and
		// cloud replies compare against.
		mResultElement.timeStamp = (int) System.currentTimeMillis();
		if (mNotify != null) {
			mNotify.onResult(0x10000 | type, mResultElement);
		}
	}

	@Override
	public void setCandidatePageInfoGetter(CandidatePageInfoGetter getter) {
		mCandidatePageInfoGetter = getter;
	}

	public void setEditCursorPos(int pos) {
		// The result is republished only when the position had to be clamped; an in-range position
		// is stored without notice.
		if (setEditCursorPosInner(pos)) {
			refreshResult(262144, getDecoderType(), RefreshFromType.eFromUnknow, -1, -1);
		}
	}

	private boolean setEditCursorPosInner(int pos) {
		boolean beyond = false;
		if (mResultElement.spellDisplay != null && mResultElement.spellDisplay.spell != null) {
			// Only the part after the fixed prefix can be edited; for spell "nihao" with
			// fixedLength 2, a pos of 4 is stored as 3 and true is returned.
			int formatLen = mResultElement.spellDisplay.spell.length() - mResultElement.spellDisplay.fixedLength;
			if (pos > formatLen) {
				pos = formatLen;
				beyond = true;
			}
		}
		mResultElement.editCursorPos = pos;
		return beyond;
	}

	private void addCodeToUserDict(String code) {
		int len;
		if (code == null || mLocalKeystokeInput == null) {
			return;
		}
		len = code.length();
		// Length 1 is allowed only when single-code learning is on, otherwise at least 2, and
		// never more than 9; "n" is dropped when that learning is off.
		if (len > (mDecodeCallback.isSingleCodeLearnEnabled() ? 0 : 1) && len <= 9) {
			mLocalKeystokeInput.addUserCodeToEngine(code.toCharArray(), 2);
		}
	}

	protected void addWordToUserDict(String word, int userDictAction) {
		if (word == null) {
			return;
		}
		int len = word.length();
		// Only words of 2 to 9 characters are learned.
		if (len > 1 && len <= 9) {
			mLocalKeystokeInput.addUserWordToEngine(word.toCharArray(), userDictAction);
		}
	}

	protected void addUserAssociatePair(String curString) {
		if (curString == null || curString.length() == 0 || curString.length() > MAX_ASS_PAIR_LEN) {
			return;
		}
		// Without a usable previous string, curString only becomes the first half of the next pair
		// and nothing is sent.
		if (mLastChooseHistroy == null || mLastChooseHistroy.length() == 0
				|| mLastChooseHistroy.length() > MAX_ASS_PAIR_LEN) {
			mLastChooseHistroy = curString;
			return;
		}
		if (mLocalKeystokeInput != null) {
			char lastString[] = mLastChooseHistroy.toCharArray();
			char curChar[] = curString.toCharArray();
			// The pair is kept so the next delete on an empty composition can remove it; choosing
			// "ab" and then "cd" sends ("ab","cd") and leaves "cd" waiting for the next pair.
			mLastAssPair[0] = lastString;
			mLastAssPair[1] = curChar;
			mLastChooseHistroy = curString;
			mLocalKeystokeInput.controlUserAssociate(lastString, curChar, 0);
		}
	}

	private void deleteUserAssociatePair() {
		// The history is cleared whether or not anything was sent, so a second delete in a row
		// sends nothing.
		if (mLastAssPair[0] != null && mLastAssPair[1] != null && mLocalKeystokeInput != null) {
			mLocalKeystokeInput.controlUserAssociate(mLastAssPair[0], mLastAssPair[1], 2);
		}
		deleteAssPairHistroy();
	}

	@Override
	public boolean deleteUserAssociate(String word) {
		return false;
	}

	private void deleteAssPairHistroy() {
		mLastChooseHistroy = null;
		mLastAssPair[0] = null;
		mLastAssPair[1] = null;
	}

	@Override
	public void inputPoint(int x, int y, int mId) {
		// Clears the bit 2 that inputSpell sets in the compose status.
		mComposeStatus &= ~2;
	}

	public void inputSpace(int defIndex) {
		int index = defIndex;
		// With no candidates a space is committed directly. An index past the list falls back to
		// the first candidate.
		if (mResultElement.candidateCount == 0) {
			if (mNotify != null) {
				mNotify.onCommitText(0, SPACE_STRING, 0);
			}
			return;
		}
		if (index >= mResultElement.candidateCount) {
			index = 0;
		}

		int type = mResultElement.resultType;
		// A composition-flag result takes the candidate only when space-chooses-associate is on;
		// otherwise it and type 0 results are dropped before the space is committed.
		if (InputFlags.hasCompositionFlag(type)) {
			if (!mDecodeCallback.isSpaceChooseAssociate()) {
				reset();
				if (mNotify != null) {
					mNotify.onCommitText(0, SPACE_STRING, 0);
				}
				return;
			}
		} else if (type == 0) {
			reset();
			if (mNotify != null) {
				mNotify.onCommitText(0, SPACE_STRING, 0);
			}
			return;
		}
		chooseCandidateWord(index);
	}

	@Override
	public void inputKeyCode(int keyCode) {
		// Only key code -1001 is handled. A pending spell is committed as fixed text; otherwise
		// the key is forwarded for type 67108864, composition or empty results, and any shown
		// candidates are cleared.
		if (keyCode == -1001) {
			if (!TextUtils.isEmpty(mResultElement.inputSpell)) {
				commitFixedText();
				return;
			}

			if (mResultElement.resultType == 67108864 || InputFlags.hasCompositionFlag(mResultElement.resultType)
					|| mResultElement.candidateCount == 0) {
				if (mNotify != null)
					mNotify.onKeyCode(keyCode);
			}

			if (mResultElement.candidateCount > 0) {
				reset();
			}
		}
	}

	@Override
	public void inputText(String text, int flags, int delCount) {
		// The count is read before resetChoiceInner clears the engine's choose position.
		int count = mResultElement.candidates.size();
		resetChoiceInner(false);
		// flags is used as a candidate index here: an in-range index with a pending spell commits
		// that candidate followed by text.
		if (flags >= 0 && flags < count && !TextUtils.isEmpty(mResultElement.inputSpell)) {
			String showText;
			String codeText;
			Candidate result = mResultElement.candidates.get(flags);
			// The test is on the sign bit of the score; a score of 0x80000010 passes it and also
			// has bit 0x10 set, so bracket content is stripped.
			boolean isPinyinResult = (result.getScore() & 0x80000000) == Integer.MIN_VALUE;
			if (isPinyinResult || mDecodeType == 33554432) {
				if (result != null) {
					codeText = result.getText();
					if ((result.getScore() & 0x10) == 16)
						codeText = AssetExtractor.stripBracketContent(codeText);

					// Text from earlier partial choices held by the engine is put in front, so the
					// whole word is committed and paired.
					PhraseCandidate selectResult = mLocalKeystokeInput.getHistroyChooseSmartResult();
					if (selectResult != null)
						codeText = selectResult.text.concat(codeText);
					addUserAssociatePair(codeText);

					if (TextUtils.isEmpty(text)) {
						showText = codeText;
					} else {
						// Pairing codeText and then text records two pairs in a chain: previous to
						// codeText, and codeText to text.
						addUserAssociatePair(text);
						showText = codeText.concat(text);
					}
				} else {
					showText = text;
					codeText = null;
				}

				if (!TextUtils.isEmpty(showText) && mNotify != null) {
					// dlen is the displayed spell length, so the listener knows how many composing
					// characters the choice replaces.
					int dlen = mResultElement == null || mResultElement.spellDisplay == null
							|| mResultElement.spellDisplay.spell == null ? 0
							: mResultElement.spellDisplay.spell.length();
					mNotify.onChoose(getDecoderType(), flags, codeText, showText, dlen, true);
				}
				reset();
			}
		} else {
			// Outside a candidate choice, any shown candidates are cleared before text is
			// committed with the caller's delCount.
			if (count > 0) {
				reset();
			}

			if (!TextUtils.isEmpty(text)) {
				addUserAssociatePair(text);
				if (mNotify != null) {
					mNotify.onCommitText(0, text, delCount);
				}
			}
		}
	}

	@Override
	public void commitFixedText() {
		HcrSessionState stateInfo = mResultElement.spellDisplay;
		if (stateInfo != null) {
			String strInput = stateInfo.spell;
			if (!TextUtils.isEmpty(strInput)) {
				// With nothing fixed, the whole spell is committed. For layout 0 or 48 in decode
				// type 50331648 it goes through onChoose with its case kept; otherwise separators
				// are removed and it is lowercased, so "ni'hao" becomes "nihao".
				if (stateInfo.fixedLength == 0) {
					boolean dirInput = (mLayout == 0 || mLayout == 48) && mDecodeType == 50331648;

					if (dirInput) {
						mNotify.onChoose(50331648, 0, strInput, strInput, strInput.length(), true);
					} else if (mNotify != null) {
						mNotify.onCommitText(getDecoderType(), strInput.replace(PARTICIPLES_STRING, "")
								.toLowerCase(Locale.CHINA), 0);
					}
					reset();
				} else {
					// For spell "ni'hao" with fixedLength 3, "ni" is committed, "hao" is typed
					// into the engine again key by key, and the result is refreshed.
					String outProcessed = strInput.substring(0, stateInfo.fixedLength);
					if (!TextUtils.isEmpty(outProcessed) && mNotify != null) {
						mNotify.onCommitText(getDecoderType(), outProcessed.replace(PARTICIPLES_STRING, "")
								.toLowerCase(Locale.CHINA), 0);
					}

					String lastInput = strInput.substring(stateInfo.fixedLength);
					if (!TextUtils.isEmpty(lastInput)) {
						mLocalKeystokeInput.resetKeyProcessing();
						char[] chaArray = lastInput.toLowerCase().toCharArray();
						for (char cha : chaArray) {
							mLocalKeystokeInput.processInputKey(cha);
						}
						refreshResult(458752, getDecoderType(), RefreshFromType.eFromUnknow, -1, -1);
					} else {
						reset();
					}
				}
			}
		}
	}

	@Override
	public void refreshResult() {
		// A result of type 67108864 is cleared instead of being decoded again.
		if (mResultElement != null && mResultElement.resultType == 67108864) {
			reset();
			return;
		}
		if (mLocalKeystokeInput != null) {
			mLocalKeystokeInput.refreshDecodeResults();
			refreshResult(458752, getDecoderType(), RefreshFromType.eFromUnknow, -1, -1);
		}
	}

	protected void refreshResult(int mask, int type, RefreshFromType from, int candCount, int selectP) {
		// A negative candCount means the count is taken from the engine.
		mResultElement.candidateCount = candCount < 0 ? mLocalKeystokeInput.getCandidateWordsCount() : candCount;
		HcrSessionState stateInfo = mLocalKeystokeInput.getPinyinDisplay();

		if (stateInfo != null && stateInfo.spell != null) {
			String pinyin = stateInfo.spell;
			int selectPos = stateInfo.validLength;
			int cursorPos = stateInfo.fixedLength;

			// drop a trailing separator when the whole spell is already processed
			if(!TextUtils.isEmpty(pinyin)) {
				int len = pinyin.length();
				// For spell "nihao'" with both lengths at 6, this yields "nihao" with both lengths
				// at 5; the trimmed values are written into stateInfo, which becomes spellDisplay.
				if(selectPos == len && cursorPos == len && pinyin.charAt(pinyin.length() - 1) == '\'') {
					pinyin = pinyin.substring(0, pinyin.length() - 1);
					selectPos--;
					cursorPos--;
					stateInfo.spell = pinyin;
					stateInfo.fixedLength = cursorPos;
					stateInfo.validLength = selectPos;
				}
			}
		}

		mResultElement.spellDisplay = stateInfo;
		mResultElement.selectPos = selectP;
		if (stateInfo != null) {
			// Input, predict and unknown report the whole spell. A candidate choice reports the
			// chosen part if any, a composing choice the fixed part, and a delete the fixed part,
			// then the chosen part, then the whole spell.
			switch (from) {
			case eFromInput:
				mResultElement.composingLength = stateInfo.spell != null ? stateInfo.spell.length() : 0;
				break;
			case eFromChooseCandidata:
				mResultElement.composingLength = stateInfo.chosenLength > 0 ? stateInfo.chosenLength
						: (stateInfo.spell != null ? stateInfo.spell.length() : 0);
				break;
			case eFromChooseComposing:
				mResultElement.composingLength = stateInfo.fixedLength > 0 ? stateInfo.fixedLength
						: (stateInfo.spell != null ? stateInfo.spell.length() : 0);
				setEditCursorPosInner(mResultElement.editCursorPos);
				break;
			case eFromDelete:
				mResultElement.composingLength = stateInfo.fixedLength > 0 ? stateInfo.fixedLength
						: (stateInfo.chosenLength > 0 ? stateInfo.chosenLength
						: (stateInfo.spell != null ? stateInfo.spell.length() : 0));
				if (mResultElement.editCursorPos > 0 && stateInfo.spell != null) {
					// The edit cursor is kept within the unchosen part; spell length 6 with
					// chosenLength 2 pulls a cursor at 5 back to 4.
					int len = stateInfo.spell.length() - stateInfo.chosenLength;
					if (mResultElement.editCursorPos > len) {
						mResultElement.editCursorPos = len;
					}
				}
				break;
			case eFromPredict:
			case eFromUnknow:
			default:
				mResultElement.composingLength = stateInfo.spell != null ? stateInfo.spell.length() : 0;
				break;
			}
		}

		mResultElement.resultType = type;
		mResultElement.timeStamp = (int) System.currentTimeMillis();
		mResultElement.hint = null;
		mResultElement.moreRequested = false;
		// The list is cleared and only the first block is fetched; later pages come through
		// getMoreCandidateWord and checkMoreCandidateWord.
		mResultElement.candidates.clear();
		mResultElement.cloudVisible = false;

		if (mResultElement.candidateCount > 0) {
			getCandidatesWords(mResultElement, 0, INIT_CAND_COUNT);
			// When the fetch yields nothing, the count is zeroed so the listener is not told there
			// are candidates to page into.
			if (mResultElement.candidates.size() == 0) {
				mResultElement.candidateCount = 0;
			}
		}

		mResultElement.combinationCount = mLocalKeystokeInput.getCombinationKeys(mResultElement.combinations);
		mResultElement.inputSpell = mLocalKeystokeInput.getInputSpellString();
		mResultElement.composeStatus = getComposeStatus();

		// Only in layout 48 is mHasCorrectResult recomputed; it becomes true when any of the first
		// 12 candidates has score bit 0x40000000, and other layouts keep the old value.
		if ((mLayout & 0x30) == 48) {
			mHasCorrectResult = false;
			for (int i = 0; i < MAX_CORRECT_RESULT_POS && i < mResultElement.candidateCount; ++i) {
				Candidate cand = mResultElement.candidates.get(i);
				if (cand != null && (cand.getScore() & 0x40000000) == 1073741824) {
					mHasCorrectResult = true;
					break;
				}
			}
		}

		if (mNotify != null) {
			// The refresh mask is ORed with the result type to form the listener's code.
			mNotify.onResult(mask | type, mResultElement);
		}
	}

	/**
	 * Fetches block after block until index currentItem is filled. Callers pass only a current
	 * below candidateCount.
	 */
	private int fillResult(int currentItem) {
		while (currentItem >= mResultElement.candidates.size()) {
			int size = mResultElement.candidates.size();
			getCandidatesWords(mResultElement, size, INIT_CAND_COUNT);
		}

		return mResultElement.candidates.size();
	}

	private void getCandidatesWords(EngineState resultElement, int startPos, int fetchCount) {
		int count = resultElement.candidateCount;
		// startPos equal to the count is allowed, and the clamp below then adds nothing.
		if (startPos < 0 || fetchCount <= 0 || startPos > count) {
			return;
		}

		if (fetchCount > mSmartResultsTemp.length) {
			mSmartResultsTemp = new PhraseCandidate[fetchCount];
		}
		int getCount = mLocalKeystokeInput.getCandidates(startPos, fetchCount, mSmartResultsTemp);

		if (getCount > 0) {
			// The engine may return a full block past the published count; with count 25 and
			// startPos 20, a return of 20 adds only 5.
			if (getCount + startPos > count) {
				getCount = count - startPos;
			}

			for (int i = 0; i < getCount; i++) {
				PhraseCandidate cand = mSmartResultsTemp[i];
				resultElement.candidates.add(cand);
			}
		}
	}

	private int doKeyDecoder(char charCode, int keyOffsetX, int keyOffsetY) {
		final LocalKeystokeInput input = this.mLocalKeystokeInput;
		int selectP = mResultElement.editCursorPos;
		int ret = 0;

		if (input != null) {
			if (mLayout == 48) {
				if (DebugLog.isEnabled()) {
					DebugLog.debug(TAG, "correction inputspell:" + charCode + "," + keyOffsetX + "," + keyOffsetY);
				}
				// A cursor at or before 0 appends the key. Otherwise leftLen is the number of
				// characters right of the cursor, so spell "nihao" with cursor 2 gives 3, and a
				// cursor past the spell gives 0.
				if (selectP <= 0) {
					ret = input.processInputKey(charCode, keyOffsetX, keyOffsetY);
				} else {
					HcrSessionState state = mResultElement.spellDisplay;
					int leftLen = 0;
					if (state != null && state.spell != null && state.spell.length() > selectP) {
						leftLen = state.spell.length() - selectP;
					}
					ret = input.processEditPinyin(leftLen, charCode, keyOffsetX, keyOffsetY);
				}
			} else {
				if (selectP <= 0) {
					ret = input.processInputKey(charCode);
				} else {
					HcrSessionState state = mResultElement.spellDisplay;
					int leftLen = 0;
					if (state != null && state.spell != null && state.spell.length() > selectP) {
						leftLen = state.spell.length() - selectP;
					}
					ret = input.processEditPinyin(leftLen, charCode);
				}
			}
		}
		// Codes 106, 104 and 105 report decode errors with no refresh; any other code republishes.
		// With no listener nothing is refreshed.
		if (mNotify != null) {
			if (ret == 106) {
				mNotify.onDecodeError(getDecoderType(), 1);
			} else if (ret == 104) {
				mNotify.onDecodeError(getDecoderType(), 2);
			} else if (ret == 105) {
				mNotify.onDecodeError(getDecoderType(), 2);
			} else {
				refreshResult(458752, getDecoderType(), RefreshFromType.eFromInput, -1, -1);
			}
		}

		return ret;
	}

	@Override
	public void inputSpell(char charCode, int keyOffsetX, int keyOffsetY) {
		// A pending 67108864 result is committed through its first candidate before the new key is
		// handled.
		if (mResultElement.resultType == 67108864) {
			chooseCandidateWord(0);
		}

		// In decode type 33554432 the key is dropped when the spell has no separator and is
		// already longer than its valid length.
		if (getDecoderType() == 33554432) {
			String inputStroke = mResultElement.inputSpell;
			if (inputStroke != null && mResultElement.spellDisplay != null) {
				if (!inputStroke.contains(PARTICIPLES_STRING)
						&& inputStroke.length() > mResultElement.spellDisplay.validLength)
					return;
			}
		}

		// Unless InputFlags reports the bit set, the compose status is overwritten with 2, which
		// drops other bits.
		if (!InputFlags.isSecondBitSet(mComposeStatus)) {
			mComposeStatus = 2;
		}
		// Uppercase is kept only with mUpper in decode type 50331648; every other key is
		// lowercased.
		if (mUpper && getDecoderType() == 50331648) {
			charCode = Character.toUpperCase(charCode);
		} else {
			charCode = Character.toLowerCase(charCode);
		}
		int res = doKeyDecoder(charCode, keyOffsetX, keyOffsetY);
		// onSpellInput is skipped only for code 106, so 104 and 105 still report the key.
		if (mNotify != null && res != 106) {
			mNotify.onSpellInput(getDecoderType(), charCode);
		}
	}

	@Override
	public void chooseCandidateWord(int index) {
		if (index < 0 || index >= mResultElement.candidates.size()) {
			return;
		}
		int type = mResultElement.resultType;
		Candidate result = mResultElement.candidates.get(index);
		String text = result.getText();

		// These three types commit the text as it is and reset, with no learning or prediction.
		if (type == 0 || type == 100663296 || type == 167772160) {
			if (this.mNotify != null) {
				mNotify.onChoose(type, index, text, text, 0, true);
			}
			reset();
			return;
		}

		if (type == 67108864) {
			if (this.mNotify != null) {
				mNotify.onChoose(type, index, text, text, 0, true);
			}

			mInputHistory.add(text);
			if (mDecodeCallback.isPredictEnabled()) {
				// reset(false, false) clears without notifying, so the listener's next result is
				// the one needPredict publishes.
				reset(false, false);
				needPredict(type, text, null, false);
			} else {
				reset();
			}

			if (!mDecodeCallback.isUserWordLearnDisabled()) {
				addWordToUserDict(text, 2);
			}
			return;
		}

		if (InputFlags.hasCompositionFlag(type)) {
			addUserAssociatePair(text);
			PhraseCandidate phraseResult = (PhraseCandidate) result;
			int readFlag = phraseResult.frequency;
			String displayText = null;
			if (AssetExtractor.isReadableFlag(readFlag)) {
				// Bits 24 to 28 of the frequency give wordLen. With 0x03000000 that is 3, and for
				// mContactPredict "ab/cde" the display text starts with "cde"; when wordLen is not
				// shorter, only the last character without slashes is used.
				int wordLen = (0x1f000000 & readFlag) >> 24;
				if (!TextUtils.isEmpty(mContactPredict)) {
					String convertText;
					if (wordLen < mContactPredict.length()) {
						convertText = mContactPredict.substring(wordLen).replace("/", "");
					} else {
						String allText = mContactPredict.replace("/", "");
						convertText = allText.substring(allText.length() - 1);
					}
					displayText = convertText.concat(text);
				}
			}
			mInputHistory.add(text);
			if (mNotify != null) {
				mNotify.onChoose(type, index, text, text, 0, true);
			}
			if (mDecodeCallback.isPredictEnabled() && (result instanceof PhraseCandidate)) {
				reset(false, false);
				String code = phraseResult.pinyin;
				if (AssetExtractor.isReadableFlag(readFlag)) {
					needPredict(type, displayText, code, true);
				} else {
					needPredict(type, text, code, false);
				}
			} else {
				reset();
			}
			// Clears the engine choose position but keeps the history that needPredict read.
			resetChoiceInner(false);
			return;
		}

		// Code 107 from the engine finishes the word: the prefix plus text is learned and the
		// result reset. Any other code republishes so composing can continue.
		if (type == 50331648) {
			if (text == null) {
				throw new RuntimeException("choose english combin null:" + index + ","
						+ mResultElement.candidateCount + "," + mResultElement.candidates.size() + ","
						+ (mResultElement.candidates.get(0).getText() == null));
			}
			int ret = mLocalKeystokeInput.chooseEnglishWordOrComb(text);
			PhraseCandidate hisResult = mLocalKeystokeInput.getHistroyChooseSmartResult();
			String wordsString;
			if (hisResult != null) {
				wordsString = hisResult.text + text;
			} else {
				wordsString = text;
			}
			if (this.mNotify != null) {
				int dlen = mResultElement.inputSpell != null ? mResultElement.inputSpell.length() : 0;
				mNotify.onChoose(type, index, text, wordsString, dlen, ret == 107);
			}
			if (ret == 107) {
				addWordToUserDict(wordsString, 2);
				reset();
				return;
			}
			refreshResult(458752, type, RefreshFromType.eFromUnknow, -1, -1);
			return;
		}

		if (type != 16777216 && type != 33554432) {
			return;
		}

		PhraseCandidate phraseCandidate = (PhraseCandidate) result;
		int readFlagIndex = phraseCandidate.frequency;
		String chooseResult = phraseCandidate.pinyin;
		// Bit 0x10 of the frequency strips bracket content from the text and keeps the code out of
		// the user dictionary.
		boolean singlePinyin = (readFlagIndex & 0x10) == 16;
		if (singlePinyin) {
			text = AssetExtractor.stripBracketContent(text);
		}
		PhraseCandidate hisResult = mLocalKeystokeInput.getHistroyChooseSmartResult();
		// The choose position is set and the filter cleared before the engine choice; the history
		// gets the text even if the choice does not finish.
		mLocalKeystokeInput.setChoosePostion(index);
		setFilter(-1);
		mInputHistory.add(text);
		String emitResultText = mLocalKeystokeInput.getEmitStringOfCandidate(index);

		// for strokes, a first choice that leaves unmatched strokes re-decodes the rest,
		// otherwise the choice may be treated as finished
		boolean shouldMove = true;
		int ret;
		if (type == 33554432) {
			HcrSessionState state = mResultElement.spellDisplay;
			// The split applies only to the first candidate or to one whose emit string equals the
			// first candidate's.
			if (state != null && (index == 0
					|| !TextUtils.isEmpty(emitResultText)
					&& emitResultText.equals(mLocalKeystokeInput.getEmitStringOfCandidate(0)))) {
				final String preMCandidateEmitLet = state.spell;
				// The spell is cut at validLength: matchedPart is the matched part and unmatchedPart the strokes
				// still unmatched. A separator at the end of matchedPart or inside unmatchedPart disables the
				// split.
				if (preMCandidateEmitLet != null && state.validLength < preMCandidateEmitLet.length()) {
					String matchedPart = preMCandidateEmitLet.substring(0, state.validLength);
					String unmatchedPart = preMCandidateEmitLet.substring(state.validLength);
					if (!matchedPart.endsWith(PARTICIPLES_STRING) && !unmatchedPart.contains(PARTICIPLES_STRING)) {
						// With spell "XYZ" and validLength 1, the unmatched part "YZ" is re-fed as
						// strokes after the choice. A single unmatched character falls through
						// with shouldMove still true.
						if (unmatchedPart.length() > 1) {
							mLocalKeystokeInput.chooseCandidate(index);
							String chosenText = mLocalKeystokeInput.getHistroyChooseSmartResult().text;
							if (this.mNotify != null) {
								int dlen = mResultElement.inputSpell != null ? mResultElement.inputSpell.length() : 0;
								mNotify.onChoose(getDecoderType(), index, text, chosenText, dlen, true);
							}
							reDecodeBihua(unmatchedPart);
							refreshResult(458752, type, RefreshFromType.eFromChooseCandidata, -1, -1);
							return;
						}
					} else {
						shouldMove = false;
					}
				} else {
					shouldMove = false;
				}
			} else {
				shouldMove = false;
			}
			ret = mLocalKeystokeInput.chooseCandidate(index);
			// shouldMove stays true only when exactly one unmatched character is left, and the
			// choice is then treated as finished whatever the engine returned.
			if (shouldMove) {
				ret = 107;
			}
		} else {
			ret = mLocalKeystokeInput.chooseCandidate(index);
		}

		// Earlier partial choices are joined in front: prior text "ab" with code "x" and choice
		// "cd" with code "y" give "abcd" and "xy".
		if (ret == 107) {
			String wordsString = text;
			String codeString = chooseResult;
			if (hisResult != null) {
				wordsString = hisResult.text + wordsString;
				codeString = hisResult.pinyin + codeString;
			}
			addUserAssociatePair(wordsString);
			if (!singlePinyin) {
				addCodeToUserDict(codeString);
			}
			if (this.mNotify != null) {
				int dlen = mResultElement.inputSpell == null ? 0 : mResultElement.inputSpell.length();
				mNotify.onChoose(getDecoderType(), index, text, wordsString, dlen, true);
			}

			boolean isPredict = AssetExtractor.isReadableFlag(readFlagIndex);
			// Prediction runs when it is enabled or when the candidate has a readable flag;
			// otherwise the result is reset.
			if (!mDecodeCallback.isPredictEnabled() && !isPredict) {
				reset();
			} else {
				reset(false, false);
				// With an earlier partial choice and a readable flag, prediction uses only this
				// choice's text and code rather than the joined strings.
				if (hisResult != null && isPredict) {
					needPredict(type, text, chooseResult, isPredict);
				} else {
					needPredict(type, wordsString, codeString, isPredict);
				}
			}
		} else {
			// A single-pinyin choice lets refreshResult read the count itself; otherwise the
			// engine's count after the choice is passed.
			int candCount = singlePinyin ? -1 : mLocalKeystokeInput.getCandidateWordsCount();
			if (this.mNotify != null) {
				int dlen = mResultElement.inputSpell == null ? 0 : mResultElement.inputSpell.length();
				mNotify.onChoose(getDecoderType(), index, text, text, dlen, false);
			}
			refreshResult(458752, type, RefreshFromType.eFromChooseCandidata, candCount, -1);
		}
	}

	// feeds the remaining stroke characters back as stroke keys '1'..'6'
	private void reDecodeBihua(String strokes) {
		mLocalKeystokeInput.resetKeyProcessing();
		for (char stroke : strokes.toCharArray()) {
			char key;
			switch (stroke) {
			case '\u4e00':
				key = '1';
				break;
			case '\u4e28':
				key = '2';
				break;
			case '\u4e3f':
				key = '3';
				break;
			case '\u4e36':
				key = '4';
				break;
			case '\u3125':
				key = '5';
				break;
			case '\uff0a':
				key = '6';
				break;
			// Any other character, separators included, is skipped without a key.
			default:
				continue;
			}
			mLocalKeystokeInput.processInputKey(key);
		}
	}

	private void reset(boolean callback, boolean notify) {
		int type = 0;
		// The spell length is captured before clearing and is sent as the argument of message
		// 1034.
		int cursrPos = 0;
		HcrSessionState stateInfo = mResultElement.spellDisplay;
		if (stateInfo != null && stateInfo.spell != null) {
			cursrPos = stateInfo.spell.length();
		}
		boolean emptyCombKey = cursrPos == 0;
		boolean emptyCandidates = mResultElement.candidateCount == 0;
		type = mResultElement.resultType;
		// Only character result types clear the filter and the engine's key processing; compose
		// status, contact predict and cloud status are cleared for all types.
		if (InputFlags.isCharacterType(type)) {
			setFilter(-1);
			mLocalKeystokeInput.resetKeyProcessing();
		}
		mComposeStatus = 0;
		mContactPredict = null;
		cancelPinyinCloudRequest(true);

		// When nothing was shown there is no reset and no notification.
		if (emptyCombKey && emptyCandidates) {
			return;
		}

		mResultElement.reset();

		if (mNotify == null) {
			return;
		}

		// Mask 0x70000 is ORed into the previous result type for both notifications.
		type |= 0x70000;
		if (notify) {
			mNotify.onMessage(type, 1034, cursrPos);
		}
		if (callback) {
			mNotify.onResult(type, mResultElement);
		}
	}

	@Override
	public void focusCandidateWord(int pos) {
		// Hints appear only for result types with bit 0x4000000 and only for single-character
		// text, whose readings come back with "|" replaced by ", ".
		if ((mResultElement.resultType & 0x4000000) != 67108864) {
			return;
		}
		if (!mDecodeCallback.isPinyinHintEnabled()) {
			return;
		}

		if (mResultElement.candidates.isEmpty()) {
			return;
		}

		if (pos < 0 || pos >= mResultElement.candidates.size()) {
			return;
		}

		Candidate select = mResultElement.candidates.get(pos);
		String text = select.getText();
		String pinyin = null;
		if (text != null && text.length() == 1) {
			pinyin = mLocalKeystokeInput.convertPinyin(text.toCharArray());
			if (pinyin != null) {
				pinyin = pinyin.replace("|", ", ");
			}
		}
		// No reading and no earlier hint recycles the spell display and republishes; a reading
		// equal to the current hint does nothing.
		if (mResultElement.hint == null && pinyin == null) {
			if (mResultElement.spellDisplay != null) {
				mResultElement.spellDisplay.onRecycle();
			}
			if (mNotify != null) {
				mNotify.onResult(67371008, mResultElement);
			}
			return;
		}
		if (pinyin != null && pinyin.equals(mResultElement.hint)) {
			return;
		}

		mResultElement.composeStatus = 1;
		mResultElement.hint = pinyin;
		// A new spell display holds the reading as the whole valid spell, so the hint shows in the
		// composing area.
		HcrSessionState state = new HcrSessionState();
		state.chosenLength = 0;
		state.fixedLength = 0;
		state.spell = pinyin;
		state.validLength = pinyin != null ? pinyin.length() : 0;
		mResultElement.spellDisplay = state;

		if (mNotify != null) {
			mNotify.onResult(67371008, mResultElement);
		}
	}

	@Override
	public void reset() {
		reset(true, false);
	}

	public void toDecode() {
		refreshResult();
	}

	@Override
	public void delete(int type) {
		int curCount;
		int curLen;
		int flag;
		int resultType = mResultElement.resultType;
		// Type 1 starts counting deletes from 0, type 2 stops counting, and neither deletes
		// anything.
		if (type == 2 || type == 1) {
			if (type == 2) {
				mDeleteCount = -1;
			} else {
				mDeleteCount = 0;
			}
			mIgnoreDel = false;
			return;
		}
		if (type == 0) {
			if (mDeleteCount >= 0) {
				mDeleteCount++;
			}
		}
		// After a delete empties the composition with the counter above 1, it restarts at 1 and
		// later deletes are swallowed; the 15th swallowed delete brings it to 16 and sends message
		// 2304.
		if (mDeleteCount > 0 && mIgnoreDel) {
			if (mDeleteCount == HINT_DEL_COUNT) {
				if (mNotify != null) {
					mNotify.onMessage(resultType, 2304, 0);
				}
			}
			return;
		}

		setFilter(-1);
		// With no spell, shown candidates are cleared with flag 1538 for type 67108864 or 1026
		// otherwise; with none shown, flag 512 removes the last associate pair. The message
		// carries the result type read before the reset.
		if (TextUtils.isEmpty(mResultElement.inputSpell)) {
			if (mResultElement.candidateCount > 0) {
				int notifyType = mResultElement.resultType;
				reset();
				if (notifyType == 67108864) {
					flag = 1538;
				} else {
					flag = 1026;
				}
			} else {
				flag = 512;
				deleteUserAssociatePair();
			}
			if (mNotify != null) {
				mNotify.onMessage(resultType, flag, 0);
			}
			return;
		}
		int selectPos = mResultElement.editCursorPos;
		int engeneFlag;
		// A negative cursor deletes at the end, and a 101 result also drops the newest history
		// word; any other cursor deletes at the cursor position in the spell.
		if (selectPos < 0) {
			engeneFlag = mLocalKeystokeInput.delete();
			if (engeneFlag == 101) {
				PathHistory pathHistory = mInputHistory;
				int size = pathHistory.words.size();
				if (size > 0) {
					pathHistory.words.remove(size - 1);
				}
			}
		} else {
			int formatLen = mResultElement.spellDisplay.spell.length() - selectPos;
			engeneFlag = mLocalKeystokeInput.processEditPinyin(formatLen, '\b');
		}

		// 101 gives flag 1028 with length 0, 102 gives 1025, anything else 1024; the last two
		// report length 1.
		if (engeneFlag == 101) {
			flag = 1028;
			curLen = 0;
		} else {
			if (engeneFlag == 102) {
				flag = 1025;
			} else {
				flag = 1024;
			}
			curLen = 1;
		}

		curCount = mLocalKeystokeInput.getCandidateWordsCount();
		// When no candidates remain, the result is reset, bit 2 is added to the flag, and delete
		// swallowing may start.
		if (curCount <= 0) {
			reset();
			flag |= 2;
			if (mDeleteCount > 1) {
				mDeleteCount = 1;
				mIgnoreDel = true;
			}
		} else {
			refreshResult(458752, resultType, RefreshFromType.eFromDelete, curCount, -1);
		}

		if (mNotify != null) {
			mNotify.onMessage(resultType, flag, curLen);
		}
	}

	@Override
	public void clear() {
		reset(true, true);
	}

	@Override
	public void filter(int type) {
		// Refiltering with the current type does nothing.
		if (!setFilter(type)) {
			return;
		}

		int candCount = setSmartFilter(type);
		refreshResult(65536, getDecoderType(), RefreshFromType.eFromUnknow, candCount, -1);
	}

	private int setSmartFilter(int type) {
		int candCount = -1;
		if (type == 0) {
			cancelPinyinCloudRequest(true);
		}
		candCount = mLocalKeystokeInput.setSmartStrokeFilter(type);
		// A zero count from the engine is passed on as 1, so the published count stays at least 1.
		return candCount == 0 ? 1 : candCount;
	}

	/**
	 * Returns whether the type changed; a change notifies the listener, and type 0 also cancels
	 * the cloud state.
	 */
	private boolean setFilter(int type) {
		if (mFilterType == type) {
			return false;
		}
		mFilterType = type;
		if (mNotify != null) {
			mNotify.onFilterChanged(type);
		}
		if (type == 0) {
			cancelPinyinCloudRequest(true);
		}
		return true;
	}

	/**
	 * The engine choose position is cleared every time; resetEngine also clears the associate pair
	 * and the history.
	 */
	private void resetChoiceInner(boolean resetEngine) {
		if (mLocalKeystokeInput != null) {
			mLocalKeystokeInput.setChoosePostion(-1);
		}
		if (resetEngine) {
			deleteAssPairHistroy();
			mInputHistory.words.clear();
		}
	}

	@Override
	public void resetChoice() {
		resetChoiceInner(true);
	}

	@Override
	public void chooseCombinationWord(int i) {
		if (i < 0 || i >= mResultElement.combinationCount)
			return;
		String text = mResultElement.combinations.get(i);
		int type = mResultElement.resultType;

		switch (type) {
		case 50331648:
			int ret = mLocalKeystokeInput.chooseEnglishWordOrComb(text);
			// Without code 107 the result is refreshed first, so wordString is the new spell; with
			// 107 the old spell has its last character replaced, so "ab" and "c" give "ac".
			if (ret != 107) {
				refreshResult(458752, type, RefreshFromType.eFromUnknow, -1, -1);
			}
			HcrSessionState stateInfo = mResultElement.spellDisplay;
			String wordString = null;
			if (stateInfo != null && stateInfo.spell != null) {
				wordString = stateInfo.spell;
				if (ret == 107) {
					wordString = wordString.substring(0, wordString.length() - 1).concat(text);
				}
			}

			if (mNotify != null) {
				int dlen = wordString != null ? wordString.length() : 0;
				mNotify.onChoose(type, i, text, wordString, dlen, ret == 107);
			}

			if (ret == 107) {
				addWordToUserDict(wordString, 2);
				reset();
			}
			break;
		case 16777216:
			int candCount = -1;
			int selectPos = -1;
			// Code 108 stores the chosen combination index as selectPos for the refresh, and a
			// filter other than 6 is applied again.
			int lastMask = mLocalKeystokeInput.chooseCombin(toLowerString(text));
			if (lastMask == 108) {
				selectPos = i;
			}

			if (mFilterType >= 0 && mFilterType != 6) {
				mLocalKeystokeInput.getCandidateWordsCount();
				mLocalKeystokeInput.getCombinationKeysCount();
				mLocalKeystokeInput.getPinyinDisplay();
				candCount = setSmartFilter(mFilterType);
			}
			refreshResult(458752, type, RefreshFromType.eFromChooseComposing, candCount, selectPos);
			break;
		default:
			break;
		}
	}

	/**
	 * Only ASCII capitals change; 'A'-'a' is -32, so subtracting it adds 32. Other characters pass
	 * through untouched.
	 */
	private String toLowerString(String code) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < code.length(); ++i) {
			char c = code.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				c = (char) (c - ('A' - 'a'));
			}
			stringBuilder.append(c);
		}
		return stringBuilder.toString();
	}

	@Override
	public void setKeyCorrectionEnable(boolean enable) {
		mLocalKeystokeInput.setKeyCorrectionEnable(enable);
		// The layout is taken again from the engine's input method after the change.
		mLayout = mLocalKeystokeInput.getInputMethod() & 0xf0;
	}

	@Override
	public void retryPinyinCloud() {
		// Retries once per result: the stored request must match the current stamp, no retry may
		// have run yet, and the first candidate must pass the word-length check.
		if (mResultElement != null && !mIsPinyinCloudRequested
				&& mPinyinCloudRequestParms.requestId == mResultElement.timeStamp && canUsePinyinCloud(true)) {
			if (mDecodeCallback.isPinyinCloudEnabled()) {
				pinyinCloudRequest(mPinyinCloudRequestParms.spell, mPinyinCloudRequestParms.selectPos,
						mPinyinCloudRequestParms.requestId, mPinyinCloudRequestParms.bestWord, true);
				mIsPinyinCloudRequested = true;
			}
		}
	}

	@Override
	public void setCloudDecoder(CloudDecoderBase cloudDecoder) {
		mCloudProcessor = (Readiness)cloudDecoder;
	}

	private void cancelPinyinCloudRequest(boolean doCancel) {
		// A false doCancel, a missing cloud processor or a missing listener sends nothing;
		// otherwise the status becomes CANCELED.
		if (mCloudProcessor != null && doCancel) {
			if (mNotify != null) {
				mResultElement.cloudVisible = false;
				mResultElement.cloudStatus = ResultStatus.CANCELED;
				mNotify.onCloudResult(mResultElement.resultType | 0x80000, mResultElement);
			}
		}
	}

	private void handleOnCloudError(int type, int requestId, String message) {
		// Errors are ignored outside the default decode type or when the request stamp no longer
		// matches the result.
		if (mDecodeType != 16777216) {
			return;
		}
		EngineState resultElement = mResultElement;
		if (resultElement != null && resultElement.timeStamp == requestId) {
			resultElement.cloudVisible = false;
			resultElement.cloudStatus = ResultStatus.ERROR;
			if (mNotify != null) {
				mNotify.onCloudResult(mResultElement.resultType | 0x80000, mResultElement);
			}
		}
	}

	private void handleOnCloudResult(List<CloudResult> list, int type, int requestId) {
		if (mDecodeType != 16777216) {
			return;
		}
		EngineState resultElement = mResultElement;
		if (resultElement != null && resultElement.timeStamp == requestId) {
			CloudResult cloudResult = null;
			boolean isNewWord = false;
			// Only the first cloud result is examined. The page range comes from the getter, and
			// the page end is used only when it is non-zero and within the list; page start 5 with
			// count 5 over 12 candidates checks indexes 5 to 9.
			if (!list.isEmpty()) {
				cloudResult = list.get(0);
				String word = cloudResult.word;
				if (!TextUtils.isEmpty(word)) {
					ArrayList<Candidate> candidates = resultElement.candidates;
					int end = candidates.size();
					int start;
					if (mCandidatePageInfoGetter == null) {
						start = 0;
					} else {
						start = mCandidatePageInfoGetter.getPageStartIndex();
						int pageEnd = mCandidatePageInfoGetter.getPageCandidateCount() + start;
						if (pageEnd <= end && pageEnd != 0) {
							end = pageEnd;
						}
					}
					// the cloud word is new only if the visible page does not already show it
					isNewWord = true;
					for (int pos = start; pos < end; pos++) {
						if (word.equals(candidates.get(pos).getText())) {
							isNewWord = false;
							break;
						}
					}
				}
			}
			if (isNewWord) {
				// A new word fills the existing cloud candidate or a fresh one.
				PhraseCandidate cloudCand = (PhraseCandidate) resultElement.cloudCandidate;
				if (cloudCand == null) {
					resultElement.cloudCandidate = new PhraseCandidate();
					cloudCand = (PhraseCandidate) resultElement.cloudCandidate;
				}
				cloudCand.pinyin = cloudResult.code;
				cloudCand.text = cloudResult.word;
				cloudCand.frequency = 822083584;
				resultElement.cloudVisible = true;
			}
			if (mNotify != null) {
				// Any matching reply marks the cloud slot visible when a listener is set, with
				// status SUCCESS or NO_NEW_RESULT.
				resultElement.cloudVisible = true;
				if (isNewWord) {
					resultElement.cloudStatus = ResultStatus.SUCCESS;
				} else {
					resultElement.cloudStatus = ResultStatus.NO_NEW_RESULT;
				}
				mNotify.onCloudResult(0x80000 | mResultElement.resultType, mResultElement);
			}
		}
	}

	@Override
	public void setMixEnglishInputEnable(boolean enable) {
		mLocalKeystokeInput.setMixEnglishInputEnable(enable);
		if (mCloudProcessor != null) {
			mLocalKeystokeInput.getInputMethod();
		}
	}

	/**
	 * The cloud needs a processor, the default decode type without shuangpin, candidates, a fully
	 * valid spell and no filter other than 6. A retry then asks for a first candidate of two or
	 * more characters, and a first request asks for score bit 0x4000.
	 */
	private boolean canUsePinyinCloud(boolean fromDeleteWord) {
		if (mCloudProcessor == null) {
			return false;
		}
		if (mDecodeType != 16777216) {
			return false;
		}
		if (mShuangPinType != 0) {
			return false;
		}
		if (mResultElement.candidateCount == 0) {
			return false;
		}
		HcrSessionState state = mResultElement.spellDisplay;
		if (state == null || state.validLength < state.spell.length()) {
			return false;
		}
		if (mFilterType >= 0 && mFilterType != 6) {
			return false;
		}

		if (fromDeleteWord) {
			String word = mResultElement.candidates.get(0).getText();
			return word != null && word.length() >= PINYIN_CLOUD_RETRY_MIN_WORD_LEN;
		} else {
			if (mResultElement.candidates.size() > 0) {
				boolean isPinyin = (mResultElement.candidates.get(0).getScore() & 0x4000) == 16384;
				return isPinyin;
			}
		}
		return false;
	}

	/**
	 * Returns the processor's readiness; when ready, marks the cloud status REQUESTING and
	 * notifies the listener.
	 */
	private boolean pinyinCloudRequest(String spell, int selectPos, int mId, String bestWord, boolean delay) {
		boolean issued = false;
		if (mCloudProcessor != null) {
			issued = mCloudProcessor.isReady();
			if (issued) {
				mResultElement.cloudVisible = false;
				mResultElement.cloudStatus = ResultStatus.REQUESTING;
				if (mNotify != null) {
					mNotify.onCloudResult(mResultElement.resultType | 0x80000, mResultElement);
				}
			}
		}
		return issued;
	}

	private void needPredict(int type, String string, String code, boolean isAssociated) {
		// An empty predict string from the history ends the round without changing the result.
		mContactPredict = mInputHistory.buildPredictString(null);
		if (TextUtils.isEmpty(mContactPredict)) {
			mRecodeFirstPredict = false;
			return;
		}
		// add contact predict
		if (isAssociated) {
			// The associated path publishes a single contact candidate and clears the choice
			// history.
			mRecodeFirstPredict = false;
			addContactCandidate(string);
			resetChoiceInner(true);
			return;
		} else {
			if (mContactPredict.length() < MAX_PREDICT_PREFIX_LEN && mInputHistory.words.size() <= 1) {
				String histroy = mDecodeCallback.getTextBeforeCursor();
				mContactPredict = mInputHistory.buildPredictString(histroy);
			}
			// Filter 6 and a fresh key state are set before the engine counts predictions for
			// mContactPredict, and the count goes straight to refreshResult as result type
			// 1048576.
			setSmartFilter(6);
			mLocalKeystokeInput.resetKeyProcessing();
			final int count = mLocalKeystokeInput.getPredictWordsCount(mContactPredict.toCharArray(), false, 0);
			mRecodeFirstPredict = true;
			refreshResult(458752, 1048576, RefreshFromType.eFromPredict, count, -1);
		}
	}

	/**
	 * Replaces the whole result with one candidate whose text comes from the callback; str travels
	 * as the hint.
	 */
	private void addContactCandidate(String str) {
		PhraseCandidate contactCand = new PhraseCandidate();
		contactCand.text = mDecodeCallback.getString(DecodeCallback.TextId.CONTACT_CANDIDATE);
		contactCand.frequency = 1048577;

		mResultElement.candidateCount = 1;
		mResultElement.combinationCount = 0;
		mResultElement.spellDisplay = null;
		mResultElement.selectPos = -1;
		mResultElement.composingLength = 0;
		mResultElement.resultType = 1048577;
		mResultElement.timeStamp = (int) System.currentTimeMillis();
		mResultElement.hint = null;
		mResultElement.moreRequested = false;
		mResultElement.candidates.clear();
		mResultElement.cloudVisible = false;
		mResultElement.candidates.add(contactCand);
		mResultElement.combinations.clear();
		mResultElement.inputSpell = null;
		mResultElement.hint = str;

		if (mNotify != null) {
			mNotify.onResult(1507329, mResultElement);
		}
	}

	@Override
	public void cancelCloudRequest() {
		cancelPinyinCloudRequest(true);
	}

	@Override
	public int getDecoderType() {
		return mDecodeType;
	}

	public int getInputMethod() {
		return mLocalKeystokeInput.getInputMethod();
	}

	/**
	 * Commits the cloud candidate with index -1. resetChoice runs first, so the history holds only
	 * this word when prediction starts.
	 */
	public void chooseCloudResult() {

		Candidate cloudCand = mResultElement.cloudCandidate;
		if (cloudCand == null) {
			return;
		}

		String text = cloudCand.getText();
		String spell = cloudCand instanceof PhraseCandidate ? ((PhraseCandidate) cloudCand).pinyin : null;

		resetChoice();
		setFilter(-1);
		mInputHistory.add(text);
		addUserAssociatePair(text);
		addCodeToUserDict(spell);
		if (mNotify != null) {
			int dlen = mResultElement.inputSpell == null ? 0 : mResultElement.inputSpell.length();
			mNotify.onChoose(getDecoderType(), -1, text, text, dlen, true);
		}

		if (mDecodeCallback.isPredictEnabled()) {
			reset(false, false);
			needPredict(mResultElement.resultType, text, spell, false);
		} else {
			reset();
		}
	}

	public int getMoreCandidateWord(int current, long timeStamp) {
		// A stale stamp returns 0, and an index at or past the count returns the current size
		// without fetching.
		if (timeStamp != mResultElement.timeStamp) {
			return 0;
		}
		if (current >= mResultElement.candidateCount) {
			return mResultElement.candidates.size();
		}
		int candidateSize = fillResult(current);
		return candidateSize;
	}

	public boolean checkMoreCandidateWord(int current, long timeStamp) {
		if (timeStamp != mResultElement.timeStamp) {
			return false;
		}

		// An index within the known count is filled at once.
		if (current < mResultElement.candidateCount) {
			int flag = fillResult(current);
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG,
						"checkMoreCandidateWord fillResult, current : " + current + ", count : " + flag);
			}
			return true;
		}

		// Otherwise the engine is asked for more only once per result, only for decode types
		// 16777216 and 33554432, and not under filter 0; a larger count is published and filled.
		if (mResultElement.moreRequested) {
			return false;
		}

		int type = this.getDecoderType() & 0xf000000;
		boolean needMore = type == 16777216 || type == 33554432;
		if (!needMore) {
			return false;
		}

		if (mFilterType == 0) {
			return false;
		}

		int count = mLocalKeystokeInput.getMoreCandidateWords();
		mResultElement.moreRequested = true;
		if (count > current) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "checkMoreCandidateWord expand, current : " + current + ", count : " + count);
			}
			mResultElement.candidateCount = count;
			fillResult(current);
			return true;
		}

		return false;
	}

	private int getComposeStatus() {
		// Decode type 50331648 sets bit 1 and clears bit 2, the other two decode types set bit 1,
		// and any other type clears it.
		if (mDecodeType == 50331648) {
			mComposeStatus &= ~2;
			mComposeStatus |= 1;
		} else if (mDecodeType == 16777216 || mDecodeType == 33554432) {
			mComposeStatus |= 1;
		} else {
			mComposeStatus &= ~1;
		}
		return mComposeStatus;
	}

	public EngineState getResult() {
		return mResultElement;
	}

	public static class KeyboardLayoutParm {
		public int mQX;
		public int mQY;
		public int mAX;
		public int mAY;
		public int mZX;
		public int mZY;
		public int mWidth;
		public int mHeight;

		public KeyboardLayoutParm(int qx, int qy, int ax, int ay, int zx, int zy, int width, int height) {
			mQX = qx;
			mQY = qy;
			mAX = ax;
			mAY = ay;
			mZX = zx;
			mZY = zy;
			mWidth = width;
			mHeight = height;
		}
	}

	@Override
	public void initKeyboardLayout(int x, int y, int width, int height, int keyWidth, int keyHeight, int specWidth,
			int specHeight) {
		// The layout sent is the one last set by setInputMode or setKeyCorrectionEnable, along
		// with the callback's layout parameter.
		mLocalKeystokeInput.initKeyboardLayoutParm(mLayout, x, y, width, height, keyWidth, keyHeight, specWidth,
				specHeight, mDecodeCallback.getLayoutParam());
	}
}
