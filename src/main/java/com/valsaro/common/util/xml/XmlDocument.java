package com.valsaro.common.util.xml;

/**
 * A parsed XML document; root is null when no element was read.
 */
public final class XmlDocument {

    public XmlElement root;
}
