package com.valsaro.common.util.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes typed values in the shared-preferences XML form: map, string, int, long, float,
 * boolean, set (of strings) and null, each named by its "name" attribute.
 */
public final class XmlNodeCodec {

    private XmlNodeCodec() {
    }

    /**
     * Reads the value whose start tag the parser is on, up to and including its end tag; name[0]
     * receives its name attribute.
     */
    public static Object parseNode(XmlPullParser parser, String[] name)
            throws XmlPullParserException, IOException {
        String tag = parser.getName();
        name[0] = parser.getAttributeValue(null, "name");
        Object result;
        if ("map".equals(tag)) {
            HashMap<String, Object> map = new HashMap<>();
            String[] childName = new String[1];
            while (next(parser) == XmlPullParser.START_TAG) {
                Object value = parseNode(parser, childName);
                map.put(childName[0], value);
            }
            return map;
        } else if ("set".equals(tag)) {
            Set<String> set = new HashSet<>();
            String[] childName = new String[1];
            while (next(parser) == XmlPullParser.START_TAG) {
                set.add((String) parseNode(parser, childName));
            }
            return set;
        } else if ("string".equals(tag)) {
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event != XmlPullParser.COMMENT) {
                    throw new XmlPullParserException("Unexpected content in <string>");
                }
            }
            return text.toString();
        } else if ("null".equals(tag)) {
            result = null;
        } else {
            String value = parser.getAttributeValue(null, "value");
            if (value == null) {
                throw new XmlPullParserException("Missing value in <" + tag + ">");
            }
            if ("int".equals(tag)) {
                result = Integer.parseInt(value);
            } else if ("long".equals(tag)) {
                result = Long.parseLong(value);
            } else if ("float".equals(tag)) {
                result = Float.parseFloat(value);
            } else if ("boolean".equals(tag)) {
                result = Boolean.valueOf(value);
            } else {
                throw new XmlPullParserException("Unknown tag <" + tag + ">");
            }
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            // skips whitespace up to the element's end tag
        }
        return result;
    }

    /**
     * Moves to the next start tag, or to the end tag that closes the current container.
     */
    private static int next(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of document");
        }
        return event;
    }

    /**
     * Writes value as one element with the given name attribute (none when name is null).
     */
    public static void writeNode(Object value, String name, XmlSerializer out) throws IOException {
        String tag;
        if (value == null) {
            tag = "null";
        } else if (value instanceof Map) {
            tag = "map";
        } else if (value instanceof Set) {
            tag = "set";
        } else if (value instanceof String) {
            tag = "string";
        } else if (value instanceof Integer) {
            tag = "int";
        } else if (value instanceof Long) {
            tag = "long";
        } else if (value instanceof Float) {
            tag = "float";
        } else if (value instanceof Boolean) {
            tag = "boolean";
        } else {
            throw new IllegalArgumentException("Can't write " + value.getClass().getName());
        }
        out.startTag(null, tag);
        if (name != null) {
            out.attribute(null, "name", name);
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeNode(entry.getValue(), String.valueOf(entry.getKey()), out);
            }
        } else if (value instanceof Set) {
            for (Object item : (Set<?>) value) {
                writeNode(item, null, out);
            }
        } else if (value instanceof String) {
            out.text((String) value);
        } else if (value != null) {
            out.attribute(null, "value", value.toString());
        }
        out.endTag(null, tag);
    }
}
