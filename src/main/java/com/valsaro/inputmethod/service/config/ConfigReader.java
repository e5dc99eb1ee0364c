/*
 * Base for config readers: the constructor opens either an asset by name or a file by path and
 * passes the stream to the subclass's parse. The base class never closes the stream, so parse owns
 * it. A missing file gives a null stream rather than an exception, so parse must accept null. If
 * parse leaves assetFailed set, the source is opened and parsed once more.
 */
package com.valsaro.inputmethod.service.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解析配置文件基类
 *
 */
public abstract class ConfigReader {
    /**
     * 是否正在加载
     */
    protected boolean loading = false;

    protected String encoding = "utf-8";

    protected boolean assetFailed;

    /**
     *
     * @param context 上下文
     * @param filePath 文件名或者文件路径
     * @param isAssets
     * true   表示从assets中读取,此时 filePath 则只是文件名
     * false  表示从文件路径中读取,此时 filePath 则是文件路径
     */
    public ConfigReader(Context context, String filePath, boolean isAssets) {
        InputStream stream = openStream(context, filePath, isAssets);
        this.parse(stream);
        // openStream also sets and clears assetFailed, but parse runs after it, so only the value
        // parse leaves decides the retry; IniConfig sets it on a read IOException.
        if (this.assetFailed) {
            stream = openStream(context, filePath, isAssets);
            this.parse(stream);
        }
    }

    private InputStream openStream(Context context, String filePath, boolean isAssets) {
        this.assetFailed = false;
        InputStream stream = null;
        if (isAssets) {
            try {
                stream = context.getAssets().open(filePath);
            } catch (IOException e) {
                this.assetFailed = true;
                return null;
            }
        } else {
            try {
                stream = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                stream = null;
            }
        }
        return stream;
    }

    protected abstract void parse(InputStream stream);
}
