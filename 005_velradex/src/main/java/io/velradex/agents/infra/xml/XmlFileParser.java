package io.velradex.agents.infra.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.Getter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML file read into a DOM document, with XPath look-ups relative to an element.
 */
public class XmlFileParser {

    /**
     * Only parse reads this path.
     */
    @Getter
    protected final String filename;

    @Getter
    private Document document;

    public XmlFileParser(String filename) {
        this.filename = filename;
    }

    /**
     * Reads the file once; later calls keep the document as it was changed since. DOCTYPE
     * declarations are refused so no external entity is ever loaded.
     */
    public void parse() throws Exception {
        // A document installed through setDocument also counts, so the file is then never read.
        if (document != null) {
            return;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // setFeature throws ParserConfigurationException when the parser lacks this feature, so
        // parsing fails instead of going on without it. A file holding a DOCTYPE fails to parse.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        document = factory.newDocumentBuilder().parse(new File(filename));
    }

    /**
     * Installs an empty document, used when the file could not be read.
     */
    public void setDocument(EmptyDocument emptyDocument) {
        this.document = emptyDocument.create();
    }

    public Element getDocumentElement() {
        // Null before parse or setDocument; an EmptyDocument has no root, so it gives null too.
        return document == null ? null : document.getDocumentElement();
    }

    public NodeList getNodeList(String xpath, Element parent) throws XPathExpressionException {
        // A fresh XPath is made on every call, so no XPath object is shared between calls.
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, parent, XPathConstants.NODESET);
    }

    public boolean isNodeExist(String xpath, Element parent) throws XPathExpressionException {
        // Counts any node type, so a match on text or an attribute also makes this true, unlike
        // getElements.
        return getNodeList(xpath, parent).getLength() > 0;
    }

    /**
     * The element nodes the xpath selects under parent; the list may be changed by the caller.
     */
    public List<Element> getElements(String xpath, Element parent) throws XPathExpressionException {
        return toElementList(getNodeList(xpath, parent));
    }

    public List<Element> getChildrenElements(Element parent) {
        // Direct children only, never deeper descendants; text and comment nodes are dropped.
        return toElementList(parent.getChildNodes());
    }

    /**
     * Keeps document order; for example, element, whitespace text, element gives a list of two.
     */
    protected List<Element> toElementList(NodeList nodes) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /**
     * Stands for a document without any element.
     */
    public static class EmptyDocument {
        /**
         * Package-private, so only this package can build the empty document.
         */
        Document create() {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.newDocument();
            } catch (ParserConfigurationException e) {
                // A default builder that cannot be configured is a setup error, so it is turned
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
