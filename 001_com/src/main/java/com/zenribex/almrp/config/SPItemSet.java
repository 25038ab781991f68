package com.zenribex.almrp.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * An SPItemSet is an abstract base class that encapsulates a collection of config items that are
 * all of the same class or derived from the same class.
 * The config items need to fulfill the following minimum requirements:
 * - have a UUID that is used as a key to getter functions for specific items
 */
public abstract class SPItemSet<T extends SPUUIDConfigItem> extends SPConfigItem
{
    protected ArrayList<T> originalItems    = new ArrayList<T>();
    protected ArrayList<T> items            = new ArrayList<T>();


    /**
     * Constructor
     */
    public SPItemSet() { }


    /**
     * Copy Constructor
     */
    public SPItemSet( SPItemSet<T> si ) {
        synchronized( si ) {
            updateImpl( si );
        }
        syncOriginalValues();
    }


    /**
     * Constructor from XML
     */
    public SPItemSet( XMLStreamReader reader ) throws XMLStreamException {
        boolean done = false;
        while( reader.hasNext() && !done ) {
            reader.next();
            if( reader.getEventType() == XMLStreamReader.START_ELEMENT ) {
                if( reader.getLocalName().equals( getItemXmlElementName() ) ) {
                    items.add( createItemFromXMLReader( reader ) );
                }
            } else if( reader.getEventType() == XMLStreamReader.END_ELEMENT ) {
                if( reader.getLocalName().equals( getCollectionXmlElementName() ) ) {
                    // end of item collection
                    done = true;
                }
            }
        }

        syncOriginalValues();
    }


    /**
     * Get the name of the XML elements specific to the item class.
     * @return a string with the name of the item's XML element
     */
    protected abstract String getItemXmlElementName();


    /**
     * Get the name of the XML elements specific to the item collection class.
     * @return a string with the name of the collection's XML element
     */
    protected abstract String getCollectionXmlElementName();


    /**
     * Create a concrete instance of T from the current element the XMLStreamReader is pointing to.
     * @param reader An XMLStreamReader that contains the initial state of the new object.
     * @return T A newly constructed object.
     */
    protected abstract T createItemFromXMLReader( XMLStreamReader reader ) throws XMLStreamException;


    /**
     * Create a deep clone of the given item.
     * @param item the item used as the source of the clone
     * @return T a deep copy of the given item
     */
    protected abstract T cloneItem( T item );


    /**
     * Update this item set instance with the contents of the passed in instance.  This allows
     * this item set's reference to be retained where a new instance would prevent that or force
     * users of this to take notice to this items reference changing.
     * @param si the set used as the source of all the values the object needs to update
     */
    public void update( SPItemSet<T> si ) {
        if( this != si ) {
            synchronized( lockFirst( si ) ) {
                synchronized( lockSecond( si ) ) {
                    updateImpl( si );
                }
            }
        }
    }

    private void updateImpl( SPItemSet<T> si ) {
        items.clear();

        for( T itr : si.items ) {
            items.add( cloneItem( itr ) );
        }
    }


    /**
     * Get a copy of all the items for this set.
     * @return a List<T> containing all the items for this set
     */
    public List<T> getAll() {
        List<T> allCopy = null;
        synchronized( this ) {
            allCopy = new ArrayList<T>( items );
        }
        return allCopy;
    }


    /**
     * Get a specific item in the set by its uuid.
     * @return an SPUUIDConfigItem (perhaps an instance of some subclass)
     */
    final protected T getItemByUuidImpl( final String inputUuid ) {
        T item = null;
        if( ( inputUuid != null ) && ( inputUuid.length() > 0 ) ) {
            for( T itr : items ) {
                if( Objects.equals( itr.getUuid(), inputUuid ) ) {
                    item = itr;
                    break;
                }
            }
        }
        return item;
    }


    /**
     * Sync the original items with copies of the current items.  Allows us to determine our dirty state.
     */
    @Override
    protected void syncOriginalValues() {
        originalItems.clear();

        for( T item : items ) {
            originalItems.add( cloneItem( item ) );
        }
    }


    /**
     * Has this document item been updated since it was last read or written?
     * @param deep if true, the dirty status will include changes to children.
     */
    @Override
    protected boolean isDirty( boolean deep ) {
        boolean dirty = false;
        synchronized( this ) {
            dirty = (   !Objects.equals( originalItems,  items )
                    );

            if( !dirty && deep ) {
                for( T item : items ) {
                    if( item .isDirty( deep ) ) {
                        dirty = true;
                        break;
                    }
                }
            }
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
            if( items.size() > 0 ) {

                writer.writeStartElement( getCollectionXmlElementName() );

                for( T item : items ) {
                    item.writeToXml( writer );
                }

                writer.writeEndElement();
            } else {
                writer.writeEmptyElement( getCollectionXmlElementName() );
            }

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
        } else if( ( thatObj instanceof SPItemSet ) == false ) {
            equals = false;
        } else {
            synchronized( lockFirst( thatObj ) ) {
                synchronized( lockSecond( thatObj ) ) {
                    SPItemSet that = ( SPItemSet )thatObj;
                    equals = Objects.equals( this.items, that.items );
                }
            }
        }
        return equals;
    }
}
