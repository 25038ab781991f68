package com.zenribex.almrp.config;

import com.zenribex.almrp.ExternalLogger;
import com.zenribex.util.NullOutputStream;
import com.zenribex.util.PrettyXMLStreamWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Configuration state.
 */
public final class SPConfigStore extends SPUUIDConfigItem {

    /**
     * The directory in which the configuration store file lives.
     */
    private static final String STORE_DIR_PATH = "conf";
    
    /**
     * The file used for persisted configuration.
     */
    private static final String STORE_FILE_PATH = STORE_DIR_PATH + "/almrpstore.xml";
    
	/**
	 * Whether the configuration store should run in unit test mode
	 * (which skips some live components).
	 */
	private final boolean unitTestMode;

	/**
	 * Logger used for messages.
	 */
	private final ExternalLogger logger;

	/**
	 * Whether the configuration store initialized properly.
	 */
	private final boolean initialized;

	/**
	 * Scheduler for writing configuration files.
	 */
	private final ScheduledExecutorService scheduler;
	
	/**
	 * Whether the written store file is forced to be dirty.
	 */
	private boolean forceDirty;

	/**
	 * The server's UUID as last synced.
	 */
	private volatile String originalServerUuid;
	
	/**
     * The LS to which the server is bound.
     */
	private volatile SPLSBinding originalBoundLicenseServer;

    /**
     * The location where the data warehouse exists.
     */
    private volatile SPWarehouse originalWarehouse;
    
    /**
     * The current log level.
     */
    private int originalLogLevel = SPConfigConstants.LOGLEVEL_NORMAL; 
	
	/**
	 * The server's UUID.
	 */
	private volatile String serverUuid = UUID.randomUUID().toString();
	
	/**
	 * The LS to which the server is bound.
	 */
	private volatile SPLSBinding boundLicenseServer = null;

    /**
     * The location where the data warehouse exists.
     */
    private volatile SPWarehouse warehouse = null;
    
    /**
     * The current log level.
     */
    private volatile int logLevel = SPConfigConstants.LOGLEVEL_NORMAL;
	
	/**
	 * Migration configuration state.
	 */
	private volatile SPMigration migration = new SPMigration(false);
	
	/**
	 * Set of SPProductInfo objects.
	 */
	private volatile SPProductInfoSet productInfoSet = new SPProductInfoSet();

    /**
     * Set of SQLite importers.
     */
    private volatile SPSQLiteImporterSet sqliteImporterSet = new SPSQLiteImporterSet();
    
    /**
     * Set of Zenribex users.
     */
    private volatile SPUserSet userSet = new SPUserSet();

	/**
	 * Creates a new config store.
	 * 
	 * @param unitTestMode
	 *            Whether to enable unit test mode, which skips some
	 *            live configuration processes.
	 * @param logger
	 *            A logger that shall be used to log messages.
	 */
	public SPConfigStore(boolean unitTestMode, ExternalLogger logger) {
		this.unitTestMode = unitTestMode;
		this.logger = logger;
		
		// see if the config store file exists
		this.forceDirty = false;
        File storeFile = this.getStoreFile();
		if (unitTestMode || !storeFile.exists()) {
		    // we can still work without a config file
		    this.initialized = true;
			// make sure the first write happens right away
            this.forceDirty = true;		    
		} else {
	        // read the file
        	this.initialized = this.readFromFile(storeFile);
		}
		
		this.syncOriginalValues();

		// start up a thread to periodically write updates out to disk
        if (this.initialized) {
            this.scheduler = Executors.newScheduledThreadPool(1);
            SPConfigStoreWriter writer = new SPConfigStoreWriter(this, logger);
            this.scheduler.scheduleAtFixedRate(
                writer, 30, 30, TimeUnit.SECONDS
            );
        } else {
            this.scheduler = null;
        }
	}
	
	/**
	 * @return whether the config store initialized properly.
	 */
	public final boolean initialized() {
		return this.initialized;
	}
	public final void shutdown() {
	    if (this.initialized && this.scheduler != null) {
	    	this.scheduler.shutdown();
	    	try {
				this.scheduler.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) { }
	    	
	    	// do a final write, all writes should be done now
	    	try {
		    	SPConfigStoreWriter finalWriter = new SPConfigStoreWriter(this, this.logger); 
		    	finalWriter.run();
	    	} catch (Exception e) { }
	    }
	}

