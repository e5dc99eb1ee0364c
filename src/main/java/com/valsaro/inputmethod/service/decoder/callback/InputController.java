package com.valsaro.inputmethod.service.decoder.callback;

import com.valsaro.inputmethod.service.decoder.api.Candidate;

import java.util.List;

/**
 * Commands into the decoder: key, spell, touch and text input, candidate choice and focus,
 * deletion, reset and cloud requests.
 */
public interface InputController {
    /**
     * 初始化键码布局
     * 
     * @param keyWidth 键宽
     * @param keyHeight 键高
     * @param verticalGap 行预留空间
     * @param horizontalGap 列预留空间
     * @param marginLeft 外边距左
     * @param marginTop 外边距上
     * @param marginRight 外边距右
     * @param marginBottom 外边距下
     */
    void initKeyboardLayout(int keyWidth, int keyHeight, int verticalGap, int horizontalGap,
            int marginLeft, int marginTop, int marginRight, int marginBottom);

    /**
     * 按键码输入
     * @param keyCode 键盘码
     */
    void inputKeyCode(int keyCode);

    /**
     * 拼音字母输入
     * 
     * @param c 键盘输入字母
     * @param keyOffsetX 键盘X坐标
     * @param keyOffsetY 键盘Y坐标
     */
    void inputSpell(char c, int keyOffsetX, int keyOffsetY);

    /**
     * 摸屏事件
     * @param x input X
     * @param y input y
     * @param keyboardMode 0: inside keyboard; other:outside keyboard
     */
    void inputPoint(int x, int y, int keyboardMode);

    /**
     * 文本输入
     * 
     * @param text 本文
     * @param cursorPos 光标位置
     * @param selectionLength 选择区域的长度
     */
    void inputText(String text, int cursorPos, int selectionLength);

    /**
     * 设置候选页信息获取器
     * @param getter 候选页信息获取器
     */
    void setCandidatePageInfoGetter(CandidatePageInfoGetter getter);

    /**
     * 设置候选词
     * @param words 设置候选词
     * @param scrWidth 屏幕宽度
     */
    void setCandidateWords(List<? extends Candidate> words, int scrWidth);

    /**
     * 刷新候选
     */
    void refreshResult();

    /**
     * 选择候选词
     * @param index 上屏选中的候选词
     */
    void chooseCandidateWord(int index);

    /**
     * 焦点候选词
     * @param index 高亮选中的候选词
     */
    void focusCandidateWord(int index);

    /**
     * 组词候选词
     * @param index 上屏组词（联想词）
     */
    void chooseCombinationWord(int index);

    /**
     * 删除
     * @param action 删除动作
     */
    void delete(int action);

    /**
     * 清除
     */
    void clear();

    /**
     * 重置候选词
     */
    void resetChoice();

    /**
     * 提交固定词
     */
    void commitFixedText();

    /**
     * 初始化
     */
    void reset();
    
    /**
     * Only the signature is given; the meaning of the value is left to the implementation.
     */
    void filter(int value);
    
    /**
     * 取消云端请求
     */
    void cancelCloudRequest();

    /**
     * 重试云拼音
     */
    void retryPinyinCloud();
    
    /**
     * 删除用户联想词库
     * @param word
     * @return
     */
    boolean deleteUserAssociate(String word);
}
