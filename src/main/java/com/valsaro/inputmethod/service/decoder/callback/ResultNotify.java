package com.valsaro.inputmethod.service.decoder.callback;

import com.valsaro.inputmethod.service.engine.config.EngineState;

/**
 * @brief 用于通知结果的notify接口
 */
public interface ResultNotify {
    /**
     * @brief 更新候选词
     */
    void notifyUpdate();

    /**
     * @brief 当前候选词选中的index
     * @param choiceIndex
     */
    void notifyIndex(int choiceIndex);

    /**
     * @brief 状态改变
     * @param resultMode
     * @param resultElement
     */
    void notifyResultChanged(int resultMode, EngineState resultElement);

    /**
     * @brief 提交文字
     * @param commitType 提交类型
     */
    void notifyCommit(int commitType);

    /**
     * @brief 提交并结束会话
     * 
     */
    void notifyFinish();

    /**
     * @brief 提交字符
     * 
     * @param rimeInputType 提交类型
     * @param c 要提交的字符
     */
    void notifyInputChar(int rimeInputType, char c);

    /**
     * @brief 提交候选词
     * 
     * 
     * @param rimeInputType 提交类型（与上同）
     * @param start 选词开始
     * @param end 选词结束
     */
    void notifyRangeChange(int rimeInputType, int start, int end);

    /**
     * @brief 组词
     * 
     * @param rimeInputType 提交类型（与上同）
     * @param start 组词：起始
     * @param full 组词：全部
     * @param comp 组词：中间
     * @param compStart 组词:部分开始
     * @param hasMore 组词:是否还有更多
     */
    void notifyComposition(int rimeInputType, int start, String full, String comp,
            int compStart, boolean hasMore);

    /**
     * @brief 选中、候选词，位置变更
     * 
     * @param rimeInputType 提交类型
     * @param candidateSel 在选中情况下提交的索引，已选中索引
     */
    void notifyCursorMove(int rimeInputType, int candidateSel);

    /**
     * @brief 获取resultElement中的一条候选词
     * @param index 获取候选词的索引
     * @param resultElement 候选词信息的保存结构
     */
    void notifyResultItem(int index, EngineState resultElement);

    /**
     * @brief 插入文字后的回调
     * 
     * @param rimeInputType 提交类型
     * @param text 要插入的文字
     * @param length 要提交的文字
     */
    void notifyTextInsert(int rimeInputType, String text, int length);
}
