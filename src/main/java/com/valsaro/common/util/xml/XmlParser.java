/*
 * Builds an XmlDocument tree from an XML string with a pull parser. parse scans the top-level
 * events, and each START_TAG becomes document.root, which parseElement fills recursively. Each
 * element gets its attributes keyed by name, its text, and its children grouped by tag name. Any
 * exception is logged only when debug logging is on, then swallowed, so the caller gets whatever
 * was built before the failure.
 */
package com.valsaro.common.util.xml;

import android.util.Xml;

import com.valsaro.common.util.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml工具类
 * 
 */
public final class XmlParser {

	/**
	 * xml解析
	 */
	public static XmlDocument parse(String data) {

		XmlDocument document = new XmlDocument();
		ByteArrayInputStream is = null;
		XmlPullParser xmlPullParser = null;

		try {
			xmlPullParser = Xml.newPullParser();
			is = new ByteArrayInputStream(data.getBytes());
			xmlPullParser.setInput(is, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					// Each top-level START_TAG replaces root. After parseElement returns, the
					// parser sits on that element's END_TAG.
					document.root = new XmlElement(tag);
					parseElement(xmlPullParser, document.root);
					break;
				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.error("XmlParser", "parse Exception", e);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}

		return document;
	}

	/**
	 * 某一个节点
	 */
	private static void parseElement(XmlPullParser parser, XmlElement element)
			throws IOException, XmlPullParserException {

		// parse attributes
		int size = parser.getAttributeCount();
		for (int i = 0; i < size; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			XmlAttribute attribute = new XmlAttribute(name, value);
			element.attributes.put(name, attribute);
		}

		boolean done = false;
		while (!done) {
			// Nested elements consume their own END_TAG in the recursive call, so the first
			// END_TAG seen here closes this element.
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				done = true;
				break;
			case XmlPullParser.TEXT:
				// Each TEXT event overwrites the previous one, including whitespace between child
				// tags. For example, <a>x<b/>y</a> keeps "y".
				element.text = parser.getText();
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				XmlElement childElement = new XmlElement(tag);
				// Children are grouped per tag name in document order. The list is put back every
				// time, which is needed when it was just created.
				List<XmlElement> children = element.children.get(tag);
				if (children == null) {
					children = new CopyOnWriteArrayList<XmlElement>();
				}
				children.add(childElement);
				element.children.put(tag, children);
				parseElement(parser, childElement);
				break;
			default:
				break;
			}
		}

	}

}
