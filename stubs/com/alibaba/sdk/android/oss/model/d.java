// Stand-in for the Alibaba OSS Android SDK 1.x response info (obfuscated name model.d): the HTTP
// status of a failed request and its error document (<Error><Code/><Message/><RequestId/></Error>).
package com.alibaba.sdk.android.oss.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What the server answered to a failed request.
 */
public class d {
    private final int mStatusCode;
    private final Document mDocument;

    /**
     * The body is the server's XML error document; a body that is not one (as from a plain HTTP
     * server) is put into that shape from the status and the body text.
     */
    public d(int statusCode, String statusLine, byte[] body, String requestId) {
        mStatusCode = statusCode;
        Document document = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            String text = new String(body, "UTF-8").trim();
            if (text.startsWith("<")) {
                try {
                    document = builder.parse(new ByteArrayInputStream(body));
                } catch (Exception notXml) {
                    document = null;
                }
            }
            if (document == null) {
                document = builder.newDocument();
                Element root = document.createElement("Error");
                document.appendChild(root);
                add(document, root, "Code", String.valueOf(statusCode));
                add(document, root, "Message", text.length() > 0 ? text : statusLine);
                add(document, root, "RequestId", requestId);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mDocument = document;
    }

    private static void add(Document document, Element root, String name, String value) {
        // Empty elements are left out: readers take the element's first child as its text.
        if (value != null && value.length() > 0) {
            Element element = document.createElement(name);
            element.appendChild(document.createTextNode(value));
            root.appendChild(element);
        }
    }

    public int a() {
        return mStatusCode;
    }

    /** The error message (the document's Message). */
    public String b() {
        if (mDocument != null && mDocument.getDocumentElement() != null) {
            NodeList nodes = mDocument.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if ("Message".equals(node.getNodeName())) {
                    return node.getTextContent();
                }
            }
        }
        return "HTTP " + mStatusCode;
    }

    /** The error document. */
    public Document d() {
        return mDocument;
    }
}
