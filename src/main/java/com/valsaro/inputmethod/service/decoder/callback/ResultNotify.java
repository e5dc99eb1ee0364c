package com.valsaro.inputmethod.service.decoder.callback;

import com.valsaro.inputmethod.service.engine.config.EngineState;

/**
 * @brief 用于通知结果的notify接口：解码器在解码线程上调用，实现者把通知转给主线程
 */
public interface ResultNotify {
    /**
     * @brief 新的解码结果（候选词、拼音串）
     */
    void onResult(int type, EngineState resultElement);

    /**
     * @brief 云端结果状态改变，只更新结果的设置部分
     */
    void onCloudResult(int type, EngineState resultElement);

    /**
     * @brief 选中候选词后提交
     */
    void onChoose(int type, int index, String text, String showText, int spellLength, boolean autoCommit);

    /**
     * @brief 直接提交文字
     */
    void onCommitText(int type, String text, int length);

    /**
     * @brief 交给输入法处理的按键
     */
    void onKeyCode(int keyCode);

    /**
     * @brief 删除相关的动作位
     */
    void onMessage(int type, int action, int length);

    /**
     * @brief 输入了一个拼写字符
     */
    void onSpellInput(int type, char c);

    /**
     * @brief 解码错误
     */
    void onDecodeError(int type, int errorId);

    /**
     * @brief 过滤类型改变
     */
    void onFilterChanged(int filterType);

    /**
     * @brief 开始识别全部笔迹
     */
    void onRecognizeStart();

    /**
     * @brief 一笔结束，安排超时识别
     */
    void onStrokeEnd();
}
