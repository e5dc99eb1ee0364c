package com.valsaro.inputmethod.service.decoder.callback;

import java.util.ArrayList;

/**
 * State of the current input that the decoder can read. The only setters are the spell and pinyin
 * focus indexes. Key codes are kept as Byte values.
 */
public interface KeystrokeState {
    /**
     * 获取当前拼音字母串文本
     * 
     * @return 当前拼音字母串文本
     */
    String getSpellText();

    /**
     * @param focusIndex 当前焦点索引位置
     */
    void setSpellIndex(int focusIndex);

    /**
     * 获取当前拼音文本
     * 
     * @return 当前拼音文本
     */
    String getPinyinText();

    /**
     * @param focusIndex 当前拼音焦点索引位置
     */
    void setPinyinIndex(int focusIndex);

    /**
     * 获取光标位置
     * 
     * @return 光标位置
     */
    int getCursorPosition();

    /**
     * 获取候选数量
     * @return 候选数量
     */
    int getCandidateCount();

    /**
     * 获取拼写的有效长度
     * @return 长度
     */
    int getValidLength();

    /**
     * 输入与编辑中返回true
     * @return 输入与编辑中返回true
     */
    boolean isComposing();

    /**
     * 页码
     * @return 页码
     */
    int getPageIndex();

    /**
     * 获取游标
     * @return 索引
     */
    int getSpellIndex();

    /**
     * @return 按键按下序列
     */
    ArrayList<Byte> getKeyCodes();

}
