package com.zenribex.almrp.config;

import java.util.Iterator;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The import services (SQLite importers) known to the store, kept as a sqliteImporters element.
 */
public class SPSQLiteImporterSet extends SPItemSet<SPSQLiteImporter>
{
    public SPSQLiteImporterSet() { }

    public SPSQLiteImporterSet( XMLStreamReader reader ) throws XMLStreamException {
        super( reader );
    }

    @Override protected String getItemXmlElementName()          { return "sqliteImporter";  }
    @Override protected String getCollectionXmlElementName()    { return "sqliteImporters"; }

    @Override
    protected SPSQLiteImporter createItemFromXMLReader( XMLStreamReader reader ) throws XMLStreamException {
        return new SPSQLiteImporter( reader );
    }

    @Override
    protected SPSQLiteImporter cloneItem( SPSQLiteImporter item ) {
        return new SPSQLiteImporter( item );
    }

    /**
     * Add the importer, or update the one with its UUID, else the one on its host.
     * @return the stored instance
     */
    public SPSQLiteImporter addUpdateSQLiteImporter( SPSQLiteImporter importer ) {
        synchronized( this ) {
            SPSQLiteImporter stored = getItemByUuidImpl( importer.getUuid() );
            for( Iterator<SPSQLiteImporter> itr = items.iterator(); stored == null && itr.hasNext(); ) {
                SPSQLiteImporter item = itr.next();
                if( Objects.equals( item.getIpAddress(), importer.getIpAddress() ) ) {
                    stored = item;
                }
            }
            if( stored != null ) {
                stored.update( importer );
            } else {
                stored = new SPSQLiteImporter( importer );
                items.add( stored );
            }
            return stored;
        }
    }

    /**
     * Remove the importers that nothing uses: an importer is in use when a connection names its
     * UUID, or when a server or the LS binding that uses the import service is on its host.
     */
    public void removeUnreferencedSQLiteImporters( SPProductInfoSet productInfoSet, SPLSBinding boundLicenseServer ) {
        synchronized( this ) {
            for( Iterator<SPSQLiteImporter> itr = items.iterator(); itr.hasNext(); ) {
                SPSQLiteImporter importer = itr.next();
                boolean used = boundLicenseServer != null && boundLicenseServer.getUseSi() &&
                        Objects.equals( boundLicenseServer.getHost(), importer.getIpAddress() );
                for( SPServer server : productInfoSet.getServers() ) {
                    used |= server.getUseSi() && Objects.equals( server.getIpAddress(), importer.getIpAddress() );
                }
                for( SPCxn cxn : productInfoSet.getCxns() ) {
                    used |= Objects.equals( cxn.getSiUuid(), importer.getUuid() );
                }
                if( !used ) {
                    itr.remove();
                }
            }
        }
    }
}
