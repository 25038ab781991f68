/*
 * Base type for a server entry that holds an address, a uuid, a port and two flags, with change
 * tracking and XML reading and writing; subclasses supply the XML element name and a storing
 * value. Each live field has an original twin that syncOriginalValues refreshes at construction
 * and after writeToXml, and isDirty compares the two. The XML reader constructor and writeToXml
 * both take the element name from getXmlElementName, so each subclass reads and writes its own tag
 * with the same child layout.
 */
package com.zenribex.almrp.config;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Contains information about an SP* Server.
 */
public abstract class SPServer extends SPUUIDConfigItem
{
    /**
     * Saved-state copies, used only by isDirty.
     */
    private volatile String originalIpAddress;
    private volatile String originalUuid;
    private volatile Integer originalPort;
    private boolean originalUseSi;
    private boolean originalDiscovered;

    private volatile String ipAddress = null;
    private volatile String uuid = null;
    private volatile Integer port = null;
    private boolean useSi = false;
    private boolean discovered = false;


    /**
     * No value is transformed before it is stored; the arguments are kept as given and synced as
     * the clean baseline.
     */
    public SPServer( String ipAddress, String uuid, Integer port, boolean useSi, boolean discovered ) {
        this.ipAddress = ipAddress;
        this.uuid = uuid;
        this.port = port;
        this.useSi = useSi;
        this.discovered = discovered;

        syncOriginalValues();
    }


    /**
     * Copy Constructor
     */
    public SPServer( SPServer s ) {
        // Locks only the source while its fields are copied, then syncs so the copy starts clean.
        synchronized( s ) {
            updateImpl( s );
        }
        syncOriginalValues();
    }


    /**
     * Read object in from XML
     */
    public SPServer( XMLStreamReader reader ) throws XMLStreamException {
        // The loop stops at the end tag named by getXmlElementName. That method runs here before
        // any subclass constructor body or field initialiser, so its result must not depend on the
        // subclass's own instance fields.
        boolean done = false;
        while( reader.hasNext() && !done ) {
            reader.next();
            if( reader.getEventType() == XMLStreamReader.START_ELEMENT ) {
                if( reader.getLocalName().equals( "ipAddress" ) ) {
                    this.ipAddress = readXmlElementString( reader,"ipAddress" );
                } else if( reader.getLocalName().equals( "uuid" ) ) {
                    this.uuid = readXmlElementString( reader, "uuid" );
                } else if( reader.getLocalName().equals( "port" ) ) {
                    this.port = readXmlElementInteger( reader, "port" );
                } else if( reader.getLocalName().equals( "useSi" ) ) {
                    this.useSi = readXmlElementBooleanNotNull( reader,"useSi" );
                } else if( reader.getLocalName().equals( "discovered" ) ) {
                    this.discovered = readXmlElementBooleanNotNull( reader, "discovered" );
                }
            } else if( reader.getEventType() == XMLStreamReader.END_ELEMENT ) {
                if( reader.getLocalName().equals( getXmlElementName() ) ) {
                    done = true;
                }
            }
        }

        syncOriginalValues();
    }


    /**
     * getInternalId returns the uuid, so both identify the entry by the same value.
     */
    @Override public String getInternalId()     { return getUuid();         }
    final public String getIpAddress()          { return this.ipAddress;    }
    @Override public String getUuid()           { return this.uuid;         }
    final public Integer getPort()              { return this.port;         }
    final public boolean getUseSi()             { return this.useSi;        }
    final public boolean getDiscovered()        { return this.discovered;   }


    final public void setIpAddress( String ipAddress ) {
        synchronized( this ) {
            this.ipAddress = ipAddress;
        }
    }


    final public void setUuid( String uuid ) {
        synchronized( this ) {
            this.uuid = uuid;
        }
    }


    final public void setPort( Integer port ) {
        synchronized( this ) {
            this.port = port;
        }
    }


    final public void setUseSi( boolean useSi ) {
        synchronized( this ) {
            this.useSi = useSi;
        }
    }


    /**
     * discovered is part of equality and of the dirty state, so toggling it marks the entry
     * changed like any other field.
     */
    final public void setDiscovered( boolean discovered ) {
        synchronized( this ) {
            this.discovered = discovered;
        }
    }


