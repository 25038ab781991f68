/*
 * Wraps another stream writer and writes whitespace through it before element tags, so each
 * element starts a new line indented two spaces for each enclosing open element. Two fields carry
 * the layout from call to call: depth counts started elements not yet ended, and textOnly tells
 * whether the element just started has no child element yet. Only the start, empty and end element
 * calls change them; every other call is forwarded unchanged.
 */
package com.zenribex.util;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An XML stream writer that indents the elements it is given, two spaces a level, one element a
 * line; an element holding only text stays on one line. All else goes to the wrapped writer.
 */
public class PrettyXMLStreamWriter implements XMLStreamWriter {

    private final XMLStreamWriter writer;
    /**
     * The count of elements started and not yet ended, which newLine uses to indent;
     * writeEndElement lowers it first so an end tag lines up under its start tag.
     */
    private int depth = 0;
    /**
     * True while the newest started element has held only text; an empty element or the end of a
     * child clears it, and writeEndElement then puts the end tag on its own line.
     */
    private boolean textOnly = false;

    public PrettyXMLStreamWriter(XMLStreamWriter writer) {
        this.writer = writer;
    }

    /**
     * Writes the break and spaces as character data of the wrapped writer; at depth 3 that is a
     * line break and six spaces.
     */
    private void newLine() throws XMLStreamException {
        StringBuilder indent = new StringBuilder("\n");
        for (int i = 0; i < depth; i++) {
            indent.append("  ");
        }
        writer.writeCharacters(indent.toString());
    }

    /**
     * Indents at the parent's depth before the tag, then deepens for the children; because the
     * whitespace comes first, attributes written next still attach to the open start tag.
     */
    private void beforeStart() throws XMLStreamException {
        newLine();
        depth++;
        textOnly = true;
    }

    /**
     * Depth is left alone because an empty element gets no end call; clearing textOnly marks the
     * parent as having a child.
     */
    private void beforeEmpty() throws XMLStreamException {
        newLine();
        textOnly = false;
    }

    public void writeStartElement(String localName) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement(localName);
    }

    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement(namespaceURI, localName);
    }

    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement(prefix, localName, namespaceURI);
    }

    public void writeEmptyElement(String localName) throws XMLStreamException {
        beforeEmpty();
        writer.writeEmptyElement(localName);
    }

    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeEmpty();
        writer.writeEmptyElement(namespaceURI, localName);
    }

    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        beforeEmpty();
        writer.writeEmptyElement(prefix, localName, namespaceURI);
    }

    /**
     * Example from depth 0, for a holding b with text x: start a writes a break and a, start b
     * writes a break, two spaces and b, end b finds textOnly true so its end tag follows x, and
     * the reset makes end a write a break first.
     */
    public void writeEndElement() throws XMLStreamException {
        depth--;
        if (!textOnly) {
            newLine();
        }
        textOnly = false;
        writer.writeEndElement();
    }

    public void writeEndDocument() throws XMLStreamException { writer.writeEndDocument(); }
    public void close() throws XMLStreamException { writer.close(); }
    public void flush() throws XMLStreamException { writer.flush(); }
    public void writeAttribute(String localName, String value) throws XMLStreamException { writer.writeAttribute(localName, value); }
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException { writer.writeAttribute(prefix, namespaceURI, localName, value); }
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException { writer.writeAttribute(namespaceURI, localName, value); }
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException { writer.writeNamespace(prefix, namespaceURI); }
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException { writer.writeDefaultNamespace(namespaceURI); }
    public void writeComment(String data) throws XMLStreamException { writer.writeComment(data); }
    public void writeProcessingInstruction(String target) throws XMLStreamException { writer.writeProcessingInstruction(target); }
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException { writer.writeProcessingInstruction(target, data); }
    public void writeCData(String data) throws XMLStreamException { writer.writeCData(data); }
    public void writeDTD(String dtd) throws XMLStreamException { writer.writeDTD(dtd); }
    public void writeEntityRef(String name) throws XMLStreamException { writer.writeEntityRef(name); }
    public void writeStartDocument() throws XMLStreamException { writer.writeStartDocument(); }
    public void writeStartDocument(String version) throws XMLStreamException { writer.writeStartDocument(version); }
    public void writeStartDocument(String encoding, String version) throws XMLStreamException { writer.writeStartDocument(encoding, version); }
    public void writeCharacters(String text) throws XMLStreamException { writer.writeCharacters(text); }
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException { writer.writeCharacters(text, start, len); }
    public String getPrefix(String uri) throws XMLStreamException { return writer.getPrefix(uri); }
    public void setPrefix(String prefix, String uri) throws XMLStreamException { writer.setPrefix(prefix, uri); }
    public void setDefaultNamespace(String uri) throws XMLStreamException { writer.setDefaultNamespace(uri); }
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException { writer.setNamespaceContext(context); }
    public NamespaceContext getNamespaceContext() { return writer.getNamespaceContext(); }
    public Object getProperty(String name) { return writer.getProperty(name); }
}