    @Override
    public String getUuid() {
        return this.getServerUuid();
    }

    @Override
    public String getInternalId() {
        return this.getServerUuid();
    }
    
	/**
	 * Get the server's UUID.
	 * 
	 * @return Server UUID.
	 */
	public final String getServerUuid() {
		return this.serverUuid;
	}

	/**
	 * @return the LS to which the server is bound.
	 */
	public final SPLSBinding getBoundLicenseServer() {
		return this.boundLicenseServer;
	}
	
    /**
     * @return location where the data warehouse exists.
     */
    public final SPWarehouse getWarehouse() {
        return this.warehouse;
    }
	
    /**
     * @return the current log level.
     */
    public final int getLogLevel() {
        return this.logLevel;
    }
	
	/**
	 * @return the migration configuration state.
	 */
	public final SPMigration getMigration() {
		return this.migration;
	}
	
	/**
	 * 
	 * @return the product info set
	 */
	public final SPProductInfoSet getProductInfoSet() {
	    return this.productInfoSet;
	}

    /**
     * 
     * @return the SQLite importer set
     */
	public final SPSQLiteImporterSet getSqliteImporterSet() {
	    return this.sqliteImporterSet;
	}

    /**
     * 
     * @return the user set
     */
	public final SPUserSet getUserSet() {
		return this.userSet;
	}
	
	/**
	 * Set the UUID of the server.
	 * 
	 * @param serverUuid
	 *            UUID to set.
	 */
	public final void setServerUuid(String serverUuid) {
		synchronized (this) {
			this.serverUuid = serverUuid;
		}
	}
	
	/**
	 * Set the LS to which the server is bound.
	 * 
	 * @param boundLicenseServer 
	 *            LS to set.
	 */
	public final void setBoundLicenseServer(SPLSBinding boundLicenseServer) {
		synchronized (this) {
			this.boundLicenseServer = boundLicenseServer;
		}
	}
	
    /**
     * Set the location where the data warehouse exists.
     * 
     * @param warehouse
     *            location to set.
     */
    public final void setWarehouse(SPWarehouse warehouse) {
        synchronized (this) {
            this.warehouse = warehouse;
        }
    }
	
    /**
     * Sets the current log level.
     * 
     * @param logLevel
     *            log level to set.
     */
    public final void setLogLevel(int logLevel) {
        synchronized (this) {
            this.logLevel = logLevel;
        }
    }
    
    /**
     * Remove any SQLite importers that are no longer referenced by anyone.
     */
    public final void removeUnreferencedSQLiteImporters() {
    	synchronized (this) {
    	    this.sqliteImporterSet.removeUnreferencedSQLiteImporters(
				this.productInfoSet, this.boundLicenseServer
			);
    	}
    }
	
	/**
	 * Read the config store file.
	 * 
	 * @param storeFile
	 * 		The file to read from.
	 * @return Whether the file was successfully read.
	 */
	protected final boolean readFromFile(File storeFile) {
	    boolean success = false;

	    try {
	        FileInputStream istream = new FileInputStream(storeFile);
	        try {
	            InputStreamReader istreamReader = new InputStreamReader(istream, "utf-8");
	            try {
		            XMLInputFactory factory = XMLInputFactory.newInstance();
		            // do not resolve DTDs or external entities
		            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		            XMLStreamReader xmlReader = factory.createXMLStreamReader(istreamReader);
		            try {
		                this.readFromXml(xmlReader);
		                success = true;
		            } finally {
		                xmlReader.close();
		            }
	            } finally {
	                istreamReader.close();
	            }
	        } finally {
	            istream.close();
	        }
	    } catch (Exception e) {
	        success = false;
	        this.logger.logError(
	            "Unable to read configuration store file." + 
	            " [" + e.getClass().getName() + "]" +
	            " Message: " + e.getMessage()
	        );
	        StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	        try {
	        	e.printStackTrace(pw);
	        	pw.flush();
	        } finally {
	        	pw.close();
	        }
	        this.logger.logError(sw.toString());
	    }
	    return success;
	}

