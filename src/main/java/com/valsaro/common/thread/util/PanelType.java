package com.valsaro.common.thread.util;

/**
 * 面板类型
 */
public enum PanelType {
    /** 皮肤面板 */
    eSkin,
    /** 符号面板 */
    eSymbole,
    /** 表情面板 */
    eEmoji,
    /** 引导面板*/
    eGuide,
    /** 颜表情面板*/
    eEmoticon,
    /** 主菜单面板*/
    eMenu,
    /** 插件面板*/
    ePlugin,
    /** 默认面板 */
    eDefault,
    /** 适配面板*/
    eAdapter,
}
