/*
 * Reads INI text into a two-level map from section name to a key/value map, and writes such a map
 * back as INI text. Reading an asset opens the named asset and passes the stream through a UTF-8
 * reader to parseIni, which does the line parsing. Every failure along the way comes back as null
 * rather than as an exception. Saving checks the path and hands the map to writeIniFile, which
 * prints one header line per section followed by that section's key=value lines.
 */
package com.valsaro.common.util.config;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 *	一个很棒的ini文件解析和操作工具类
 */
public final class IniFiles {
    
    /**
     * 读取Assets目录下的ini资源文件, 以utf-8字符集解析完毕并返回被解析得到的ini数据集
     *
     * @param context Context对象(Activity, Service等)用来获取assets对象
     * @param assetName ini资源文件名称(含扩展名)
     */
    public static HashMap<String, HashMap<String, String>> readIniFromAssets(Context context, String assetName) {
        InputStream stream;
        try {
            // A missing asset or any other open failure returns null, the same result as a parse
            // failure.
            stream = context.getAssets().open(assetName);
        } catch (Exception e) {
            return null;
        }
        return parseIniStream(stream);
    }
    
    /**
     * 读入ini数据(BufferedReader)并且返回解析结果, 读取完毕后关闭reader
     * 
     * @param abr BufferedReader
     */
    public static HashMap<String, HashMap<String, String>> parseIni(BufferedReader abr) {
        HashMap<String, HashMap<String, String>> structure = new HashMap<String, HashMap<String, String>>();
        // The current section stays null until the first valid header, so key/value lines before
        // any header are dropped.
        HashMap<String, String> sectionMap = null;

        try {
            String thisLine;
            boolean firstLine = true;
            while ((thisLine = abr.readLine()) != null) {
                String line = thisLine.trim();
                // 如果首行包含utf8的Bom头, 忽略
                if (firstLine && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                firstLine = false;
                // 扔掉注释行
                if (line.startsWith("#")) {
                    continue;
                }
                // 处理section
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1);
                    // An empty header "[]" leaves sectionMap unchanged, so the keys that follow go
                    // to the previous section; a repeated section name replaces the earlier
                    // section's map.
                    if (name.length() > 0) {
                        sectionMap = new HashMap<String, String>();
                        structure.put(name, sectionMap);
                    }
                    continue;
                }
                // 处理key value对
                if (line.contains("=")) {
                    // Splits at the first =, so "a = b=c" gives key "a" and value "b=c"; a later
                    // duplicate key overwrites the earlier value.
                    int pos = line.indexOf("=");
                    String key = line.substring(0, pos).trim();
                    String value = line.substring(pos + 1).trim();
                    if (key.length() > 0 && sectionMap != null)
                        sectionMap.put(key, value);
                }
            }
        } catch (Exception e) {
            // Any read error discards the partial result and returns null.
            return null;
        } finally {
            try {
                abr.close();
            } catch (IOException e) {
            }
        }
        return structure;
    }
    
    /**
     * 读取Ini流, 以utf-8字符集解析完毕并返回被解析得到的ini数据集
     * 
     * @param stream
     */
    private static HashMap<String, HashMap<String, String>> parseIniStream(InputStream stream) {
        if (stream != null) {
            InputStreamReader inputReader = null;
            BufferedReader bufReader = null;
            try {
                String charSet = "utf-8";
                inputReader = new InputStreamReader(stream, charSet);
                bufReader = new BufferedReader(inputReader, 8192);
                // parseIni closes bufReader itself, so the closes below act on readers that are
                // already closed, which the Closeable contract allows.
                return parseIni(bufReader);
            } catch (Exception e) {
                return null;
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (Exception e) {
                    }
                }
                if (inputReader != null) {
                    try {
                        inputReader.close();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
    
    /**
     * Returns false for a null or empty map, when the writer cannot be opened, or when printing
     * fails. Sections and keys come out in HashMap iteration order, not insertion order. Values
     * are written as given, while parseIni trims them when they are read back.
     */
    private static boolean writeIniFile(HashMap<String, HashMap<String, String>> source, File file) {
        if (source == null || source.size() == 0) return false;
        PrintWriter pw = FileUtil.openPrintWriter(file);
        if (pw == null) return false;
        try {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, HashMap<String, String>> entry : source.entrySet()) {
                builder.delete(0, builder.length());
                builder.append("[");
                builder.append(entry.getKey());
                builder.append("]");
                pw.println(builder.toString());
                HashMap<String, String> section = entry.getValue();
                for (Map.Entry<String, String> secEntry : section.entrySet()) {
                    builder.delete(0, builder.length());
                    builder.append(secEntry.getKey());
                    builder.append("=");
                    builder.append(secEntry.getValue());
                    pw.println(builder.toString());
                }
            }
            pw.flush();
            // PrintWriter does not throw on IO errors, so checkError is how a failed write is
            // detected.
            if (pw.checkError()) return false;
        } catch (Exception e) {
            // A null section map throws here and is reported as false.
            return false;
        } finally {
            try {
                pw.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 将ini属性树保存到指定文件中
     * 
     */
    public static boolean saveIni(HashMap<String, HashMap<String, String>> source, String filePath) {
        // A null or empty path fails early without creating a file.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return writeIniFile(source, new File(filePath));
    }
}
