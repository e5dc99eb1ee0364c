/*
 * Parses INI-style text into a map from section name to a key/value map. The base constructor
 * calls parse, which creates a fresh sections map, reads the stream as UTF-8 through parseLines
 * and closes it; getSection then looks sections up. loading is set while parsing and cleared only
 * when parseLines reaches the end. So a null stream, or a read error on the last attempt, leaves
 * getSection returning null.
 */
package com.valsaro.inputmethod.service.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class IniConfig extends ConfigReader {
     public HashMap<String, HashMap<String, String>> sections;

    /**
     *
     * @param context
     * 上下文
     * @param filePath
     * 文件名或者文件路径
     * @param isAssets isAssets
     *                 true   表示从assets中读取,此时 filePath 则只是文件名
     *                 false  表示从文件路径中读取,此时 filePath 则是文件路径
     */
    public IniConfig(Context context, String filePath, boolean isAssets) {
        super(context, filePath, isAssets);
    }

    /**
     * Lines are trimmed, the first one loses a byte order mark, and lines starting with # are
     * skipped. Pairs split on the first '=', so "a = b=c" stores key a with value b=c, and a
     * repeated key keeps the later value. Pairs that come before any section header, or that have
     * an empty key, are dropped.
     */
    private void parseLines(BufferedReader reader) throws IOException {
        HashMap<String,String> keyValues = null;
        boolean firstLine = true;
        String line = null;
        while((line = reader.readLine())!=null){
            line = line.trim();
            if(firstLine){
                String bom = "\uFEFF";
                if (line.startsWith(bom)) {
                    line = line.substring(1);
                }
                firstLine = false;
            }
            if (line.startsWith("#")) {// 注释
                continue;
            } else if (line.startsWith("[") && line.endsWith("]")) {
                // init section
                String sectionName = line.substring(1, line.length() - 1);
                // An empty header "[]" opens no section, so the pairs after it keep going into the
                // previous section; a repeated section name replaces the earlier map.
                if(sectionName.length() > 0) {
                    keyValues = new HashMap<String, String>();
                    sections.put(sectionName, keyValues);
                }
            } else if (line.contains("=")) {
                // read key-value
                int idx = line.indexOf("=");
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.length() > 0) {
                    // 添加词条
                    if(keyValues!=null) {
                        keyValues.put(key, value);
                    }
                }
            }
        }
        this.loading = false;
    }

    public final HashMap<String, String> getSection(String name) {
        if (this.loading || sections == null) {
            return null;
        } else {
            return sections.get(name);
        }
    }

    @Override
    protected final void parse(InputStream stream) {
        loading = true;
        assetFailed = false;
        if (stream != null) {
            BufferedReader br = null;
            InputStreamReader inStream = null;
            try {
                // A new map on each call means the constructor's retry starts from nothing instead
                // of merging with a half-read first pass.
                sections = new HashMap<String, HashMap<String, String>>();
                inStream = new InputStreamReader(stream, this.encoding);
                br = new BufferedReader(inStream, 8192);
                this.parseLines(br);
            } catch (IOException e) {
                this.assetFailed = true;

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * @return the assetFailed
     */
    public final boolean isAssetFailed() {
        return assetFailed;
    }

    /**
     * After clear, sections is null and getSection returns null for every name.
     */
    public final void clear() {
        if(sections!=null) {
            sections.clear();
            sections = null;
        }
    }

}
