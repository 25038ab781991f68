package com.zenribex.almrp.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Abstract class that represents a set of CRCs.
 */
public abstract class SPCRCSet extends SPConfigItem {
	
    private volatile LinkedHashMap<String, Integer> originalCrcs =
        new LinkedHashMap<String, Integer>();
    
	/** Map of CRCs (checksums) by key. */
    private volatile LinkedHashMap<String, Integer> crcs =
        new LinkedHashMap<String, Integer>();

    /**
     * Default constructor.
     */
    public SPCRCSet() {
    }
    
    /**
     * Copy constructor.
     * 
     * @param crcSet
     *            CRC set to copy values from.
     */
    public SPCRCSet(SPCRCSet crcSet) {
        synchronized (crcSet) {
	        updateImpl(crcSet);
        }
	    this.syncOriginalValues();
    }

    /**
     * Read XML constructor.
     * 
     * @param reader
     *            XML stream reader.
     * @throws XMLStreamException
     */
    public SPCRCSet(XMLStreamReader reader) throws XMLStreamException {
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                if (reader.getLocalName().equals(this.getPairXmlElementName())) {
                    boolean pairDone = false;
                    String key = null;
                    Integer crc = null;
                    while (reader.hasNext() && !pairDone) {
                        reader.next();
                        if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                            if (reader.getLocalName().equals(this.getKeyXmlElementName())) {
                                key = readXmlElementString(reader, this.getKeyXmlElementName());   
                            } else if (reader.getLocalName().equals("crc")) {
                            	crc = readXmlElementInteger(reader, "crc");
                            } 
                        } else if (
                            reader.getEventType() == XMLStreamReader.END_ELEMENT &&
                                reader.getLocalName().equals(this.getPairXmlElementName())
                        ) {
                            pairDone = true;
                        }
                    }
                    if (key != null && crc != null) {
                        this.crcs.put(key, crc);
                    }
                }
            } else if (
                reader.getEventType() == XMLStreamReader.END_ELEMENT &&
                    reader.getLocalName().equals(this.getCollectionXmlElementName())
            ) {
                done = true;
            }
        }
        this.syncOriginalValues();
    }

    /**
     * @return The name of the element for the collection of pairs
     */
    protected abstract String getCollectionXmlElementName();
    
    /**
     * @return The name of the element for the key
     */
    protected abstract String getKeyXmlElementName();
    
    /**
     * @return The name of the element for the pair
     */
    protected abstract String getPairXmlElementName();
    
    /**
     * Add a CRC.  If a CRC for this key already exists it will be replaced.
     * 
     * @param key
     *            Key of CRC to add/update.
     * @param crc
     *            CRC to add/update.
     * @return True if successfully added/updated.
     */
    public boolean addUpdateCrc(String key, Integer crc) {
        boolean addedOrUpdated = false;

        if (key != null && key.length() > 0 && crc != null) {
        	// synchronize access
        	synchronized(this) {
        		// add the CRC
        		this.crcs.put(key, crc);
                addedOrUpdated = true;
        	}           
        }

        return addedOrUpdated;
    }

    /**
     * Get a CRC for a key.
     * 
     * @param key
     *            Key of CRC to retrieve.
     * @return The CRC, or null if unable to retrieve.
     */
    public Integer getCrc(String key) {
        Integer crc = null;

        if (key != null) {
            // synchronize access
        	synchronized(this) {
        	    if (this.crcs.containsKey(key)) {
        	        crc = this.crcs.get(key);
        	    }
        	}
        }

        return crc;
    }

    /**
     * Update the CRC set from another CRC set.  Copies the CRCs
     * from the input CRC set.
     * 
     * @param crcSet
     *            CRC set to update from.
     */
    public void update(SPCRCSet crcSet) {
    	// make sure we're not updating from ourself
        if (this != crcSet) {
            synchronized(lockFirst(crcSet)) {
            	synchronized(lockSecond(crcSet)) {
		            this.updateImpl(crcSet);
            	}
            }
        }
    }

    /**
     * Perform the update implementation (not synchronized).
     * 
     * @param crcSet
     *            CRC set that source data will be retrieved from.
     */
    private void updateImpl(SPCRCSet crcSet) {
        // clear our data first
    	this.crcs.clear();
    	
        // copy the CRCs from the source
        for (Map.Entry<String, Integer> crcEntry : crcSet.crcs.entrySet()) {
            this.crcs.put(crcEntry.getKey(), crcEntry.getValue());
        }
    }
   
    @Override
    protected void syncOriginalValues() {
        this.originalCrcs.clear();
        for (Map.Entry<String, Integer> crcEntry : this.crcs.entrySet()) {
            this.originalCrcs.put(crcEntry.getKey(), crcEntry.getValue());
        }
    }

    @Override
    protected boolean isDirty(boolean deep) {
        boolean dirty = false;

        // synchronize access
        synchronized (this) {
        	dirty = !Objects.equals(this.originalCrcs, this.crcs);
        }

        return dirty;
    }
    
    @Override
    protected void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        // synchronize access
        synchronized (this) {
            // write our CRCs (if there are any)
            if (crcs.size() > 0) {
                writer.writeStartElement(this.getCollectionXmlElementName());
                for (Map.Entry<String, Integer> crcEntry : this.crcs.entrySet()) {
                    writer.writeStartElement(this.getPairXmlElementName());
                    this.writeXmlElementString(writer, this.getKeyXmlElementName(), crcEntry.getKey());
                    this.writeXmlElementValue(writer, "crc", crcEntry.getValue());
                    writer.writeEndElement();
                }
                writer.writeEndElement();
            } else {
                // write empty element
                writer.writeEmptyElement(this.getCollectionXmlElementName());
            }

            this.syncOriginalValues();
        }
    }
    
	@Override
	public boolean equals(Object thatObj) {
		boolean equals = false;
		if (thatObj == null) {
			equals = false;
		} else if (this == thatObj) {
			equals = true;
		} else if (!(thatObj instanceof SPCRCSet)) {
			equals = false;
		} else {
			// synchronize access
			synchronized (lockFirst(thatObj)) {
				synchronized (lockSecond(thatObj)) {
					SPCRCSet that = (SPCRCSet) thatObj;
					equals = Objects.equals(this.crcs, that.crcs);
				}
			}
		}
		return equals;
	}
}
