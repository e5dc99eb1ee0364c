package com.valsaro.inputmethod.service.engine;

import android.os.Message;

import com.valsaro.common.thread.util.MessageListener;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.diagnostics.CrashReporter;
import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;
import com.valsaro.inputmethod.service.decoder.api.ResultCallback;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.engine.config.EngineStates;
import com.valsaro.inputmethod.service.engine.hcr.HcrSession;
import com.valsaro.inputmethod.service.engine.hcr.HcrSessionFactory;
import com.valsaro.inputmethod.service.engine.hcr.model.HcrSessionState;

import java.util.ArrayList;

/**
 * 解码结果的本地缓存，并把解码线程的消息分发给监听器
 */
final class DecoderWorker implements MessageListener, DecoderResult {
    private HcrSession resultPool;
    private HcrSessionFactory pinyinDisplayInfoPool;
    private static final String TAG = "f";
    SmartDecoder handler;
    ResultCallback listener;
    private EngineState state = new EngineState();

    public DecoderWorker(HcrSession resultPool, HcrSessionFactory pinyinDisplayInfoPool) {
        this.resultPool = resultPool;
        this.pinyinDisplayInfoPool = pinyinDisplayInfoPool;
    }

    private static void logIllegalCandidate(int type, int cursor, int count, int list) {
        if (CrashReporter.isInitialized()) {
            String message = (EngineStates.STATE_IDLE
                    + "," + EngineStates.STATE_RECOGNIZING + "," + EngineStates.STATE_DONE + ","
                    + EngineStates.STATE_ERROR + "," + EngineStates.STATE_CANCELLED + ",")
                    + ",type:" + type + ",getcndidate illegal:pos:" + cursor
                    + ",count:" + count + ",candidatelistCnt:" + list;
            CrashReporter.reportException(new RuntimeException(message));
        }
    }

    /**
     * 获得选中候选词
     *
     * @return 索引值
     */
    @Override
    public final int getPageIndex() {
        return this.state.editCursorPos;
    }

    /**
     * 获取候选词总数
     *
     * @return 候选词总数
     */
    @Override
    public final int getCandidateCount() {
        return this.state.score;
    }

    /**
     * 获取模式
     *
     * @return 模式
     */
    @Override
    public final int getMode() {
        return this.state.resultType;
    }

    /**
     * 设置模式
     *
     * @param mode 模式
     */
    @Override
    public final void setMode(int mode) {
        this.state.resultType = mode;
    }

    /**
     * 获取拼写文本
     *
     * @return 拼写文本
     */
    @Override
    public final String getSpellText() {
        return this.state.spellDisplay == null ? null : this.state.spellDisplay.spell;
    }

    /**
     * 获取拼写游标
     *
     * @return 索引
     */
    @Override
    public final int getCursorPosition() {
        return this.state.spellDisplay == null ? 0 : this.state.spellDisplay.fixedLength;
    }

    /**
     * 获取拼写的有效长度
     *
     * @return 长度
     */
    @Override
    public final int getValidLength() {
        return this.state.spellDisplay == null ? 0 : this.state.spellDisplay.validLength;
    }

