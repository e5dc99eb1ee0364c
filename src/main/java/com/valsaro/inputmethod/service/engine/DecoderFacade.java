/*
 * Turns every DecodeSession call into an Android Message for a SmartDecodeHandler, so that
 * decoding runs on the handler's thread instead of the caller's. Commands are posted with
 * sendMessage or sendEmptyMessage and return at once, while queries block in awaitResult until an
 * Object answer arrives; a null answer is replaced by a fixed default. The constructor builds one
 * HcrSession and one HcrSessionFactory and shares both with the DecoderWorker and the handler,
 * then links the worker back to the handler. Results are read from the worker's cached state
 * through getResults, and only setCallback writes to the worker without going through a message.
 */
package com.valsaro.inputmethod.service.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;

import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.decoder.api.DecodeSession;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.decoder.callback.CandidatePageInfoGetter;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.model.WordCandidate;
import com.valsaro.inputmethod.service.engine.timing.DecodeTimeUtil;

import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.KeystokeDecoderImpl;

import java.util.Collection;
import java.util.List;

/**
 * 解码会话，将调用封装成消息交给解码线程处理
 */
final class DecoderFacade implements DecodeSession {
    /**
     * Message target for every call in this class, blocking queries included; it is created with
     * the same worker and pools as the worker itself.
     */
    private SmartDecodeHandler handler;
    /**
     * Local result cache handed out by getResults; it also receives the ResultCallback set through
     * setCallback.
     */
    private DecoderWorker worker;

    /**
     * Construction order matters: the worker must exist before the handler, because the handler
     * constructor takes it.
     */
    public DecoderFacade(Context ctx) {
        HcrSession resultPool = new HcrSession();
        HcrSessionFactory pinyinDisplayInfoPool = new HcrSessionFactory();
        this.worker = new DecoderWorker(resultPool, pinyinDisplayInfoPool);
        this.handler = new SmartDecodeHandler(ctx, this.worker, resultPool, pinyinDisplayInfoPool);
        // Closes the two-way link: the worker's setPinyinIndex, getCandidate and isEnd send
        // messages through this field, so they would fail on a null handler without it.
        this.worker.handler = this.handler;
    }

    /**
     * 获取当前初始化状态
     */
    @Override
    public final boolean isReady() {
        // The what codes given to awaitResult reuse values that other methods post with
        // sendMessage (13 is also resetChoice's code), so a code only has meaning together with
        // the path that carries it.
        Message getReadyMessage = Message.obtain();
        getReadyMessage.what = 13;
        Boolean response = (Boolean) this.handler.awaitResult(getReadyMessage);
        // A missing answer reads as not ready.
        return response != null ? response : Boolean.FALSE;
    }

    /**
     * 提交候选词
     */
    @Override
    public final void chooseCandidateWord(int count) {
        // Posts the command without waiting, so the chosen word shows up later through the
        // worker's listener rather than as a return value.
        Message commitMessage = Message.obtain(this.handler, 4, count, 0);
        this.handler.sendMessage(commitMessage);
    }

    /**
     * 提交组合词
     */
    @Override
    public final void chooseCombinationWord(int index) {
        Message commitMessage = Message.obtain(this.handler, 5, index, 0);
        this.handler.sendMessage(commitMessage);
    }

    /**
     * Same pattern as the other commands: an empty message that carries only the code 24.
     */
    @Override
    public final void cancelCloudRequest() {
        this.handler.sendEmptyMessage(24);
    }

    /**
     * 通知切换输入模式
     */
    @Override
    public final void setInputMode(int inputMode) {
        // Code 14 is a shared settings message: arg1 picks the setting (1 for input mode here) and
        // arg2 carries its value.
        Message setInputModeMessage = Message.obtain(this.handler,
                14, 1, inputMode);
        this.handler.sendMessage(setInputModeMessage);
    }

