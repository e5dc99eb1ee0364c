package com.valsaro.common.util.xml;

/**
 * One attribute of an {@link XmlElement}.
 */
public final class XmlAttribute {

    public final String name;
    public final String value;

    public XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
