package com.valsaro.common.util.xml;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a parsed XML document: its text, attributes by name, and children grouped by tag
 * in document order.
 */
public final class XmlElement {

    public final String name;
    public String text;
    public final Map<String, XmlAttribute> attributes = new HashMap<>();
    public final LinkedHashMap<String, List<XmlElement>> children = new LinkedHashMap<>();

    public XmlElement(String name) {
        this.name = name;
    }
}
