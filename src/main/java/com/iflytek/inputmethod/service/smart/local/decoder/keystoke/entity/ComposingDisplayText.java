/*
 * Holds input-method composing text as a fixed prefix plus a parsed spelling part, with one flag
 * char per parsed letter. getComposingText and length treat a null part as empty, so both work
 * before any setter is called. resolveErrorFlag turns the flags into inclusive start/end index
 * pairs for runs flagged 0x01 and caches the list. Only recycle clears that cache, along with all
 * other state.
 */
package com.iflytek.inputmethod.service.smart.local.decoder.keystoke.entity;

import java.util.ArrayList;

/**
 * 预编辑文本容器
 */
public class ComposingDisplayText {

    /**
     * 固定文本。
     */
    private String mFixedText;

    /**
     * 音拼字词，可以通过{@link ComposingDisplayText#resolveErrorFlag()}获取特殊标记
     */
    private String mParsedText;

    /**
     * 错误标签，与音拼字词中的字母一一对应
     */
    private char[] mParsedFlagInfo;

    /**
     * Cache for resolveErrorFlag. It is null until first computed, then returned as-is on later
     * calls; the setters leave it in place.
     */
    private ArrayList<Byte> mResolvedFlagInfo;

    /**
     * Reused buffer, emptied at the start of each getComposingText call.
     */
    private StringBuilder mStringBuilder = new StringBuilder();

    /**
     * 返回mFixedText和mParsedText合成的字符串
     */
    public String getComposingText(){
        mStringBuilder.delete(0, mStringBuilder.length());
        if (mFixedText != null) {
            mStringBuilder.append(mFixedText);
        }
        if (mParsedText != null) {
            mStringBuilder.append(mParsedText);
        }
        return mStringBuilder.toString();
    }

    /**
     * 获取固定文本
     */
    public String getmFixedText() {
        return mFixedText;
    }

    /**
     * 获取对齐数组
     */
    public char[] getmFlagInfo() {
        return mParsedFlagInfo;
    }

    /**
     * 获取音拼字词
     */
    public String getmParsedText() {
        return mParsedText;
    }

    /**
     * 输入状态文本长度
     */
    public int length() {
        int length = 0;
        if (mFixedText != null) {
            length += mFixedText.length();
        }
        if (mParsedText != null) {
            length += mParsedText.length();
        }
        return length;
    }

    /**
     * 资源回收
     */
    public void recycle() {
        mFixedText = null;
        mParsedText = null;
        mParsedFlagInfo = null;
        mResolvedFlagInfo = null;
        mStringBuilder.delete(0, mStringBuilder.length());
    }

    /**
     * 异常标记解析，返回值每组2个byte分别表示正在输入串中错误片段的起点和终点
     */
    public ArrayList<Byte> resolveErrorFlag() {
        if (mResolvedFlagInfo != null) {
            return mResolvedFlagInfo;
        }

        if (mParsedFlagInfo == null || mParsedFlagInfo.length == 0) {
            return null;
        }

        ArrayList<Byte> errorFlags = new ArrayList<Byte>();
        // The loop bound comes from mParsedText, so once flags are set mParsedText must be
        // non-null and the flag array at least as long.
        int length = mParsedText.length();

        boolean isGoodArea = true;
        int start = 0;
        int end = 0;

        for (int i = 0; i < length; i++) {
            char flag = mParsedFlagInfo[i];
            // Flags [0,1,1,0] set start=1 at i=1 and add the pair (1,2) at i=3. Flags [0,0,1] take
            // this branch at the last index and add (2,2).
            if (isGoodArea && (flag == 0x01 || i == length - 1)) {
                if (i == length - 1 && flag == 0x01) {
                    errorFlags.add((byte) i);
                    errorFlags.add((byte) i);
                }
                isGoodArea = false;
                start = i;
            } else if (!isGoodArea && (flag != 0x01 || i == length - 1)) {
                // The end is inclusive: it is the last index when that letter is flagged, else the
                // letter before the first unflagged one, so flags [1,0] yield (0,0).
                end = i == length - 1 && flag == 0x01 ? i : i - 1;
                errorFlags.add((byte) start);
                errorFlags.add((byte) end);
                isGoodArea = true;
            }
        }

        return errorFlags;
    }

    /**
     * 完成对{@link #mFixedText}成员变量的写操作。
     */
    public void setmFixedText(String mFixedText) {
        this.mFixedText = mFixedText;
    }

    public void setmFlagInfo(char[] mFlagInfo) {
        this.mParsedFlagInfo = mFlagInfo;

    }

    /**
     * 完成对{@link #mParsedText}成员变量的写操作。
     */
    public void setmParsedText(String mParsedText) {
        this.mParsedText = mParsedText;
    }

}
