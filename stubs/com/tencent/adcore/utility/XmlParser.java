// Stand-in for the Tencent ad SDK's XML path reader (ad services are not rebuilt).
package com.tencent.adcore.utility;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlParser {

    public static String getNodeTextValue(Document document, String path) {
        try {
            Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODE);
            return node == null ? null : node.getTextContent();
        } catch (Exception e) {
            return null;
        }
    }
}
