package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A TestTrack server, kept in the store as a ttServer element; its own database connection stores "Server Database".
 */
public class SPTTServer extends SPServer
{
    public SPTTServer( String ipAddress, String uuid, Integer port, boolean useSi, boolean discovered ) {
        super( ipAddress, uuid, port, useSi, discovered );
    }

    public SPTTServer( SPTTServer s ) {
        super( s );
    }

    public SPTTServer( XMLStreamReader reader ) throws XMLStreamException {
        super( reader );
    }

    @Override protected String getServerStoringValue()  { return "Server Database"; }
    @Override protected String getXmlElementName()      { return "ttServer"; }
}
