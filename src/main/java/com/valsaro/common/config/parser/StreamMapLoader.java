/*
 * Parses an ini-format stream into nested string maps through IniFiles.parseIni and always closes
 * the stream. The ParseStatus, when given, gets flag 0 on success and a nonzero flag on each
 * failure.
 */
package com.valsaro.common.config.parser;

import android.text.TextUtils;

import com.valsaro.common.parser.model.ParseStatus;
import com.valsaro.common.util.config.IniFiles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

public final class StreamMapLoader extends BaseMapLoader {

    /**
     * 解析ini配置文件
     *
     * @param is 输入流
     * @param encoding 编码格式，为空时使用默认编码
     * @param status 状态
     * @return null 表示加载失败
     *
     */
    @Override
    public HashMap<String, HashMap<String, String>> parseStreamWithEncoding(final InputStream is, String encoding, ParseStatus status) {
        // A null stream adds flag 32 and returns before any reader is built.
        if (is == null) {
            if (status != null) {
                status.addFlag(32);
            }

            return null;
        }

        HashMap<String, HashMap<String, String>> map = null;

        // An empty or null encoding falls back to the platform default, so callers may pass null.
        if(TextUtils.isEmpty(encoding)){
            encoding = Charset.defaultCharset().name();
        }

        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            streamReader = new InputStreamReader(is, encoding);
            reader = new BufferedReader(streamReader);

            map = IniFiles.parseIni(reader);
            if (status != null) {
                // A null result from parseIni is reported as flag 128; otherwise flag 0 is added.
                status.addFlag(map != null ? 0 : 128);
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name adds flag 64 and leaves map null, so null is returned.
            if (status != null) {
                status.addFlag(64);
            }
        }finally {
            // The finally block closes the buffered reader, then the stream reader, then the
            // source stream, ignoring close errors so that one failed close does not skip the
            // others.
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    //ignore
                }
            }

            if(streamReader != null){
                try {
                    streamReader.close();
                } catch (IOException e) {
                    //ignore
                }
            }

            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return map;
    }
}
