package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A License Server, kept in the store as a licenseServer element; its own database connection stores "Server Database".
 */
public class SPLServer extends SPServer
{
    public SPLServer( String ipAddress, String uuid, Integer port, boolean useSi, boolean discovered ) {
        super( ipAddress, uuid, port, useSi, discovered );
    }

    public SPLServer( SPLServer s ) {
        super( s );
    }

    public SPLServer( XMLStreamReader reader ) throws XMLStreamException {
        super( reader );
    }

    @Override protected String getServerStoringValue()  { return "Server Database"; }
    @Override protected String getXmlElementName()      { return "licenseServer"; }
}