    /**
     * 设置模糊音
     * @param fuzzyMask 模糊音掩码
     */
    @Override
    public final void setFuzzyRules(int fuzzyMask) {
        // Setting 2 of message 14, with the fuzzy mask passed unchanged in arg2.
        Message setFuzzyMaskMessage = Message.obtain(this.handler,
                14, 2, fuzzyMask);
        this.handler.sendMessage(setFuzzyMaskMessage);
    }

    /**
     * 通知候选词视图可见状态发生变化
     *
     * @param visible 是否可见
     */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        // The boolean is sent as an int in arg1, 1 when visible and 0 when hidden.
        this.handler.sendMessage(this.handler.obtainMessage(
                9, visible ? 1 : 0, 0));
    }

    /**
     * 通知布局区域
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    @Override
    public final void onLayoutChanged(int left, int top, int right, int bottom) {
        // Setting 48 of message 14; four ints do not fit in the two arg slots, so they travel as a
        // Rect in obj, built on the caller's thread.
        this.handler.sendMessage(this.handler.obtainMessage(
                14, 48, 0, new Rect(left, top, right, bottom)));
    }

    /**
     * 重置引擎
     */
    @Override
    public final void reset() {
        this.handler.sendEmptyMessage(8);
    }

    /**
     * 清除最新信息
     */
    @Override
    public final void clear() {
        this.handler.sendEmptyMessage(27);
    }

    @Override
    public final void onModeChanged(int soleCodes) {
        // Setting 16 of message 14, with soleCodes in arg2.
        this.handler.sendMessage(this.handler.obtainMessage(14,
                16, soleCodes));
    }

    /**
     * 筛选候选词
     * @param size 待筛选的候选词个数
     */
    @Override
    public final void filter(int size) {
        // The size is sent in both arg1 and arg2.
        this.handler.sendMessage(this.handler.obtainMessage(12, size, size));
    }

    /**
     * 查询联想词
     */
    @Override
    public final WordCandidate searchAssociate(String spell, boolean doAdvanceSearch) {
        // Blocks the caller until the handler answers; the spell string travels in obj and the
        // advanced-search flag as 1 or 0 in arg1.
        Message searchAssociateMessage = Message.obtain();
        searchAssociateMessage.what = 7;
        searchAssociateMessage.arg1 = doAdvanceSearch ? 1 : 0;
        searchAssociateMessage.obj = spell;
        WordCandidate result = (WordCandidate) this.handler.awaitResult(searchAssociateMessage);

        // A null answer passes through unchanged, so callers must handle null.
        return result != null ? result : null;
    }

    /**
     * 查询词条
     */
    @Override
    public final WordCandidate searchWord(String word, boolean doAdvanceSearch) {
        Message searchWordMessage = Message.obtain();
        searchWordMessage.what = 5;
        searchWordMessage.arg1 = doAdvanceSearch ? 1 : 0;
        searchWordMessage.obj = word;
        // Same blocking shape as searchAssociate, but with code 5 and the word in obj.
        WordCandidate result = (WordCandidate) this.handler.awaitResult(searchWordMessage);

        return result != null ? result : null;
    }

    /**
     * 获取候选词集合
     */
    @Override
    public final Collection<WordCandidate> getAllWords() {
        Message getWordsMessage = Message.obtain();
        getWordsMessage.what = 4;
        // The answer is cast without checking its element type; a null answer returns null.
        Collection<WordCandidate> result = (Collection<WordCandidate>) this.handler.awaitResult(getWordsMessage);

        return result != null ? result : null;
    }

    @Override
    public final boolean deleteUserAssociate(String word) {
        // Always answers false and sends no message, so nothing is deleted.
        return false;
    }

    /**
     * 检查是否同样的拼写序列
     * @param chars 比较序列
     * @param start 起始位置
     * @return 是否相同
     */
    @Override
    public final boolean matchSequence(char[] chars, int start) {
        Message matchSequenceMessage = Message.obtain();
        matchSequenceMessage.what = 9;
        matchSequenceMessage.arg1 = start;
        matchSequenceMessage.obj = chars;
        // The char array goes in obj and the start offset in arg1; a null answer counts as no
        // match.
        Boolean result = (Boolean) this.handler.awaitResult(matchSequenceMessage);
        return result != null ? result : Boolean.FALSE;
    }

    /**
     * 是否包含给定拼音序列
     * @param chars      拼写序列
     * @param fullLength 是否全长度匹配
     * @return 是否存在
     */
    @Override
    public final boolean matchSpell(char[] chars, boolean fullLength) {
        Message matchSpellMessage = Message.obtain();
        matchSpellMessage.what = 17;
        matchSpellMessage.arg1 = fullLength ? 1 : 0;
        matchSpellMessage.obj = chars;
        Boolean result = (Boolean) this.handler.awaitResult(matchSpellMessage);
        return result != null ? result : Boolean.FALSE;
    }

    /**
     * 是否包含该词
     * @param word 匹配字符
     */
    @Override
    public final boolean isCompleteWord(String word, int inputmode) {
        Message hasWordMessage = Message.obtain();
        hasWordMessage.what = 10;
        hasWordMessage.arg1 = inputmode;
        hasWordMessage.obj = word;
        // isCompleteWord and hasWord send identical payloads (word in obj, mode in arg1) and
        // differ only in the codes 10 and 23.
        Boolean result = (Boolean) this.handler.awaitResult(hasWordMessage);
        return result != null ? result : Boolean.FALSE;
    }

    @Override
    public final boolean hasWord(String word, int inputMode) {
        Message checkWordMessage = Message.obtain();
        checkWordMessage.what = 23;
        checkWordMessage.arg1 = inputMode;
        checkWordMessage.obj = word;
        Boolean result = (Boolean) this.handler.awaitResult(checkWordMessage);
        return result != null ? result : Boolean.FALSE;
    }

    @Override
    public final boolean isLoaded() {
        Message getLoadedStatusMessage = Message.obtain();
        getLoadedStatusMessage.what = 12;
        Boolean result = (Boolean) this.handler.awaitResult(getLoadedStatusMessage);
        return result != null ? result : Boolean.FALSE;
    }

    @Override
    public final int getWordScore(String word, int inputMode) {
        Message getWordScoreMessage = Message.obtain();
        getWordScoreMessage.what = 11;
        getWordScoreMessage.arg1 = inputMode;
        getWordScoreMessage.obj = word;
        Integer result = (Integer) this.handler.awaitResult(getWordScoreMessage);
        // -1 is the score returned when the handler gives no answer.
        return result != null ? result : -1;
    }

    @Override
    public final boolean isSupportedMode(int mode) {
        Message isSupportedModeMessage = Message.obtain();
        isSupportedModeMessage.what = 8;
        isSupportedModeMessage.arg1 = mode;
        Boolean result = (Boolean) this.handler.awaitResult(isSupportedModeMessage);
        return result != null ? result : Boolean.FALSE;
    }

    @Override
    public final int matchChars(char[] chars, boolean matchTone, boolean queryInitial) {
        Message searchSpellMessage = Message.obtain();
        searchSpellMessage.what = 19;
        searchSpellMessage.obj = chars;
        searchSpellMessage.arg1 = matchTone ? 1 : 0;
        searchSpellMessage.arg2 = queryInitial ? 1 : 0;
        // Both flags are packed as 1 or 0, matchTone in arg1 and queryInitial in arg2, and a null
        // answer becomes 0.
        Integer result = (Integer) this.handler.awaitResult(searchSpellMessage);
        return result != null ? result : 0;
    }

    @Override
    public final boolean isValidWord(String word) {
        Message isVaildWordMessage = Message.obtain();
        isVaildWordMessage.what = 6;
        isVaildWordMessage.obj = word;
        Boolean result = (Boolean) this.handler.awaitResult(isVaildWordMessage);
        return result != null ? result : Boolean.FALSE;
    }

    /**
     * 聚焦候选词
     *
     * @param index 候选词索引
     */
    @Override
    public final void focusCandidateWord(int index) {
        // The index is sent in both arg1 and arg2.
        this.handler.sendMessage(this.handler.obtainMessage(25, index, index));
    }

    /**
     * 退格删除输入
     *
     * @param number 删除数目
     */
    @Override
    public final void delete(int number) {
        // Deletion reuses the key-code message 21 with the marker -1007 in arg1 and the count in
        // arg2; for example delete(3) posts what=21, arg1=-1007, arg2=3.
        this.handler.sendMessage(Message.obtain(this.handler,
                21, -1007, number));
    }

    /**
     * 输入单击坐标位置
     *
     * @param x       横坐标
     * @param y       纵坐标
     * @param keyCode keyCode
     */
    @Override
    public final void inputPoint(int x, int y, int keyCode) {
        // The input time is marked before the message is posted, so any timing taken from it
        // includes the wait in the handler's queue.
        DecodeTimeUtil.markInputTime();
        this.handler.sendMessage(this.handler.obtainMessage(22, x, y,
                Integer.valueOf(keyCode)));

    }

    @Override
    public final void commitFixedText() {
        this.handler.sendEmptyMessage(20);
    }

    /**
     * 编码信息发送
     *
     * @param keyCode keyCode
     */
    @Override
    public final void inputKeyCode(int keyCode) {
        // Plain key codes use the same code 21 as delete, with arg2 fixed at 0.
        this.handler.sendMessage(Message.obtain(this.handler, 21, keyCode,
                0));
    }

    /**
     * 单击输入，非滑动输入
     *
     * @param keyChar   对应的拼音key
     * @param position  当前输入位置
     * @param validRows 上屏码长
     */
    @Override
    public final void inputSpell(char keyChar, int position, int validRows) {
        // Position and validRows fill the two int slots, so the key char is boxed into obj.
        this.handler.sendMessage(Message.obtain(this.handler, 1, position,
                validRows, Character.valueOf(keyChar)));
    }

    /**
     * 用户直接输入
     *
     * @param text          输入文本
     * @param valideLen     文本有效长度
     * @param forceCommit   是否支持提交加选词
     */
    @Override
    public final void inputText(String text, int valideLen, int forceCommit) {
        // The valid length goes in arg1, the commit flag in arg2 and the text in obj.
        this.handler.sendMessage(Message.obtain(this.handler, 2, valideLen,
                forceCommit, text));
    }

    @Override
    public final DecoderResult getResults() {
        // Returns the worker itself, so reads come from its cached EngineState; only candidate
        // paging in getCandidate and isEnd goes back to the handler.
        return this.worker;
    }

    /**
     * 判断是否为空
     *
     * @return 是否为空
     */
    @Override
    public final boolean isEmpty() {
        Message isRunningMessage = Message.obtain();
        isRunningMessage.what = 22;
        Boolean result = (Boolean) this.handler.awaitResult(isRunningMessage);
        // A null answer counts as not empty.
        return result != null ? result : Boolean.FALSE;

    }

    @Override
    public final void refreshResult() {
        this.handler.sendEmptyMessage(28);
    }

    /**
     * 设置候选页信息获取器
     *
     * @param callback 获取器
     */
    @Override
    public final void setCandidatePageInfoGetter(CandidatePageInfoGetter callback) {
        // The getter object travels in obj and is used on the handler's side.
        this.handler.sendMessage(this.handler.obtainMessage(34,
                callback));
    }

    /**
     * 设置监听器
     *
     * @param pager Listener
     */
    @Override
    public final void setCallback(ResultCallback pager) {
        // Set on the calling thread and not through the handler; while the listener is null the
        // worker only copies state for codes 1 and 11 and dispatches nothing.
        this.worker.listener = pager;
    }

    /**
     * 设置引擎相关回调
     *
     * @param decoderSink 解码消息集合
     */
    @Override
    public final void setListener(DecodeCallback decoderSink) {
        // Unlike setCallback, this callback is handed to the handler by message 6.
        this.handler.sendMessage(Message.obtain(this.handler, 6,
                decoderSink));
    }

    @Override
    public final void onRefresh() {
        this.handler.sendMessage(this.handler.obtainMessage(14,
                64, 0));
    }

    /**
     * 初始化键盘布局参数
     */
    @Override
    public final void initKeyboardLayout(int keyboardCols, int sideWidth, int resever, int shiftInit, int isSound,
                                         int vHand, int soundType, int popStart) {
        // The eight layout ints are packed into one KeyboardLayoutParm, because a Message carries
        // only two ints plus one object.
        KeystokeDecoderImpl.KeyboardLayoutParm layoutParm = new KeystokeDecoderImpl.KeyboardLayoutParm(keyboardCols,
                sideWidth, resever, shiftInit, isSound, vHand, soundType, popStart);
        this.handler.sendMessage(this.handler.obtainMessage(35,
                layoutParm));
    }

    /**
     * 设置英文大小写
     *
     * @param isEngUpper 是否大写
     */
    @Override
    public final void setEnglishUpperCase(boolean isEngUpper) {
        // Setting 4 of message 14, with the case flag as 1 or 0.
        this.handler.sendMessage(Message.obtain(this.handler, 14,
                4, isEngUpper ? 1 : 0));
    }

    /**
     * 开始语音识别
     */
    @Override
    public final void startRecognition() {
        this.handler.sendEmptyMessage(30);
    }

    @Override
    public final void stopRecognition() {
        this.handler.sendEmptyMessage(31);
    }

    /**
     * 开启或关闭联想性能
     * @param isLearnOpean 是否开启
     */
    @Override
    public final void setLearnEnabled(boolean isLearnOpean) {
        this.handler.sendMessage(this.handler.obtainMessage(14,
                32, isLearnOpean ? 1 : 0));
    }

    @Override
    public final void setCandidateWords(List<? extends Candidate> allCandidates, int offset) {
        // The whole list goes in obj and the offset in both arg1 and arg2.
        this.handler.sendMessage(this.handler.obtainMessage(18, offset, offset,
                allCandidates));
    }

    /**
     * 重置选择
     */
    @Override
    public final void resetChoice() {
        this.handler.sendEmptyMessage(13);
    }

    @Override
    public final void setKeyCorrectionEnable(boolean isKeyCorrection) {
        this.handler.sendMessage(this.handler.obtainMessage(14,
                7, isKeyCorrection ? 1 : 0));
    }

    /**
     * 是否支持中英混输
     * @param enable 是否打开
     */
    @Override
    public final void setMixEnglishInputEnable(boolean enable) {
        this.handler.sendMessage(this.handler.obtainMessage(14,
                6, enable ? 1 : 0));
    }

    @Override
    public final void retryPinyinCloud() {
        this.handler.sendEmptyMessage(33);
    }

    /**
     * 设置双拼模式
     *
     * @param type 双拼类型
     */
    @Override
    public final void setShuangPinType(int type) {
        // Setting 5 of message 14, with the double-pinyin type in arg2.
        this.handler.sendMessage(this.handler.obtainMessage(
                14,
                5,
                type));
    }

    /**
     * 设置是否为繁体
     *
     * @param isTraditional 是否繁体
     */
    @Override
    public final void setTraditional(boolean isTraditional) {
        this.handler.sendMessage(Message.obtain(this.handler,
                14, 3, isTraditional ? 1 : 0));
    }

    @Override
    public final void clearCache() {
        // Posted like the other commands, so the cache is cleared later on the handler's thread.
        this.handler.sendEmptyMessage(36);
    }
}
