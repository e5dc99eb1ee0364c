/*
 * Converts XML to maps and back. parseXml and writeXml hand node decoding and encoding to
 * XmlNodeCodec through Android's pull parser and serializer. parseXmlToMap uses XmlParser instead
 * and flattens its element tree into a single string map. Each method reports failure as null or
 * false rather than throwing; parseXml always closes its input, and writeXml closes its output
 * once past the empty-map check.
 */
package com.valsaro.common.util.config;

import android.util.Xml;

import com.valsaro.common.util.xml.XmlElement;
import com.valsaro.common.util.xml.XmlNodeCodec;
import com.valsaro.common.util.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 *	一个很棒的xml文件解析和操作工具类
 */
public final class XmlUtil {
    
    /**
     * 读取Xml流, 不限定字符集, 解析完毕并返回被解析得到的xml数据集
     * 
     * @param source 输入源
     */
    public static HashMap parseXml(InputStream source) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(source, null);
            String[] firstTag = new String[1];
            // Events before the root are skipped until the first start tag, whose subtree
            // XmlNodeCodec.parseNode decodes. A stray end tag, text, or end of document throws,
            // and every exception ends as null.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    return (HashMap) XmlNodeCodec.parseNode(parser, firstTag);
                } else if (eventType == XmlPullParser.END_TAG) {
                    throw new XmlPullParserException("Unexpected end tag at: " + parser.getName());
                } else if (eventType == XmlPullParser.TEXT) {
                    throw new XmlPullParserException("Unexpected text: " + parser.getText());
                }
            }
            throw new XmlPullParserException("Unexpected end of document");
        } catch (Exception e) {
        } finally {
            try {
                source.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static HashMap<String, String> parseXmlToMap(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        HashMap<String, String> ret = new HashMap<String, String>();
        try {
            // Flattens the root's children, so the root tag name never appears in any key.
            flattenXml("", ret, XmlParser.parse(xml).root.children);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    private static void flattenXml(String preKey, HashMap<String, String> map,
            LinkedHashMap<String, List<XmlElement>> rootEleChildren) {
        // Keys are joined without separators. A childless element keeps its bare name if it is the
        // only one with that name; otherwise it gets an index from 0. An element with children
        // always adds its index before recursing. For example, children b="1", c="x", c="y" and d
        // containing e="2" give b=1, c0=x, c1=y and d0e=2.
        for (Map.Entry<String, List<XmlElement>> entry : rootEleChildren.entrySet()) {
            List<XmlElement> eleList = entry.getValue();
            int size = eleList.size();
            for (int i = 0; i < size; i++) {
                XmlElement e = eleList.get(i);
                if (e.children == null || e.children.size() == 0) {
                    if (1 == eleList.size()) {
                        map.put(preKey + entry.getKey(), eleList.get(i).text);
                    } else {
                        // 数组类型小标从0开始
                        map.put(preKey + entry.getKey() + i, eleList.get(i).text);
                    }
                } else {
                    flattenXml(preKey + entry.getKey() + i, map, e.children);
                }
            }
        }
    }
    
    /**
     * 输出xml
     * 
     * @return true if success, otherwise false
     */
    public static boolean writeXml(Map map, OutputStream outStream) {
        // An empty map returns false before the try, which leaves outStream open; a null map
        // throws.
        if (map.size() == 0) {
            return false;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outStream, "utf-8");
            // Declares UTF-8 and standalone="yes"; the indent feature set next turns on indented
            // output.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            XmlNodeCodec.writeNode(map, null, serializer);
            serializer.endDocument();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
            }
        }
    }
}