	/**
	 * Write configuration store to file.
	 * 
	 * @return Whether the file was written successfully.
	 */
	protected final boolean writeToFile() {
        boolean success = false;
                
        // make sure configuration storage directory exists
        try {
            File configDirFile = new File(STORE_DIR_PATH);
            if (!configDirFile.exists()) {
                configDirFile.mkdirs();
            }
        } catch (Exception e) {
            this.logger.logError(
                "Unable to create directory '" + STORE_DIR_PATH + "' for storing configuration store." +
                " [" + e.getClass().getName() + "]" +
                " " + e.getMessage()
            );
        }
	    
		try {
			OutputStream ostream = null;
			if (this.unitTestMode) {
				ostream = new NullOutputStream();
			} else {
				File storeFile = this.getStoreFile();
				if (!storeFile.canWrite()) {
					storeFile.setWritable(true);
				}
				ostream = new FileOutputStream(storeFile);
			}
	        try {
	            OutputStreamWriter ostreamWriter = new OutputStreamWriter(ostream, "utf-8");
		        try {
		            XMLOutputFactory factory = XMLOutputFactory.newInstance();
		            PrettyXMLStreamWriter xmlWriter = new PrettyXMLStreamWriter(
		            	factory.createXMLStreamWriter(ostreamWriter)
		            );
		            try {
		                xmlWriter.writeStartDocument("utf-8", "1.0");
		                this.writeToXml(xmlWriter);
		                xmlWriter.writeEndDocument();
		                xmlWriter.flush();
		                success = true;
		            } finally {
		                xmlWriter.close();
		            }
                } finally {
                    ostreamWriter.close();
                }
	        } finally {
	            ostream.close();
	        }
        } catch (Exception e) {
            success = false;
            this.logger.logError(
            	"Unable to write configuration store file." +
                " [" + e.getClass().getName() + "]" +
                " " + e.getMessage()
            );
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            try {
            	e.printStackTrace(pw);
            	pw.flush();
            } finally {
            	pw.close();
            }
            this.logger.logError(sw.toString());
        }
        // a failed write leaves the store dirty, so that the writer tries again
        this.forceDirty = !success;
        return success;
	}

	/**
	 * @return the store file to use.
	 */
	private File getStoreFile() {
        return new File(STORE_FILE_PATH);
	}

	@Override
	protected void syncOriginalValues() {
	    this.originalServerUuid = this.serverUuid;
        this.originalBoundLicenseServer =
            this.boundLicenseServer == null ? null : new SPLSBinding(this.boundLicenseServer);
        this.originalWarehouse = this.warehouse == null ? null : new SPWarehouse(this.warehouse);
        this.originalLogLevel = this.logLevel;
	}

	@Override
	protected boolean isDirty(boolean deep) {
		boolean dirty = false;
		
        synchronized (this) {
        	if (this.forceDirty) {
        		dirty = true;
        	} else {
	            dirty = !Objects.equals(this.originalServerUuid, this.serverUuid) ||
	                !Objects.equals(this.originalBoundLicenseServer, this.boundLicenseServer) ||
                    !Objects.equals(this.originalWarehouse, this.warehouse) ||
                    this.originalLogLevel != this.logLevel ||
	                this.migration.isDirty(deep) ||
	                this.productInfoSet.isDirty(deep) ||
                    this.sqliteImporterSet.isDirty(deep) ||
	                this.userSet.isDirty(deep);
	            if (!dirty && deep) {
	                // check boundLicenseServer and warehouse
	                if (this.boundLicenseServer != null && this.boundLicenseServer.isDirty(deep)) {
	                    dirty = true;
	                }
	                if (this.warehouse != null && this.warehouse.isDirty(deep)) {
	                	dirty = true;
	                }
	            }
        	}
        }

		return dirty;
	}
    
