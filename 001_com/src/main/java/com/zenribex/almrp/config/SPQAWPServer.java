package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A QA Wizard Pro server, kept in the store as a qawpServer element; its own database connection stores "QA Wizard Pro Database".
 */
public class SPQAWPServer extends SPServer
{
    public SPQAWPServer( String ipAddress, String uuid, Integer port, boolean useSi, boolean discovered ) {
        super( ipAddress, uuid, port, useSi, discovered );
    }

    public SPQAWPServer( SPQAWPServer s ) {
        super( s );
    }

    public SPQAWPServer( XMLStreamReader reader ) throws XMLStreamException {
        super( reader );
    }

    @Override protected String getServerStoringValue()  { return "QA Wizard Pro Database"; }
    @Override protected String getXmlElementName()      { return "qawpServer"; }
}