    /**
     * 获取拼写中标记区间，按起止位置成对返回
     *
     * @return 区间列表
     */
    @Override
    public final ArrayList<Byte> getKeyCodes() {
        if (this.state.spellDisplay == null) {
            return null;
        }
        HcrSessionState session = this.state.spellDisplay;
        if (session.scores != null) {
            return session.scores;
        } else if (session.offsets != null && session.offsets.length != 0) {
            ArrayList<Byte> result = new ArrayList<Byte>();
            int length = session.spell.length() - session.fixedLength;
            boolean isKeyCode = true;
            int keyCode = 0;

            for (int i = 0; i < length; i++) {
                char c = session.offsets[session.fixedLength + i];
                if (c != '\u0001' && i != length - 1 || !isKeyCode) {
                    if ((c != '\u0001' || i == length - 1) && !isKeyCode) {
                        int end = i == length - 1 && c == '\u0001' ? i : i - 1;
                        result.add(Byte.valueOf((byte) keyCode));
                        result.add(Byte.valueOf((byte) end));
                        isKeyCode = true;
                    }
                } else {
                    if (i == length - 1 && c == '\u0001') {
                        result.add(Byte.valueOf((byte) i));
                        result.add(Byte.valueOf((byte) i));
                    }

                    keyCode = i;
                    isKeyCode = false;
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * 获取拼音串
     *
     * @return String类型的拼音串
     */
    @Override
    public final String getPinyinText() {
        return this.state.inputSpell;
    }

    /**
     * 设置游标为index
     *
     * @param cursor          索引
     */
    @Override
    public final void setSpellIndex(int cursor) {
        this.state.selectPos = cursor;
    }

    /**
     * 获取游标
     *
     * @return 索引
     */
    @Override
    public final int getSpellIndex() {
        return this.state.selectPos;
    }

    /**
     * 设置当前索引，并通知解码线程
     * @param cursor 索引值
     */
    @Override
    public final void setPinyinIndex(int cursor) {
        this.state.editCursorPos = cursor;

        Message lengthConfigMsg = Message.obtain();
        lengthConfigMsg.what = 19;
        lengthConfigMsg.arg1 = cursor;
        this.handler.deliverMessage(lengthConfigMsg);
    }

    /**
     * 拼音串是否为空
     *
     * @return 是否
     */
    @Override
    public final boolean isComposing() {
        if (this.state == null || this.state.inputSpell == null)
            return true;
        return this.state.inputSpell.length() == 0;
    }

    private EngineState requestWords(int from) {
        Message message = Message.obtain();
        message.what = 15;
        message.arg1 = from;
        message.obj = this.state.timeStamp;
        return this.handler.convertMessage(message);
    }

    /**
     * 获得候选词个数
     *
     * @return 个数
     */
    @Override
    public final int getCount() {
        return this.state.candidates.size();
    }

    /**
     * 获取索引点为pos的候选词
     * @param pos 索引值
     * @return 候选词
     */
    @Override
    public final Candidate getCandidate(int pos) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "getCandidateWord--threadId:" + Thread.currentThread().getId() + " pos:" + pos + " wordCount:" + this.state.candidateCount);
        }

        if (pos < 0 || pos > this.state.candidateCount) {
            logIllegalCandidate(1, pos, this.state.candidateCount, this.state.candidates.size());
            return null;
        }

        if (pos >= this.state.candidates.size()) {
            // 本地缓存不足时向解码线程请求更多候选词
            EngineState result = this.requestWords(pos);
            if (result != null) {
                result.copyAllTo(this.state, this.resultPool, this.pinyinDisplayInfoPool);
                EngineStates.STATE_IDLE = 3;
                EngineStates.STATE_RECOGNIZING = 3;
                EngineStates.STATE_CANCELLED = (result.candidates.size() << 16) | result.candidateCount;
                if (pos >= this.state.candidates.size()) {
                    logIllegalCandidate(3, pos, this.state.candidateCount, this.state.candidates.size());
                    return null;
                }
            } else {
                logIllegalCandidate(2, pos, this.state.candidateCount, this.state.candidates.size());
                return null;
            }
        }
        return this.state.candidates.get(pos);
    }

    /**
     * 获取游标索引
     *
     * @return 索引
     */
    @Override
    public final int getCursor() {
        return this.state.composingLength;
    }

    /**
     * 是否结束
     *
     * @return 是否
     */
    @Override
    public final boolean isEnd(int pos) {
        if (this.state.moreRequested && (pos >= this.state.candidateCount)) {
            return false;
        } else {
            Message message = Message.obtain();
            message.what = 16;
            message.arg1 = pos;
            message.obj = this.state.timeStamp;
            EngineState result = this.handler.convertMessage(message);

            if (result == null)
                return false;

            result.copyAllTo(this.state, this.resultPool, this.pinyinDisplayInfoPool);
            EngineStates.STATE_IDLE = 2;
            EngineStates.STATE_RECOGNIZING = 2;
            EngineStates.STATE_ERROR = (result.candidates.size() << 16) | result.candidateCount;

            return this.state.candidateCount > pos;
        }
    }

    /**
     * 获得选中的拼音组合
     *
     * @return 索引, -1 未选
     */
    @Override
    public final int getLength() {
        return this.state.selectPos;
    }

    /**
     * 获得索引pos的汉字组合
     * @param pos 索引值
     * @return 汉字
     */
    @Override
    public final String getText(int pos) {
        ArrayList<String> words = this.state.combinations;
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "getCandidateWord--threadId:" + Thread.currentThread().getId() + " pos:" + pos + " combCount:" + this.state.combinations.size());
        }