	protected void readFromXml(XMLStreamReader reader) throws XMLStreamException {
	    boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                if (reader.getLocalName().equals("configStore")) {
                    this.readConfigStoreElement(reader);
                    done = true;
                }
            }
        }
	}

	
	@Override
	protected void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        // synchronize access
        synchronized (this) {
	        // write our version attribute
	        writer.writeStartElement("configStore");
	        writer.writeAttribute("version", "1");

	        this.writeXmlElementString(writer, "serverUuid", this.serverUuid);
	        if (this.boundLicenseServer == null) {
	            writer.writeEmptyElement("boundLicenseServer");
	        } else {
	            writer.writeStartElement("boundLicenseServer");
	            this.boundLicenseServer.writeToXml(writer);
	            writer.writeEndElement();
	        }	        
            if (this.warehouse == null) {
                writer.writeEmptyElement("dataWarehouse");
            } else {
                writer.writeStartElement("dataWarehouse");
                this.warehouse.writeToXml(writer);
                writer.writeEndElement();
            }
            this.writeXmlElementValue(writer, "logLevel", this.logLevel);
	        this.migration.writeToXml(writer);
	        this.productInfoSet.writeToXml(writer);
            this.sqliteImporterSet.writeToXml(writer);
            this.userSet.writeToXml(writer);
	        writer.writeEndElement();
	        
	        this.syncOriginalValues();
        }
	}	

	/**
	 * Read and populate a config store config item object from an XML 
	 * element within configStore.
	 * 
	 * @param reader XML stream reader.
	 * @throws XMLStreamException
	 */	
	private void readConfigStoreElement(XMLStreamReader reader) throws XMLStreamException {
	    // parse xml
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                if (reader.getLocalName().equals("dataWarehouse")) {
                    this.readDataWarehouseElement(reader);
                } else if (reader.getLocalName().equals("logLevel")) {
                    Integer logLevelObj = this.readXmlElementInteger(reader, "logLevel");
                    if (logLevelObj == null) {
                        this.logLevel = SPConfigConstants.LOGLEVEL_NORMAL;
                    } else {
                        this.logLevel = logLevelObj.intValue();
                    }
                } else if (reader.getLocalName().equals("migration")) {
                    this.migration = new SPMigration(reader);
                } else if (reader.getLocalName().equals("serverUuid")) {
                    this.serverUuid = this.readXmlElementString(reader, "serverUuid");
                } else if (reader.getLocalName().equals("sqliteImporters")) {
                	this.sqliteImporterSet = new SPSQLiteImporterSet(reader);
                } else if (reader.getLocalName().equals("boundLicenseServer")) {
                	this.readBoundLicenseServerElement(reader);
                } else if (reader.getLocalName().equals("productInfo")) {
                	this.productInfoSet = new SPProductInfoSet(reader);
                } else if (reader.getLocalName().equals("zenribexUsers")) {
                	this.userSet = new SPUserSet(reader);
                }
            } else if (
                reader.getEventType() == XMLStreamReader.END_ELEMENT &&
                    reader.getLocalName().equals("configStore")
            ) {
                done = true;
            }
        }
	}
	
	/**
	 * Read and populate the bound license server from a boundLicenseServer XML element.
	 * 
	 * @param reader XML stream reader.
	 * @throws XMLStreamException
	 */	
	private void readBoundLicenseServerElement(XMLStreamReader reader) throws XMLStreamException {
	    // parse xml
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                if (reader.getLocalName().equals("licenseServerBinding")) {
                    this.boundLicenseServer = new SPLSBinding(reader);
                }
            } else if (
                reader.getEventType() == XMLStreamReader.END_ELEMENT &&
                    reader.getLocalName().equals("boundLicenseServer")
            ) {
                done = true;
            }
        }
	}

	
	/**
	 * Read and populate the warehouse from a dataWarehouse XML element.
	 * 
	 * @param reader XML stream reader.
	 * @throws XMLStreamException
	 */	
	private void readDataWarehouseElement(XMLStreamReader reader) throws XMLStreamException {
	    // parse xml
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                if (reader.getLocalName().equals("warehouse")) {
                    this.warehouse = new SPWarehouse(reader);
                }
            } else if (
                reader.getEventType() == XMLStreamReader.END_ELEMENT &&
                    reader.getLocalName().equals("dataWarehouse")
            ) {
                done = true;
            }
        }
	}
	
	/**
	 * Task that is used to write changes to disk.
	 */
	private static class SPConfigStoreWriter implements Runnable {
		
		/** The config set to write out changes periodically for */
		private final SPConfigStore store;
		
		/** The logger to use */
		private final ExternalLogger logger;
		
		/**
		 * Constructor.
		 * 
		 * @param store
		 *            The config store to write out changes periodically for.
		 * @param logger
		 *            The logger to use.
		 */
		public SPConfigStoreWriter(SPConfigStore store, ExternalLogger logger) {
			this.store = store;
			this.logger = logger;
		}

		@Override
		public void run() {			
			if (this.store.isDirty(true)) {
				boolean written = this.store.writeToFile();
				if (written) {
					this.logger.logDebug("Successfully wrote changes to dirty configuration store.");
				} else {
					this.logger.logError("Failed to write changes to dirty configuration store.");
				}
			} else {
				this.logger.logTrace("Write triggered, but configuration store not dirty.  Skipping write.");
			}
		}
		
	}
}
