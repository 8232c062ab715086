/*
 * Base class for the SAX-style parsers in this package. It keeps the XML input stream given at
 * construction and defines the element names that subclasses match against. The stream is stored
 * as given and handed back by getInputStream; this class neither reads nor closes it.
 */
package com.elneren.maxcloudsecurity.mergeDb.parser;

import java.io.InputStream;

public class BaseXmlParser {
	
	protected static final String DATASET = "DataSet";
	protected static final String VIRUSUPDATES = "VirusUpdates";
	   protected static final String SERVERVERSION = "ServerVersion";
	   protected static final String BASEVERSION = "BaseVer";
	   protected static final String CURRENTVERSION = "CurrentVer";
	   protected static final String UPDATE = "Update";
	   protected static final String INSERT = "Insert";
	   protected static final String DELETE = "Delete";
	   protected static final String ID = "ID";
	   /**
	    * Holds the same text as SERVERVERSION, so either constant matches the same element.
	    */
	   protected static final String SERVERVERSION1 = "ServerVersion";
	   protected static final String NAME = "Name";
	   protected static final String TYPE = "Type";
	   protected static final String STARBASE = "Starbase";
	   protected static final String SIGNATURE = "Signature";
	   

    final InputStream XmlInputStream;

    protected BaseXmlParser(InputStream inputStream) {
        try {            
        	XmlInputStream = inputStream;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected InputStream getInputStream() {
        try {
            return XmlInputStream;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
