package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A Surround SCM server, kept in the store as a scmServer element; its own database connection stores "Server Database".
 */
public class SPSCMServer extends SPServer
{
    public SPSCMServer( SPSCMServer s ) {
        super( s );
    }

    public SPSCMServer( XMLStreamReader reader ) throws XMLStreamException {
        super( reader );
    }

    @Override protected String getServerStoringValue()  { return "Server Database"; }
    @Override protected String getXmlElementName()      { return "scmServer"; }
}
