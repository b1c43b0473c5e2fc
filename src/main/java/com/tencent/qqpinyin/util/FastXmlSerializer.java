/*
 * Wraps a single serializer made by Xml.newSerializer() and passes every XmlSerializer call to it
 * unchanged, so output, nesting depth, namespace prefixes and error checks all come from the
 * platform's serializer. The chaining methods (startTag, attribute, endTag and both text
 * overloads) return this wrapper rather than whatever the inner serializer returns. Callers follow
 * the usual XmlPull order: setOutput, then startDocument, then balanced start and end tags, then
 * endDocument or flush.
 */
package com.tencent.qqpinyin.util;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The XmlSerializer the symbol tables are written with; it hands every call on to the platform's
 * serializer.
 */
public class FastXmlSerializer implements XmlSerializer {

    /**
     * Each wrapper owns its own inner serializer, created with the wrapper, and all writing state
     * lives there, so one instance writes one document at a time.
     */
    private final XmlSerializer serializer = Xml.newSerializer();

    @Override
    public void setFeature(String name, boolean state) {
        serializer.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return serializer.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        serializer.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return serializer.getProperty(name);
    }

    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException {
        // The inner serializer has nowhere to write until one of the setOutput overloads is
        // called, so this must come before startDocument or any tag.
        serializer.setOutput(os, encoding);
    }

    @Override
    public void setOutput(Writer writer) throws IOException {
        serializer.setOutput(writer);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        serializer.startDocument(encoding, standalone);
    }

    @Override
    public void endDocument() throws IOException {
        serializer.endDocument();
    }

    @Override
    public void setPrefix(String prefix, String namespace) throws IOException {
        serializer.setPrefix(prefix, namespace);
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        return serializer.getPrefix(namespace, generatePrefix);
    }

    @Override
    public int getDepth() {
        // In XmlPull terms this counts start tags not yet ended: 0 before the first startTag, 1
        // inside the root element, and 0 again after its endTag.
        return serializer.getDepth();
    }

    @Override
    public String getNamespace() {
        return serializer.getNamespace();
    }

    @Override
    public String getName() {
        return serializer.getName();
    }

    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        serializer.startTag(namespace, name);
        // Returning this instead of the inner serializer's result keeps chained calls such as
        // startTag(...).attribute(...) going through the wrapper.
        return this;
    }

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        serializer.attribute(namespace, name, value);
        return this;
    }

    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        serializer.endTag(namespace, name);
        return this;
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        serializer.text(text);
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        serializer.text(buf, start, len);
        return this;
    }

    @Override
    public void cdsect(String text) throws IOException {
        serializer.cdsect(text);
    }

    @Override
    public void entityRef(String text) throws IOException {
        serializer.entityRef(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException {
        serializer.processingInstruction(text);
    }

    @Override
    public void comment(String text) throws IOException {
        serializer.comment(text);
    }

    @Override
    public void docdecl(String text) throws IOException {
        serializer.docdecl(text);
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException {
        serializer.ignorableWhitespace(text);
    }

    @Override
    public void flush() throws IOException {
        // Output can sit in the inner serializer's buffer until flush or endDocument; the stream
        // or writer is never closed here, which is left to the caller.
        serializer.flush();
    }
}
