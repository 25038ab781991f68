/*
 * Holds the address, identifier, port and password of a SQLite importer entry and tracks unsaved
 * changes to them. As an SPUUIDConfigItem it can sit in an SPItemSet, which finds entries by
 * comparing getUuid with the requested id. The four live fields are mirrored by four originals
 * that syncOriginalValues refreshes at construction and after writeToXml, and isDirty compares the
 * pairs. It is read from and written to a sqliteImporter XML element whose children are ipAddress,
 * uuid, port and password.
 */
package com.zenribex.almrp.config;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPSQLiteImporter extends SPUUIDConfigItem
{
    /**
     * Saved-state copies, read only by isDirty.
     */
    private volatile String originalIpAddress;
    private volatile String originalUuid;
    private volatile Integer originalPort;
    private volatile String originalPassword;

    private volatile String ipAddress = null;
    private volatile String uuid = null;
    private volatile Integer port = null;
    private volatile String password = null;


    /**
     * Only this constructor runs the password through encryptString; the copy constructor, update,
     * setPassword and the XML reader carry the stored value over unchanged.
     */
    public SPSQLiteImporter( String ipAddress, String uuid, Integer port, String password ) {
        this.ipAddress  = ipAddress;
        this.uuid       = uuid;
        this.port       = port;
        this.password   = encryptString( password );

        syncOriginalValues();
    }


    /**
     * Copy Constructor
     */
    public SPSQLiteImporter( SPSQLiteImporter si ) {
        // Locks the source for the duration of the copy; the originals are then synced, so the
        // copy starts clean rather than inheriting the source's dirty state.
        synchronized( si ) {
            updateImpl( si );
        }
        syncOriginalValues();
    }


    /**
     * Read object in from XML
     */
    public SPSQLiteImporter( XMLStreamReader reader ) throws XMLStreamException {
        // Reads child elements by name until the closing sqliteImporter tag or the end of the
        // stream. Unrecognised children are ignored and missing ones leave their field null. A
        // uuid left null means SPItemSet lookups never match this entry, because a null or empty
        // id is rejected there and a null uuid never equals a real id.
        boolean done = false;
        while( reader.hasNext() && !done ) {
            reader.next();
            if( reader.getEventType() == XMLStreamReader.START_ELEMENT ) {
                if( reader.getLocalName().equals( "ipAddress" ) ) {
                    this.ipAddress = readXmlElementString( reader, "ipAddress" );
                } else if( reader.getLocalName().equals( "uuid" ) ) {
                    this.uuid = readXmlElementString( reader, "uuid" );
                } else if( reader.getLocalName().equals( "port" ) ) {
                    this.port = readXmlElementInteger( reader, "port" );
                } else if( reader.getLocalName().equals( "password" ) ) {
                    this.password = readXmlElementString( reader, "password" );
                }
            } else if( reader.getEventType() == XMLStreamReader.END_ELEMENT ) {
                if( reader.getLocalName().equals( "sqliteImporter" ) ) {
                    done = true;
                }
            }
        }

        syncOriginalValues();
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
        } else if( !( thatObj instanceof SPSQLiteImporter ) ) {
            equals = false;
        } else {
            synchronized( lockFirst( thatObj ) ) {
                synchronized( lockSecond( thatObj ) ) {
                    final SPSQLiteImporter that = ( SPSQLiteImporter )thatObj;
                    // All four fields must match, with the password compared in its stored form;
                    // original values are ignored.
                    equals = (  Objects.equals( this.ipAddress, that.ipAddress )    &&
                                Objects.equals( this.uuid,      that.uuid )         &&
                                Objects.equals( this.port,      that.port )         &&
                                Objects.equals( this.password,  that.password )
                            );
                }
            }
        }
        return equals;
    }


    /**
     * The internal id is the uuid itself, so changing the uuid through setUuid also changes the
     * internal id.
     */
    @Override public String getInternalId()     { return getUuid();      }
    final public String getIpAddress()          { return ipAddress;      }
    @Override public String getUuid()           { return uuid;           }
    final public Integer getPort()              { return port;           }
    final public String getPassword()           { return password;       }
    final public String getPasswordDecrypted()  { return decryptString( getPassword() );  }


    final public void setIpAddress( String ipAddress ) {
        synchronized( this ) {
            this.ipAddress = ipAddress;
        }
    }


    /**
     * Changing the uuid changes how SPItemSet lookups find this entry and marks the object dirty.
     */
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


    final public void setPassword( String password ) {
        synchronized( this ) {
            this.password = password;
        }
    }


    /**
     * Update the object with attributes of an instance of the same class.
     * @param si the instance used as the source of the values
     */
    public void update( SPSQLiteImporter si ) {
        if( this != si ) {
            synchronized( lockFirst( si ) ) {
                synchronized( lockSecond( si ) ) {
                    // Holds both monitors, from lockFirst and then lockSecond, and overwrites
                    // every field. The originals stay as they were, so isDirty reports any
                    // difference from the last saved values.
                    updateImpl( si );
                }
            }
        }
    }

    private void updateImpl( SPSQLiteImporter si ) {
        this.ipAddress = si.ipAddress;
        this.uuid = si.uuid;
        this.port = si.port;
        this.password = si.password;
    }


    /**
     * Sync our originals with our current values.  Allows us to determine our dirty state.
     */
    @Override
    protected void syncOriginalValues() {
        this.originalIpAddress = this.ipAddress;
        this.originalUuid = this.uuid;
        this.originalPort = this.port;
        this.originalPassword = this.password;
    }


    /**
     * Has this document item been updated since it was last read or written?
     * @param deep if true, the dirty status will include changes to children.
     */
    @Override
    protected boolean isDirty( boolean deep ) {
        boolean dirty = false;
        synchronized( this ) {
            // deep is ignored; any field that differs from its saved copy makes the entry dirty,
            // for example a uuid changed from a to b.
            dirty = (   !Objects.equals( originalIpAddress, ipAddress )  ||
                        !Objects.equals( originalUuid, uuid )            ||
                        !Objects.equals( originalPort, port )            ||
                        !Objects.equals( originalPassword, password )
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
            writer.writeStartElement( "sqliteImporter" );
            writeXmlElementString( writer, "ipAddress", this.ipAddress );
            writeXmlElementString( writer, "uuid", this.uuid );
            writeXmlElementValue( writer, "port", this.port );
            writeXmlElementString( writer, "password", this.password );
            writer.writeEndElement();

            // Resetting the baseline inside the same lock means a setter cannot run between the
            // write and the sync.
            syncOriginalValues();
        }
    }
}
