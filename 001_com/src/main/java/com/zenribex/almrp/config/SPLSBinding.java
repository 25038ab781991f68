/*
 * Holds the connection settings for a license server binding (host, port, password and two flags)
 * and tracks whether they have changed since the last read or write. Each field has an original
 * twin: every constructor and writeToXml copy the current values into the twins through
 * syncOriginalValues, and isDirty compares the two sets. Values come in through the constructors,
 * the setters, update or the XML reader constructor, and go out through the getters or writeToXml,
 * which writes a licenseServerBinding element. update and equals hold the monitors returned by
 * lockFirst and lockSecond, while the setters, isDirty and writeToXml lock only this instance.
 */
package com.zenribex.almrp.config;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPLSBinding extends SPConfigItem
{
    /**
     * Snapshot of each field as of the last syncOriginalValues; only isDirty reads these,
     * comparing them with the live fields below.
     */
    private volatile String originalHost;
    private volatile Integer originalPort;
    private volatile String originalPassword;
    private boolean originalUseSi;
    private boolean originalImportEventTables;

    private volatile String host     = null;
    private volatile Integer port       = null;
    private volatile String password    = null;
    private boolean useSi            = false;
    private boolean importEventTables = false;


    /**
     * The password goes through encryptString before it is stored, so getPassword returns that
     * stored form and getPasswordDecrypted turns it back. The setter, update and the XML reader
     * store their value without this step. Syncing at the end makes a new binding start clean.
     */
    public SPLSBinding( String host, Integer port, String password, boolean useSi, boolean importEventTables ) {
        this.host           = host;
        this.port           = port;
        this.password       = encryptString( password );
        this.useSi          = useSi;
        this.importEventTables = importEventTables;

        syncOriginalValues();
    }


    /**
     * Copy Constructor
     */
    public SPLSBinding( SPLSBinding lsb ) {
        // Holding the source's monitor keeps its five fields from changing mid-copy; the new
        // object needs no lock because no other thread can see it yet.
        synchronized( lsb ) {
            updateImpl( lsb );
        }
        syncOriginalValues();
    }


    /**
     * Read object in from XML
     */
    public SPLSBinding( XMLStreamReader reader ) throws XMLStreamException {
        // The loop starts with next(), so the reader is expected to be on the binding's start
        // element or inside it; it stops at the matching end tag or at the end of the stream.
        // Unknown child elements are skipped and absent ones keep their defaults: for input
        // holding only host h and port 5, password stays null and both flags stay false.
        boolean done = false;
        while( reader.hasNext() && !done ) {
            reader.next();
            if( reader.getEventType() == XMLStreamReader.START_ELEMENT ) {
                if( reader.getLocalName().equals( "host" ) ) {
                    this.host = readXmlElementString( reader, "host" );
                } else if( reader.getLocalName().equals( "port" ) ) {
                    this.port = readXmlElementInteger( reader, "port" );
                } else if( reader.getLocalName().equals( "password" ) ) {
                    this.password = readXmlElementString( reader, "password" );
                } else if( reader.getLocalName().equals( "useSi" ) ) {
                    this.useSi = readXmlElementBooleanNotNull( reader, "useSi" );
                } else if( reader.getLocalName().equals( "importEventTables" ) ) {
                    this.importEventTables = readXmlElementBooleanNotNull( reader, "importEventTables" );
                }
            } else if( reader.getEventType() == XMLStreamReader.END_ELEMENT ) {
                if( reader.getLocalName().equals( "licenseServerBinding" ) ) {
                    done = true;
                }
            }
        }

        // Values just read count as saved, so the binding is not dirty until a setter or update
        // changes it.
        syncOriginalValues();
    }


    final public String getHost()                 { return this.host;                       }
    final public Integer getPort()                { return this.port;                       }
    final public String getPassword()             { return this.password;                   }
    /**
     * Decrypts whatever is stored now, including a value set through setPassword.
     */
    final public String getPasswordDecrypted()    { return decryptString( getPassword() );  }
    final public boolean getUseSi()               { return this.useSi;                      }
    final public boolean getImportEventTables()   { return this.importEventTables;          }


    final public void setHost( String host ) {
        synchronized( this ) {
            this.host = host;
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


    final public void setUseSi( boolean useSi ) {
        synchronized( this ) {
            this.useSi = useSi;
        }
    }


    final public void setImportEventTables( boolean importEventTables ) {
        synchronized( this ) {
            this.importEventTables = importEventTables;
        }
    }


    /**
     * Update the object with attributes of an instance of the same class.
     * @param lsb the instance used as the source of the values
     */
    public void update( SPLSBinding lsb ) {
        // Copying onto itself would change nothing, so the locks are not taken in that case.
        if( this != lsb ) {
            synchronized( lockFirst( lsb ) ) {
                synchronized( lockSecond( lsb ) ) {
                    updateImpl( lsb );
                }
            }
        }
    }

    /**
     * Copies field by field without syncing the originals, so after update the binding reports
     * dirty when any value differs from its last saved state.
     */
    private void updateImpl( SPLSBinding lsb ) {
        this.host = lsb.host;
        this.port = lsb.port;
        this.password = lsb.password;
        this.useSi = lsb.useSi;
        this.importEventTables = lsb.importEventTables;
    }


    /**
     * Sync our originals with our current values.  Allows us to determine our dirty state.
     */
    @Override
    protected void syncOriginalValues() {
        this.originalHost = this.host;
        this.originalPort = this.port;
        this.originalPassword = this.password;
        this.originalUseSi = this.useSi;
        this.originalImportEventTables = this.importEventTables;
    }


    /**
     * Has this document item been updated since it was last read or written?
     * @param deep if true, the dirty status will include changes to children.
     */
    @Override
    protected boolean isDirty( boolean deep ) {
        boolean dirty = false;
        synchronized( this ) {
            // The deep flag has no effect because every field is a plain value. Example: read with
            // port 8080, then setPort(9090); the Integer comparison differs and isDirty returns
            // true until the next write.
            dirty = (   !Objects.equals( originalHost, host )            ||
                        !Objects.equals( originalPort, port )            ||
                        !Objects.equals( originalPassword, password )    ||
                        ( originalUseSi != useSi )                       ||
                        ( originalImportEventTables != importEventTables )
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
            // All five children are written every time in a fixed order; the reader matches
            // children by name, so they can be read back in any order.
            writer.writeStartElement( "licenseServerBinding" );
            writeXmlElementString( writer, "host", this.host );
            writeXmlElementValue( writer, "port", this.port );
            writeXmlElementString( writer, "password", this.password );
            writeXmlElementValue( writer, "useSi", this.useSi );
            writeXmlElementValue( writer, "importEventTables", this.importEventTables );
            writer.writeEndElement();

            // After the write, the current values become the saved baseline, so isDirty returns
            // false until the next change.
            syncOriginalValues();
        }
    }


    /**
     * equals - Return true if two instances of this class of objects are equal.
     */
    @Override
    public boolean equals( Object thatObj ) {
        boolean equals = false;
        if( thatObj == null ) {
            equals = false;
        } else if( this == thatObj ) {
            equals = true;
        } else if( !( thatObj instanceof SPLSBinding ) ) {
            equals = false;
        } else {
            // Both monitors are held so neither object's fields change while the five comparisons
            // run; original values play no part in equality.
            synchronized( lockFirst( thatObj ) ) {
                synchronized( lockSecond( thatObj ) ) {
                    SPLSBinding that = ( SPLSBinding )thatObj;
                    equals = (  Objects.equals( this.host, that.host )          &&
                                Objects.equals( this.port, that.port )          &&
                                Objects.equals( this.password, that.password )  &&
                                ( this.useSi == that.useSi )                    &&
                                ( this.importEventTables == that.importEventTables )
                            );
                }
            }
        }
        return equals;
    }
}