        if (pos >= 0 && pos < words.size()) {
            return words.get(pos);
        } else
            return null;
    }

    /**
     * 消息监听回调
     *
     * @param msg 消息
     */
    @Override
    public final void onMessage(Message msg) {
        if (this.listener == null) {
            if (msg.what == 1) {
                EngineState state = (EngineState) msg.obj;
                state.copyAllTo(this.state, this.resultPool, this.pinyinDisplayInfoPool);
            } else if (msg.what == 11) {
                EngineState state = (EngineState) msg.obj;
                state.copySettingsTo(this.state);
            }

            return;
        }

        if (DebugLog.isEnabled())
            DebugLog.debug(TAG, "onMessage--threadId:" + Thread.currentThread().getId() + " msg.what:" + msg.what);

        switch (msg.what) {
            case 1: {
                int delta = msg.arg1;
                EngineState state = (EngineState) msg.obj;
                state.copyAllTo(this.state, this.resultPool, this.pinyinDisplayInfoPool);
                EngineStates.STATE_IDLE = 1;
                EngineStates.STATE_RECOGNIZING = 1;
                EngineStates.STATE_DONE = (state.candidates.size() << 16) | state.candidateCount;
                this.listener.onResult(delta);
                break;
            }
            case 2: {
                int start = msg.arg1;
                int cursorPos = msg.arg2;
                this.listener.onCursorMove(start, cursorPos);
                break;
            }
            case 3: {
                int composeMode = msg.arg1;
                String word = (String) msg.obj;
                int cursorPos = msg.arg2;
                this.listener.onCompose(composeMode, word, cursorPos);
                break;
            }
            case 4: {
                int x = msg.arg1;
                int y = msg.arg2;
                int pointAction = (Integer) msg.obj;
                this.listener.onStrokeUpdate(x, y, pointAction);
                break;
            }
            case 5: {
                int start = msg.arg1;
                SmartDecodeHandler.MessagePayload payload = (SmartDecodeHandler.MessagePayload) msg.obj;
                this.listener.onCommit(start, payload.end, payload.text, payload.extra, payload.number, payload.flag);
                payload.end = 0;
                payload.text = null;
                payload.flag = false;
                payload.extra = null;
                payload.number = 0;

                // 回收到对象池
                synchronized (SmartDecodeHandler.MessagePayload.poolLock) {
                    if (SmartDecodeHandler.MessagePayload.poolSize < 10) {
                        payload.next = SmartDecodeHandler.MessagePayload.pool;
                        SmartDecodeHandler.MessagePayload.pool = payload;
                        SmartDecodeHandler.MessagePayload.poolSize++;
                    }
                }
                break;
            }
            case 7: {
                int postStart = msg.arg1;
                this.listener.onSwitch(postStart);
                break;
            }
            case 8: {
                this.listener.onReset();
                break;
            }
            case 9: {
                int count = msg.arg1;
                this.listener.onDelete(count);
                break;
            }
            case 10: {
                int start = msg.arg1;
                char count = (char) msg.arg2;
                this.listener.onCharInput(start, count);
                break;
            }
            case 11: {
                int moreWords = msg.arg1;
                EngineState result = (EngineState) msg.obj;
                result.copySettingsTo(this.state);
                EngineStates.STATE_IDLE = 1;
                EngineStates.STATE_RECOGNIZING = 4;
                EngineStates.STATE_DONE = (result.candidates.size() << 16) | result.candidateCount;
                this.listener.onResult(moreWords);
                break;
            }
        }
    }

    @Override
    public final int getOptions() {
        return this.state.composeStatus;
    }

    @Override
    public final int getTextCount() {
        return this.state.combinations.size();
    }
}
