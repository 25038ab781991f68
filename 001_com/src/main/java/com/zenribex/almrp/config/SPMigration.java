package com.zenribex.almrp.config;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SPMigration extends SPConfigItem
{
    private boolean originalMigratedFromGorm;
    private boolean migratedFromGorm = false;


    public SPMigration( boolean migratedFromGorm ) {
        this.migratedFromGorm = migratedFromGorm;
        syncOriginalValues();
    }


    /**
     * Copy Constructor
     */
    public SPMigration( SPMigration m ) {
        synchronized( m ) {
            updateImpl( m );
        }
        syncOriginalValues();
    }


    /**
     * Read object in from XML
     */
    public SPMigration( XMLStreamReader reader ) throws XMLStreamException {
        boolean done = false;
        while( reader.hasNext() && !done ) {
            reader.next();
            if( reader.getEventType() == XMLStreamReader.START_ELEMENT ) {
                if( reader.getLocalName().equals( "migratedFromGorm" ) ) {
                    this.migratedFromGorm = readXmlElementBooleanNotNull( reader, "migratedFromGorm" );
                }
            } else if( reader.getEventType() == XMLStreamReader.END_ELEMENT ) {
                if( reader.getLocalName().equals( "migration" ) ) {
                    done = true;
                }
            }
        }

        syncOriginalValues();
    }


    final public boolean getMigratedFromGorm() { return this.migratedFromGorm;  }


    final public void setMigratedFromGorm( boolean migratedFromGorm ) {
        synchronized( this ) {
            this.migratedFromGorm = migratedFromGorm;
        }
    }


    /**
     * Update the object with attributes of an instance of the same class.
     */
    public void update( SPMigration m ) {
        if( this != m ) {
            synchronized( lockFirst( m ) ) {
                synchronized( lockSecond( m ) ) {
                    updateImpl( m );
                }
            }
        }
    }

    private void updateImpl( SPMigration m ) {
        this.migratedFromGorm = m.migratedFromGorm;
    }


    /**
     * Sync our originals with our current values.  Allows us to determine our dirty state.
     */
    @Override
    protected void syncOriginalValues() {
        this.originalMigratedFromGorm = this.migratedFromGorm;
    }


    /**
     * Has this document item been updated since it was last read or written?
     * @param deep if true, the dirty status will include changes to children.
     */
    @Override
    protected boolean isDirty( boolean deep ) {
        boolean dirty = false;
        synchronized( this ) {
            dirty = ( originalMigratedFromGorm != migratedFromGorm );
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
            writer.writeStartElement( "migration" );
            writeXmlElementValue( writer, "migratedFromGorm", this.migratedFromGorm );
            writer.writeEndElement();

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
        } else if( !( thatObj instanceof SPMigration ) ) {
            equals = false;
        } else {
            synchronized( lockFirst( thatObj ) ) {
                synchronized( lockSecond( thatObj ) ) {
                    SPMigration that = ( SPMigration )thatObj;
                    equals = ( this.migratedFromGorm ==  that.migratedFromGorm );
                }
            }
        }
        return equals;
    }
}