    /**
     * Update the object with attributes of an instance of the same class.
     * @param s the instance used as the source of the values
     */
    public void update( SPServer s ) {
        // Self-update is skipped. Otherwise the monitors from lockFirst and lockSecond are both
        // held while all five fields are overwritten, and the originals are left untouched, so the
        // change shows as dirty.
        if( this != s ) {
            synchronized( lockFirst( s ) ) {
                synchronized( lockSecond( s ) ) {
                    updateImpl( s );
                }
            }
        }
    }

    private void updateImpl( SPServer s ) {
        this.ipAddress = s.ipAddress;
        this.uuid = s.uuid;
        this.port = s.port;
        this.useSi = s.useSi;
        this.discovered = s.discovered;
    }


    /**
     * Sync our originals with our current values.  Allows us to determine our dirty state.
     */
    @Override
    protected void syncOriginalValues() {
        this.originalIpAddress = this.ipAddress;
        this.originalUuid = this.uuid;
        this.originalPort = this.port;
        this.originalUseSi = this.useSi;
        this.originalDiscovered = this.discovered;
    }


    /**
     * Has this document item been updated since it was last read or written?
     * @param deep if true, the dirty status will include changes to children.
     */
    @Override
    protected boolean isDirty( boolean deep ) {
        boolean dirty = false;
        synchronized( this ) {
            // Any of the five fields that differs from its saved copy makes the entry dirty; deep
            // is ignored. Example: read with useSi false, then setUseSi(true); isDirty returns
            // true until writeToXml resyncs.
            dirty = (   !Objects.equals( originalIpAddress, ipAddress ) ||
                        !Objects.equals( originalUuid, uuid )           ||
                        !Objects.equals( originalPort, port )           ||
                        ( originalUseSi != useSi )                      ||
                        ( originalDiscovered != discovered )
                    );
        }
        return dirty;
    }


    /**
     * Write this object to an XML document.
     * @param writer the XMLStreamWriter that has the requested element open
     */
    @Override
    protected void writeToXml( XMLStreamWriter writer ) throws XMLStreamException {
        synchronized( this ) {
            // The element name comes from the subclass and matches what the XML reader constructor
            // waits for, so a written entry can be read back by the same subclass.
            writer.writeStartElement( getXmlElementName() );
            writeXmlElementString( writer, "ipAddress", this.ipAddress );
            writeXmlElementString( writer, "uuid", this.uuid );
            writeXmlElementValue( writer, "port", this.port );
            writeXmlElementValue( writer, "useSi", this.useSi );
            writeXmlElementValue( writer, "discovered", this.discovered );
            writer.writeEndElement();

            // Syncing inside the lock keeps a setter from landing between the write and the
            // baseline reset.
            syncOriginalValues();
        }
    }


    /**
     * Return true if two instances of this class of objects are equal.
     */
    @Override
    public boolean equals( Object thatObj ) {
        boolean equals = false;
        if( thatObj == null ) {
            equals = false;
        } else if( this == thatObj ) {
            equals = true;
        } else if( !( thatObj instanceof SPServer ) ) {
            equals = false;
        } else {
            // Only this object's monitor is held while both objects' fields are read. The
            // instanceof check accepts any SPServer subclass, and element names are not compared,
            // so instances of two different subclasses with the same five values are equal.
            synchronized( this ) {
                final SPServer that = ( SPServer )thatObj;
                equals = (  Objects.equals( this.ipAddress,     that.ipAddress ) &&
                            Objects.equals( this.uuid,          that.uuid )      &&
                            Objects.equals( this.port,          that.port )      &&
                            ( this.useSi ==     that.useSi )                     &&
                            ( this.discovered == that.discovered )
                        );
            }
        }
        return equals;
    }


    /**
     * Subclasses supply this value; nothing in this class reads it.
     */
    protected abstract String getServerStoringValue();
    /**
     * Tag name used both to open the element when writing and to find its end when reading, which
     * keeps the two directions consistent.
     */
    protected abstract String getXmlElementName();
}
