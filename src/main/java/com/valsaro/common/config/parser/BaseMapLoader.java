/*
 * Reads a configuration file from app assets or a file path and turns it into a two-level string
 * map, returning null on any failure. Both entry points check their arguments, open an InputStream
 * and pass it, with the platform default charset, to the abstract parseStreamWithEncoding, which
 * subclasses implement. When a ParseStatus is given, each failure adds its own flag value before
 * null is returned, so callers can tell which step failed.
 */
package com.valsaro.common.config.parser;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.config.parser.source.MapSource;
import com.valsaro.common.parser.model.ParseStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 读取配置文件 并将配置文件内容转化为java中的Map对象
 */
public abstract class BaseMapLoader implements MapSource {
    private HashMap<String, HashMap<String, String>> loadFromFile(File file, ParseStatus status) {
        // A missing file adds flag 2; a file that exists but still cannot be opened adds flag 4.
        if (!file.exists()) {
            if (status != null) {
                status.addFlag(2);
            }
            return null;
        }

        try {
            final InputStream is = new FileInputStream(file);
            // The stream is handed on unclosed; closing it is left to parseStreamWithEncoding.
            return loadFromStream(is, status);
        } catch (FileNotFoundException e) {
            if(status != null){
                status.addFlag(4);
            }
            return null;
        }
    }

    /**
     * 使用默认编码从stream中读取配置文件内容
     * @param is stream
     * @param status 状态
     * @return 配置文件中各变量的值
     */
    private HashMap<String, HashMap<String, String>> loadFromStream(InputStream is, ParseStatus status) {
        // The encoding comes from the device default charset rather than from the file, so
        // non-default encodings need parseStream's subclass method called directly.
        final String encoding = Charset.defaultCharset().name();
        return parseStreamWithEncoding(is, encoding, status);
    }

    /**
     * 从assets或文件系统中读取配置文件
     * @param context 上下文环境
     * @param fileName 文件名称
     * @param isFromAssets 是否从assets获取
     * @return 配置文件中各变量的值
     */
    public final HashMap<String, HashMap<String, String>> load(Context context, String fileName, Boolean isFromAssets) {
        return loadFromContext(context, fileName, isFromAssets, null);
    }

    @Override
    public final HashMap<String, HashMap<String, String>> loadFromContext(Context context, String fileName, Boolean isFromAssets, ParseStatus status) {
        // An empty or null name adds flag 1, the same flag loadFromPath uses for an empty path.
        if (TextUtils.isEmpty(fileName)) {
            if (status != null) {
                status.addFlag(1);
            }

            return null;
        }

        // A null context can only be tolerated for file-system reads, since assets are opened
        // through the context; this case adds flag 8.
        if (context == null && isFromAssets) {
            if (status != null) {
                status.addFlag(8);
            }

            return null;
        }

        if (isFromAssets) {
            InputStream is = null;
            // Asset open failures add flag 16.
            try {
                is = context.getAssets().open(fileName);
            } catch (IOException e) {
                if (status != null) {
                    status.addFlag(16);
                }
                return null;
            }

            return loadFromStream(is, status);
        }

        // For files, fileName is treated as a full path.
        return loadFromPath(fileName, status);
    }

    /**
     * Parses an already open stream with the default charset and no status recording.
     */
    public final HashMap<String, HashMap<String, String>> parseStream(InputStream is) {
        final String encoding = Charset.defaultCharset().name();
        return parseStreamWithEncoding(is, encoding, null);
    }

    public abstract HashMap<String, HashMap<String, String>> parseStreamWithEncoding(InputStream is, String encoding, ParseStatus status);


    @Override
    public final HashMap<String, HashMap<String, String>> loadFromPath(String path, ParseStatus status) {
        // Null and empty paths both add flag 1 and return null.
        if (path == null || path.length() == 0) {
            if(status != null){
                status.addFlag(1);
            }

            return null;
        }

        File f = new File(path);
        return loadFromFile(f, status);
    }
}
