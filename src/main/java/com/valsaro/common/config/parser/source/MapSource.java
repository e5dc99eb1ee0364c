package com.valsaro.common.config.parser.source;

import android.content.Context;

import com.valsaro.common.parser.model.ParseStatus;

import java.util.HashMap;

/**
 * Both methods report failure by returning null. When status is not null, the cause is also
 * recorded as a flag there.
 */
public interface MapSource {
    /**
     * @param status This is use to record load status, can be null
     * @param context 上下文环境
     * @param fileName 文件名称
     * @param isFromAssets 如果为true，则在context的assets中读取该文件名称为filename的文件的内容
     * @return null 表示获取失败
     */
    HashMap<String, HashMap<String, String>> loadFromContext(Context context, String fileName, Boolean isFromAssets, ParseStatus status);

    /**
     * @param filePath The full path of filename
     * @param status   This is use to record load status, can be null
     * @return null 表示获取失败
     */
    HashMap<String, HashMap<String, String>> loadFromPath(String filePath, ParseStatus status);
}
