/*
 * Robolectric shadow that replaces android.util.Xml.parse with a JDK SAX parse feeding the
 * caller's ContentHandler, so the app's XML parsers run on the test host.
 */
package com.elneren.maxcloudsecurity;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Xml.parse runs Android's native Expat parser, which the Robolectric host lacks: the JDK's
 * namespace-aware SAX parser does the same work here.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            // Namespace awareness makes startElement receive local names and namespace URIs
            // instead of only qualified names.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            // Xml.Encoding constants use underscores, so UTF_8 becomes the charset name UTF-8 and
            // ISO_8859_1 becomes ISO-8859-1.
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
