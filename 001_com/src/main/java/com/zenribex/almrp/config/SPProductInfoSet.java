/*
 * Holds a product's configured servers, connections and importables, along with snapshots of each
 * list taken at the last load or save, and lets many threads read and change them. Most methods
 * that touch the lists synchronize on the instance, and the list getters return new lists rather
 * than the live ones. The merge methods fold discovered entries in by internal id.
 * mergeDiscoveredImportables and a few other changes then run a cleanup that drops importables,
 * connections and servers that are neither discovered nor still needed, in that order, so each
 * removal can free the next level. Loading reads the productInfo XML element, saving writes it
 * back and resets the snapshots, and isDirty compares the current lists against those snapshots.
 */
package com.zenribex.almrp.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

// This class must be thread safe and well behaved because its fields are regularly accessed from multiple threads
public class SPProductInfoSet extends SPConfigItem
{
    /**
     * Snapshots of the three live lists, rebuilt by syncOriginalValues and compared by isDirty.
     * They hold new instances made by cloneServer, new SPCxn(...) and cloneImportable, not the
     * live elements themselves.
     */
    private volatile ArrayList<SPServer> originalServers = new ArrayList<>();
    private volatile ArrayList<SPCxn> originalCxns = new ArrayList<>();
    private volatile ArrayList<SPImportable> originalImportables = new ArrayList<>();
    /**
     * Live lists. The references are volatile, but the lists are changed in place, so their
     * contents are guarded by synchronized(this) rather than by volatile.
     */
    private volatile ArrayList<SPServer> servers = new ArrayList<>();
    private volatile ArrayList<SPCxn> cxns = new ArrayList<>();
    private volatile ArrayList<SPImportable> importables = new ArrayList<>();

    /**
     * Leaves all six lists empty, so isDirty reports false until something is added.
     */
    public SPProductInfoSet()
    {
        
    }
    public SPProductInfoSet(SPProductInfoSet piSet)
    {        
        // Locking piSet keeps other threads from changing its lists while updateImpl iterates
        // them. This object needs no lock because the constructor has not yet returned it to
        // anyone.
        synchronized (piSet)
        {              
            updateImpl(piSet);
        }
        // Taken after the copy so the new set starts clean, and isDirty reports false until
        // something changes.
        syncOriginalValues();
    }
    
    /**
     * Reads events from the reader's current position until the productInfo end tag or the end of
     * input. Each recognized child element is handed to its read method, which consumes events up
     * to that child's own end tag. Start elements with other names are passed over.
     */
    public SPProductInfoSet(XMLStreamReader reader) throws XMLStreamException
    {
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();            
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                if (reader.getLocalName().equals("productServers")) {
                    readProductServersElement(reader);
                } else if (reader.getLocalName().equals("connections")) {
                    readConnectionsElement(reader);
                } else if (reader.getLocalName().equals("importables")) {
                    readImportablesElement(reader);
                }                
            } else if (reader.getEventType() == XMLStreamReader.END_ELEMENT && reader.getLocalName().equals("productInfo")) {
                done = true;                
            }
        }
        // A freshly read set is treated as unchanged.
        syncOriginalValues();
    }
    
    // This class holds read-only copies of the server and cxn lists, so callers cannot modify the actual lists
    public static class ServersAndCxns
    {
        private List<SPServer> serversCopy;
        private List<SPCxn> cxnsCopy;
        
        /**
         * Each list is copied before it is wrapped, so later changes to the live lists do not show
         * through these views. The elements are shared, so changing one still changes the stored
         * object.
         */
        public ServersAndCxns(List<SPServer> serversActual, List<SPCxn> cxnsActual)
        {
            serversCopy = Collections.unmodifiableList(new ArrayList<>(serversActual));
            cxnsCopy = Collections.unmodifiableList(new ArrayList<>(cxnsActual));
        }
        
        public List<SPServer> getServers() { return serversCopy; }    
        public List<SPCxn> getCxns() { return cxnsCopy; }
    }
    
    // Returns read-only copies of the private server list and the private cxn list
    public final ServersAndCxns getServersAndCxns()
    {
        ServersAndCxns serversAndCxns = null;
        // Both lists are copied under one lock, so the pair reflects one state of the set. Two
        // separate calls to getServers and getCxns could straddle a change.
        synchronized(this)
        {
            serversAndCxns = new ServersAndCxns(servers,cxns);
        }
        return serversAndCxns;
    }    
    
    // Get a copy of the list of all servers
    public final List<SPServer> getServers()
    {
        ArrayList<SPServer> serversCopy = null;
        synchronized(this)
        {
            // Shallow copy: the list is new, but the servers in it are the live instances.
            serversCopy = new ArrayList<>(servers);
        }
        return serversCopy;
    }    
    
    // Get a list of all servers of a particular type
    public final <T extends SPServer> ArrayList<T> getServersByType(Class<T> cls)
    {
        // Filters by runtime class, so a subclass instance matches a request for its superclass,
        // and null entries are skipped. For example, SPServer.class returns every non-null server.
        ArrayList<T> serversOfType = new ArrayList<>();
        synchronized(this)
        {
            for (SPServer server : servers)
            {
                if (server != null && cls.isInstance(server))
                {
                    serversOfType.add(cls.cast(server));
                }
            }
        }
        return serversOfType;
    }    
    
    // Merges discovered servers and connections into the configuration.  Existing entries whose internal id matches a
    // discovered one are updated and marked as discovered, the others are marked as not discovered.  Discovered entries
    // that do not exist yet are added.
    public final void mergeDiscoveredServersAndCxns(HashMap<String,SPServer> discoveredServers, HashMap<String,SPCxn> discoveredCxns)
    {
        // The whole merge runs under one lock, so no reader sees a half-merged state. Matching
        // compares each existing entry's getInternalId with the keys of the discovered maps; the
        // discovered entries' own ids are not checked.
        synchronized (this)
        {
            
            // Remove a license server that is no longer discovered
            ArrayList<SPServer> serversToRemove = new ArrayList<>();
            // Only license servers are candidates for removal here; other server types stay and
            // are merely marked undiscovered below. Servers are collected first and removed after
            // the loop, because removing from an ArrayList while iterating it throws
            // ConcurrentModificationException.
            for (SPServer existingServer: servers)
            {
                if (!(existingServer instanceof SPLServer))
                {
                    continue;
                }                
                String serverIid = existingServer.getInternalId();
                
                // A null internal id leaves the server in place
                if (serverIid != null && !discoveredServers.containsKey(serverIid)) 
                {   
                    // We need to remove the server along with its connections and importables
                    String serverUuidToRemove = existingServer.getUuid();                    
                    serversToRemove.add(existingServer);
                    // Without a uuid, no connection can be tied to the server, so only the server
                    // itself is removed.
                    if (serverUuidToRemove != null)
                    {                           
                        ArrayList<SPCxn> cxnsToRemove = new ArrayList<>();
                        ArrayList<SPImportable> importablesToRemove = new ArrayList<>();
                        for (SPCxn cxn : cxns)
                        {
                            if (Objects.equals(cxn.getServerUuid(), serverUuidToRemove))
                            {
                                // Add this cxn to the list to remove
                                cxnsToRemove.add(cxn);
                                
                                // Now get the connection uuid
                                String cxnUuidToRemove = cxn.getUuid();
                                if (cxnUuidToRemove != null)
                                {
                                    // If the connection uuid is ok, then look for any importables that have the same cxn uuid
                                    for (SPImportable importable : importables)
                                    {
                                        if (Objects.equals(importable.getCxnUuid(), cxnUuidToRemove))
                                        {
                                            // Add the importable to the list of importables to remove
                                            importablesToRemove.add(importable);
                                        }
                                    }
                                }
                            }
                        }

                        // remove(Object) uses equals, so the first stored element equal to each
                        // collected one is the one removed.
                        for (SPImportable importableToRemove : importablesToRemove)
                        {
                            importables.remove(importableToRemove);
                        }

                        for (SPCxn cxnToRemove : cxnsToRemove)
                        {
                            cxns.remove(cxnToRemove);
                        }
                    }
                    // The break ends the scan after the first license server found missing from
                    // the discovered map, so at most one license server is removed per call.
                    break;
                }
            }
            for (SPServer serverToRemove : serversToRemove)
            {
                servers.remove(serverToRemove);
            }
            
            // This set stores all the iid's of the discovered servers.  Iid's that match an existing server are removed, so
            // what remains are the discovered servers that are new.
            HashSet<String> unmatchedServerIids = new HashSet<>(discoveredServers.keySet());
            
            // This loop updates all existing servers from their matching discovered server
            for (SPServer existingServer : servers)
            {
                String existingServerIid = existingServer.getInternalId();
                
                // A server with a null iid is never treated as discovered
                boolean updateDiscovered = existingServerIid != null && discoveredServers.containsKey(existingServerIid);
                // A key that is present but maps to null still counts as discovered and leaves the
                // unmatched set, but the existing server is left unchanged.
                if (updateDiscovered)
                {
                    SPServer discoveredServer = discoveredServers.get(existingServerIid);

                    if (discoveredServer != null)
                    {
                        existingServer.update(discoveredServer);
                    }
                    unmatchedServerIids.remove(existingServerIid);
                }
                // Runs for every server, so each merge resets the flag from scratch: a server
                // absent from this discovery becomes undiscovered.
                existingServer.setDiscovered(updateDiscovered);
            }

            // Now, we have a set of servers discovered from the service that are new.  We need to append any new servers to our internal
            // server list.
            for (String unmatchedServerIid : unmatchedServerIids)
            {                
                // Only the leftover keys are new. A new server is added only when it is non-null
                // and has a non-blank uuid, the value this class uses to tie connections and
                // importables to a server. It is stored as a clone, so later changes to the
                // discovered object do not reach the list.
                SPServer newDiscoveredServer = discoveredServers.get(unmatchedServerIid);

                if (newDiscoveredServer != null)
                {
                    String serverUuid = newDiscoveredServer.getUuid();
                    if (serverUuid != null && serverUuid.trim().length() > 0)
                    {
                        servers.add(cloneServer(newDiscoveredServer));
                    }                    
                }
            }
            
            // Repeat for connections
            HashSet<String> unmatchedCxnIids = new HashSet<>(discoveredCxns.keySet());
            for (SPCxn existingCxn : cxns)
            {
                String existingCxnIid = existingCxn.getInternalId();
                // Same rule as for servers: a null internal id or a missing key leaves the
                // connection undiscovered.
                boolean updateDiscovered = existingCxnIid != null && discoveredCxns.containsKey(existingCxnIid);
                if (updateDiscovered)
                {
                    SPCxn discoveredCxn = discoveredCxns.get(existingCxnIid);

                    if (discoveredCxn != null)
                    {
                        existingCxn.update(discoveredCxn);
                    }
                    
                    unmatchedCxnIids.remove(existingCxnIid);
                }
                existingCxn.setDiscovered(updateDiscovered);
            }

            // Now, we have a set of connections discovered from the service that are new.  We need to append any new connections to our
            // internal connection list.
            for (String unmatchedCxnIid : unmatchedCxnIids)
            {         
                SPCxn newDiscoveredCxn = discoveredCxns.get(unmatchedCxnIid);
                if (newDiscoveredCxn != null)
                {
                    String cxnUuid = newDiscoveredCxn.getUuid();
                    if (cxnUuid != null && cxnUuid.trim().length() > 0)
                    {
                        // New connections are stored as new SPCxn instances built from the
                        // discovered ones. No cleanup runs in this method, so undiscovered entries
                        // stay until a method that calls autoDeleteUnusedImportablesCxnsAndServers
                        // runs.
                        cxns.add(new SPCxn(newDiscoveredCxn));
                    }
                }
            }

        }
    }
    
    /**
     * Folds discovered importables in the same way as the server merge, matching existing entries
     * by internal id against the map keys, then runs the cleanup under the same lock. The cleanup
     * also reads the discovered flags of connections and servers, so the values those flags hold
     * at this call decide what is removed.
     */
    public final void mergeDiscoveredImportables(HashMap<String,SPImportable> discoveredImportables)
    {
        synchronized (this)
        {
            HashSet<String> unmatchedImportablesIids = new HashSet<>(discoveredImportables.keySet());
            for (SPImportable existingImportable : importables)
            {
                String existingImportableIid = existingImportable.getInternalId();
                boolean updateDiscovered = existingImportableIid != null && discoveredImportables.containsKey(existingImportableIid);
                if (updateDiscovered)
                {
                    SPImportable discoveredImportable = discoveredImportables.get(existingImportableIid);

                    if (discoveredImportable != null)
                    {
                        // Only the name and connection uuid are taken from the discovered
                        // importable. Every other field, including the last import info that the
                        // cleanup checks, keeps its existing value.
                        existingImportable.setName(discoveredImportable.getName());
                        existingImportable.setCxnUuid(discoveredImportable.getCxnUuid());
                    }

                    unmatchedImportablesIids.remove(existingImportableIid);
                }
                existingImportable.setDiscovered(updateDiscovered);
            }

            // Now, we have a set of importables discovered from the service that are new.  We need to append any new importables to our
            // internal importable list.
            for (String unmatchedImportableIid : unmatchedImportablesIids)
            {
                SPImportable newDiscoveredImportable = discoveredImportables.get(unmatchedImportableIid);
                
                if (newDiscoveredImportable != null)
                {
                    String importableUuid = newDiscoveredImportable.getUuid();
                    // A new importable is added as a clone, and only when its uuid is non-null and
                    // not blank.
                    if (importableUuid != null && importableUuid.trim().length() > 0)
                    {
                        importables.add(cloneImportable(newDiscoveredImportable));
                    }
                }                
            }
            
            // Runs after all flags are set, so importables missing from this discovery and never
            // imported are removed. That can in turn free their connections and servers.
            autoDeleteUnusedImportablesCxnsAndServers();            
        }
    }
    
    /**
     * Marks a server's SQLite connections as undiscovered, along with their importables, then runs
     * the cleanup, so the ones never imported are removed. A null server, or one with a null or
     * empty uuid, changes nothing.
     */
    public final void markSQLiteCxnsOfServerAsUndiscovered(SPServer server)
    {
        if (server != null)
        {
            String serverUuid = server.getUuid();
            if (serverUuid != null && serverUuid.length() > 0)
            {
                synchronized (this)
                {
                    // Mark the SQLite connections of this server, and the importables using them, as not discovered
                    for (SPCxn cxn : cxns)
                    {
                        if (cxn != null && cxn.isSQLite() && Objects.equals(cxn.getServerUuid(), serverUuid))
                        {
                            cxn.setDiscovered(false);
                            
                            for (SPImportable importable : importables)
                            {
                                // An importable is marked only when both its server uuid and its
                                // connection uuid match. An importable that points at this
                                // connection uuid under a different server uuid is left as it is.
                                if (importable != null && Objects.equals(serverUuid, importable.getServerUuid()) && Objects.equals(cxn.getUuid(), importable.getCxnUuid()))
                                {
                                    importable.setDiscovered(false);
                                }
                            }
                        }
                    }
                    
                    // The cleanup may remove the connections just marked, and then the server too
                    // if it has no connection left, is undiscovered and is not a license server.
                    autoDeleteUnusedImportablesCxnsAndServers();
                }                
            }
        }
    }
    
    /**
     * Removes entries that are neither discovered nor still needed, in three passes: importables,
     * then connections, then servers, so each pass sees what the previous one removed. It takes no
     * lock itself. Each of its callers here already holds the lock on this instance, and the
     * synchronized calls to getServerByUuid and getImportablesForServer re-enter that lock.
     */
    private final void autoDeleteUnusedImportablesCxnsAndServers()
    {
        // An importable is auto-deleted when it has never been imported and has not been discovered
        ArrayList<SPImportable> importablesToRemove = new ArrayList<>();
        for (SPImportable importable : importables)
        {
            // A last import info keeps an importable even when it is undiscovered. Example:
            // discovered false with a null getLastImportInfo is removed, while discovered false
            // with an import record is kept.
            if (!importable.getDiscovered() && importable.getLastImportInfo() == null)
            {
                importablesToRemove.add(importable);
            }
        }
        for (SPImportable importableToRemove : importablesToRemove)
        {
            importables.remove(importableToRemove);
        }
        
        // Find undiscovered cxns that have no associated importables
        ArrayList<SPCxn> cxnsToRemove = new ArrayList<>();
        for (SPCxn cxn : cxns)
        {
            String cxnUuid = cxn.getUuid();
            // A connection with a null uuid is never removed here, since no importable can be
            // matched to it.
            if (!cxn.getDiscovered() && cxnUuid != null)
            {            
                // Importables are matched by connection uuid against the list the first pass has
                // already pruned.
                boolean foundAtLeastOneImportable = false;
                for (SPImportable importable : importables)
                {
                    if (Objects.equals(importable.getCxnUuid(), cxnUuid))
                    {
                        foundAtLeastOneImportable = true;
                        break;
                    }                    
                }
                
                if (!foundAtLeastOneImportable)
                {
                    boolean canRemoveCxn = true;
                    
                    // The server database connection of a TT or SCM server is kept while that server has at least one importable
                    SPServer server = getServerByUuid(SPServer.class, cxn.getServerUuid());
                    if (server != null)
                    {
                        // The server's storing connection is the one whose storing equals
                        // getServerStoringValue(). Other undiscovered connections without
                        // importables are removed whatever the server type. Example: a TT server
                        // with storing value X and one importable on another of its connections
                        // keeps its connection with storing X, even though no importable uses that
                        // connection.
                        if (Objects.equals(cxn.getStoring(), server.getServerStoringValue()) && 
                            (server instanceof SPTTServer || server instanceof SPSCMServer))
                        {
                            // Counts importables by server uuid, on any of the server's
                            // connections, after the first pass removed the unused ones.
                            ArrayList<SPImportable> importablesForServer = getImportablesForServer(SPImportable.class, server.getUuid());
                            if (importablesForServer.size() > 0)
                            {
                                // Do not delete!
                                canRemoveCxn = false;
                            }
                        }
                    }

                    if (canRemoveCxn)
                    {
                        cxnsToRemove.add(cxn);
                    }                    
                }
            }            
        }
        for (SPCxn cxnToRemove : cxnsToRemove)
        {
            cxns.remove(cxnToRemove);
        }
        
        // Find undiscovered non-license servers that have no connections
        ArrayList<SPServer> serversToRemove = new ArrayList<>();
        for (SPServer server : servers)
        {
            String serverUuid = server.getUuid();
            // License servers are skipped here and left to the server merge, which removes them
            // when they drop out of discovery.
            if (!server.getDiscovered() && serverUuid != null && !(server instanceof SPLServer))
            {            
                boolean foundAtLeastOneCxn = false;
                for (SPCxn cxn : cxns)
                {
                    if (Objects.equals(cxn.getServerUuid(), serverUuid))
                    {
                        foundAtLeastOneCxn = true;
                        break;
                    }                    
                }
                
                // Example: an undiscovered server with uuid U whose last connection was removed in
                // pass two now has no connection with server uuid U and is removed. Importables
                // alone do not keep a server.
                if (!foundAtLeastOneCxn)
                {
                    serversToRemove.add(server);
                }                
            }            
        }
        for (SPServer serverToRemove : serversToRemove)
        {
            servers.remove(serverToRemove);
        }
    }
    
    // Remove an importable from the importables list
    public boolean removeImportable(SPImportable importable)
    {
        // Removes the stored importable whose internal id equals the argument's, not the argument
        // object itself, so a copy obtained elsewhere works too. Returns false for null, a null
        // internal id or no match. On success the cleanup runs, which can also remove the
        // connection and server it used.
        boolean removed = false;
        if (importable != null)
        {
            String iid = importable.getInternalId();
            if (iid != null)
            {
                synchronized (this)
                {
                    SPImportable importableToRemove = null;
                    
                    for (SPImportable importableIter : importables)
                    {
                        if (Objects.equals(importableIter.getInternalId(), iid))
                        {
                            importableToRemove = importableIter;
                            // Only the first match is removed; a second importable with the same
                            // internal id stays.
                            break;
                        }
                    }
                    
                    if (importableToRemove != null)
                    {
                        removed = importables.remove(importableToRemove);
                    }
                    
                    // Clean up whatever is left unused by the removal
                    if (removed)
                    {
                        autoDeleteUnusedImportablesCxnsAndServers();
                    }
                }
            }
        }
        return removed;
    }
    
    /**
     * Returns the live stored instance, not a copy, of the first server that is of class cls and
     * has this uuid. A null uuid or no match returns null. A server of another class with the same
     * uuid is skipped rather than causing a ClassCastException.
     */
    public final <T extends SPServer> T getServerByUuid(Class<T> cls, String serverUuid)
    {
        T server = null;
        if (serverUuid != null)
        {
            synchronized(this)
            {
                for (SPServer serverIter : servers)
                {
                    if (serverIter != null && cls.isInstance(serverIter))
                    {
                        if (Objects.equals(serverUuid, serverIter.getUuid()))
                        {
                            server = cls.cast(serverIter);
                            break;
                        }
                    }
                }                
            }
        }
        return server;
    }
    
    // Adds or updates a server and returns a private reference to the saved instance
    public final SPServer addUpdateServer(SPServer serverToAddUpdate)
    {
        // Matches by uuid across all server classes. An existing match is updated in place and
        // returned, so the caller gets the live instance. Otherwise a clone is stored, so later
        // changes to the argument do not reach the list. A null server or null uuid returns null
        // without changes, as does a server class that cloneServer does not handle.
        SPServer serverAddedOrUpdated = null;
        if (serverToAddUpdate != null)
        {
            String serverUuid = serverToAddUpdate.getUuid();
            if (serverUuid != null)
            {
                synchronized(this)
                {
                    SPServer existingServer = null;
                    for (SPServer serverIter : servers)
                    {
                        if (Objects.equals(serverUuid, serverIter.getUuid()))
                        {
                            existingServer = serverIter;
                            break;
                        }
                    }
                    if (existingServer != null)
                    {
                        existingServer.update(serverToAddUpdate);
                        serverAddedOrUpdated = existingServer;
                    }
                    else
                    {
                        serverAddedOrUpdated = cloneServer(serverToAddUpdate); 
                        if (serverAddedOrUpdated != null)
                        {
                            servers.add(serverAddedOrUpdated);
                        }
                    }
                }                
            }
        }
        return serverAddedOrUpdated;
    }
    
    // Gets a copy of the private cxns list
    public final ArrayList<SPCxn> getCxns()
    {
        // Copies element by element under the lock. The list is new but holds the live connection
        // objects.
        ArrayList<SPCxn> cxnsCopy = new ArrayList<>();
        synchronized(this)
        {            
            for (SPCxn cxn : cxns)
            {
                cxnsCopy.add(cxn);
            }            
        }
        return cxnsCopy;
    }
    
    // Gets all connections by storing
    public final ArrayList<SPCxn> getCxnsFromStoring(String storing)
    {
        ArrayList<SPCxn> cxnsStoring = new ArrayList<>();
        synchronized(this) // make safe copy
        {            
            for (SPCxn cxn : cxns)
            {
                // Objects.equals lets a null storing argument match connections whose storing is
                // null.
                if (Objects.equals(cxn.getStoring(), storing))
                {
                    cxnsStoring.add(cxn);
                }
            }            
        }
        return cxnsStoring;
    }
    
    // Gets all cxns for the specified server
    public final ArrayList<SPCxn> getCxnsForServer(SPServer server)
    {
        ArrayList<SPCxn> cxnsForServer = new ArrayList<>();
        if (server != null)
        {
            String serverUuid = server.getUuid();                    
            if (serverUuid != null)
            {
                synchronized(this)
                {
                    // Collects the server's connections in list order, then moves its storing
                    // connection to index 0. Example: connections A, B and C of this server, where
                    // B's storing equals getServerStoringValue(), give [B, A, C]. If several
                    // match, the last one found is the one moved.
                    SPCxn serverDbCxn = null; // Attempt to find the db connection and push it to the front
                    for (SPCxn cxn : cxns)
                    {                                        
                        if (Objects.equals(cxn.getServerUuid(),serverUuid))
                        {
                            cxnsForServer.add(cxn);
                            
                            if (Objects.equals(cxn.getStoring(), server.getServerStoringValue()))
                            {
                                serverDbCxn = cxn;
                            }
                        }
                    }                    
                    if (serverDbCxn != null)
                    {
                        // remove(Object) drops the first equal element, which is then reinserted
                        // at the front.
                        cxnsForServer.remove(serverDbCxn);
                        cxnsForServer.add(0,serverDbCxn);
                    }
                }                
            }
        }
        return cxnsForServer;
    }
    
    // Gets the cxn for the specified server that points to the storing location
    public final SPCxn getServerDbCxn(SPServer server)
    {
        // Returns the first connection whose server uuid and storing both match. If the server's
        // storing value is null, a connection with null storing matches. The storing value is read
        // before the lock is taken.
        SPCxn serverCxn = null;
        if (server != null)
        {
            String serverUuid = server.getUuid();
            if (serverUuid != null)
            {                
                String serverStoring = server.getServerStoringValue();
                synchronized(this)
                {
                    for (SPCxn cxn : cxns)
                    {
                        if (Objects.equals(serverUuid,cxn.getServerUuid()) &&
                            Objects.equals(serverStoring, cxn.getStoring()))
                        {
                            serverCxn = cxn;
                            break;
                        }
                    }
                }                
            }   
        }
        return serverCxn;
    }
    
    // Gets the server database cxn from the specified importable
    public final SPCxn getServerDbCxnFromImportable(SPImportable importable)
    {        
        // Returns null when the importable is null, its server is not stored, or that server has
        // no matching connection, since each step passes null on.
        SPServer parentServer = getParentServerFromImportable(importable);        
        return getServerDbCxn(parentServer);
    }
    
    // Gets the parent server of the specified importable
    public final SPServer getParentServerFromImportable(SPImportable importable)
    {        
        SPServer parentServer = null;
        if (importable != null)
        {
            // Looks the server up among the stored servers by the importable's server uuid; any
            // server class matches.
            parentServer = getServerByUuid(SPServer.class, importable.getServerUuid());
        }
        return parentServer;        
    }
    
    public final String generateRepSourceHostAndPort(SPImportable importable)
    {
        // Never returns null: missing data yields a message string instead, checked in order:
        // server, then address, then port. Example: address host with port 8080 gives host:8080,
        // and a server with an address but no port gives No port defined.
        String repSourceHostAndPort = null;
        SPServer parentServer = getParentServerFromImportable(importable);
        if (parentServer == null)
        {
            repSourceHostAndPort = "No server and port defined";
        }
        else
        {            
            String serverIpAddress = parentServer.getIpAddress();
            Integer serverPort = parentServer.getPort();
            if (serverIpAddress == null)
            {
                repSourceHostAndPort = "No server defined";
            }
            else if (serverPort == null)
            {
                repSourceHostAndPort = "No port defined";
            }
            else
            {
                // The repSourceHostAndPort is in "host:port" format
                repSourceHostAndPort = serverIpAddress + ":" + serverPort.toString();                
            }            
        }
        return repSourceHostAndPort;
    }
    
    public final SPCxn getCxnByUuid(String cxnUuid)
    {
        // Returns the live instance of the first connection with this uuid, or null for a null
        // uuid or no match.
        SPCxn c = null;
        if (cxnUuid != null)
        {
            synchronized(this)
            {
                for (SPCxn cxn : cxns)
                {
                    if (Objects.equals(cxn.getUuid(),cxnUuid))
                    {
                        c = cxn;
                        break;
                    }
                }
            }            
        }
        return c;
    }
    
    // Gets all importables of an SPImportable type
    public final <T extends SPImportable> ArrayList<T> getImportables(Class<T> cls)
    {
        // cls.isInstance also matches subclasses. The returned list is new, but its elements are
        // the stored instances.
        ArrayList<T> matchingImportables = new ArrayList<>();
        synchronized(this)
        {            
            for (SPImportable importable : importables)
            {
                if (importable != null && cls.isInstance(importable))
                {
                    matchingImportables.add(cls.cast(importable));
                }
            }            
        }
        return matchingImportables;
    }    
    
    /**
     * Matches on both class and internal id, so an importable with the right id but another class
     * is passed over and the search goes on.
     */
    public final <T extends SPImportable> T getImportableByIid(Class<T> cls, String importableIid)
    {
        T foundImportable = null;
        if (importableIid != null)
        {
            synchronized(this)
            {            
                for (SPImportable importable : importables)
                {
                    if (importable != null && cls.isInstance(importable))
                    {
                        if (Objects.equals(importable.getInternalId(),importableIid))
                        {
                            foundImportable = cls.cast(importable);
                            break;
                        }
                    }
                }            
            }
        }
        return foundImportable;
    }
    
    /**
     * Selects importables by their own server uuid field, without checking that the server or
     * connection still exists. A null uuid returns an empty list.
     */
    public final <T extends SPImportable> ArrayList<T> getImportablesForServer(Class<T> cls, String serverUuid)
    {
        ArrayList<T> importablesForServer = new ArrayList<>();
        if (serverUuid != null)
        {
            synchronized(this)
            {            
                for (SPImportable importable : importables)
                {
                    if (importable != null && cls.isInstance(importable))
                    {                    
                        if (Objects.equals(importable.getServerUuid(), serverUuid))
                        {
                            importablesForServer.add(cls.cast(importable));
                        }
                    }
                }            
            }
        }
        return importablesForServer;
    }
    
    public final SPImportableLSDb getImportableLSDb()
    {
        SPImportableLSDb lsDb = null;
        // Takes the first SPImportableLSDb in list order and ignores any others. Returns null when
        // there is none.
        ArrayList<SPImportableLSDb> lsDbs = getImportables(SPImportableLSDb.class);
        if (!lsDbs.isEmpty())
        {
            lsDb = lsDbs.get(0);
        }
        return lsDb;
    }    
    
    public void update(SPProductInfoSet piSet)
    {
        // The identity check is needed: updateImpl clears servers before iterating piSet.servers,
        // and with piSet being this same object that would empty the list and copy nothing. The
        // originals are not reset, so afterwards isDirty compares the new contents against the
        // last load or save.
        if (this != piSet)
        {
            // Both objects are locked, in the order given by lockFirst and lockSecond, before any
            // list is touched.
            synchronized (lockFirst(piSet))
            {
                synchronized (lockSecond(piSet))
                {
                    updateImpl(piSet);                    
                }
            }
        }
    }
   
    /**
     * Replaces the three lists with new instances built from piSet's elements, so the two sets
     * hold distinct element objects. The caller must hold the lock on piSet, and on this object
     * once it is shared. Servers or importables of classes the clone methods do not handle come
     * back null and are dropped.
     */
    private void updateImpl(SPProductInfoSet piSet)
    {
        servers.clear();
        for (SPServer server : piSet.servers)
        {
            SPServer serverClone = cloneServer(server);
            if (serverClone != null)
            {
                servers.add(serverClone);
            }
        }
        
        cxns.clear();
        for (SPCxn cxn : piSet.cxns)
        {
           cxns.add(new SPCxn(cxn));
        }
        
        importables.clear();
        for (SPImportable importable : piSet.importables)
        {
            SPImportable importableClone = cloneImportable(importable);
            if (importableClone != null)
            {
                importables.add(importableClone);
            }        
        }
    }

    @Override
    protected void syncOriginalValues()
    {
        // Rebuilds the snapshots from the live lists as new instances, so later in-place changes
        // to live elements do not alter them. It takes no lock itself: the constructors call it
        // before the object is returned, and writeToXml calls it while holding the lock.
        originalServers.clear();
        for (SPServer server : servers)
        {
            SPServer serverClone = cloneServer(server);
            if (serverClone != null)
            {
                originalServers.add(serverClone);
            }
        }
        
        originalCxns.clear();
        for (SPCxn cxn : cxns)
        {
           originalCxns.add(new SPCxn(cxn));
        }
        
        originalImportables.clear();
        for (SPImportable importable : importables)
        {
            SPImportable importableClone = cloneImportable(importable);
            if (importableClone != null)
            {
                originalImportables.add(importableClone);
            }        
        }
    }

    @Override
    protected boolean isDirty(boolean deep)
    {
        boolean dirty = false;
        synchronized(this)
        {
            // The shallow check compares each list with its snapshot using List.equals, which
            // needs the same size and pairwise-equal elements in the same order, so a reordering
            // alone makes the set dirty.
            dirty = !Objects.equals(originalServers, servers) || 
                    !Objects.equals(originalCxns, cxns) || 
                    !Objects.equals(originalImportables, importables);
            // Only when deep is requested and the lists match does each live element get asked for
            // its own isDirty, stopping at the first dirty one.
            if (!dirty && deep) {
                if (!dirty) {
                    for (SPServer server : servers) {                        
                        if (server.isDirty(deep)) {
                            dirty = true;
                            break;
                        }
                    }
                }
                if (!dirty) {
                    for (SPCxn cxn : cxns) {
                        if (cxn.isDirty(deep)) {
                            dirty = true;
                            break;
                        }
                    }
                }
                if (!dirty) {
                    for (SPImportable importable : importables) {
                        if (importable.isDirty(deep)) {
                            dirty = true;
                            break;
                        }
                    }
                }
            }
        }        
        return dirty;
    }
        
    @Override
    protected void writeToXml(XMLStreamWriter writer) throws XMLStreamException
    {
        // The whole write runs under the lock, so the XML and the new snapshots describe the same
        // state.
        synchronized(this)
        {
            // <productInfo>
            writer.writeStartElement("productInfo");

            // Each list is written inside its own wrapper element. An empty list still writes an
            // empty wrapper, which a StAX reader reports as a start event followed by an end
            // event, so the read methods stop at the same element either way.
            if (servers.size() > 0)
            {
                // <productServers>
                writer.writeStartElement("productServers");
                for (SPServer server: servers)
                {
                    server.writeToXml(writer);
                }
                // </productServers>
                writer.writeEndElement();
            }
            else
            {
                writer.writeEmptyElement("productServers");
            }


            if (cxns.size() > 0)
            {
                // <connections>
                writer.writeStartElement("connections");
                for (SPCxn cxn: cxns)
                {
                    cxn.writeToXml(writer);                        
                }
                // </connections>
                writer.writeEndElement();
            }
            else
            {
                writer.writeEmptyElement("connections");
            }


            if (importables.size() > 0)
            {
                // <importables>
                writer.writeStartElement("importables");
                for (SPImportable importable : importables)
                {
                    importable.writeToXml(writer);
                }
                // </importables>
                writer.writeEndElement();
            }
            else
            {
                writer.writeEmptyElement("importables");
            }

            // </productInfo>
            writer.writeEndElement();

            // Write is assumed to always be successful, so the written values become the original values
            syncOriginalValues();            
        }
    }
    
    @Override
    public boolean equals(Object thatObj)
    {
        boolean equals = false;
        if (thatObj == null)
        {
            equals = false;
        }
        else if (this == thatObj)
        {
            equals = true;
        }
        else if (!(thatObj instanceof SPProductInfoSet))
        {
            equals = false;
        }
        else
        {
            // Compares the three live lists in order with List.equals while holding both locks.
            // The snapshot lists play no part in the comparison.
            synchronized(lockFirst(thatObj))
            {
                synchronized(lockSecond(thatObj))
                {
                    SPProductInfoSet that = (SPProductInfoSet)thatObj;

                    equals = Objects.equals(this.servers, that.servers) &&
                            Objects.equals(this.cxns, that.cxns) &&
                            Objects.equals(this.importables, that.importables);
                }                
            }            
        }
        return equals;
    }    

    private void readProductServersElement(XMLStreamReader reader) throws XMLStreamException
    {        
        boolean done = false;
        // Reads until the productServers end tag. Each of the four known tags builds its server
        // class from the reader and is appended in document order, and any other start element is
        // ignored.
        while (reader.hasNext() && !done) {
            reader.next();            
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                SPServer server = null;
                if (reader.getLocalName().equals("licenseServer"))             
                {
                    server = new SPLServer(reader);
                } 
                else if (reader.getLocalName().equals("qawpServer"))               
                {
                    server = new SPQAWPServer(reader);
                }                   
                else if (reader.getLocalName().equals("ttServer"))               
                {
                    server = new SPTTServer(reader);
                }
                else if (reader.getLocalName().equals("scmServer"))               
                {
                    server = new SPSCMServer(reader);
                }
                if (server != null) {
                    servers.add(server); 
                }
            } else if (reader.getEventType() == XMLStreamReader.END_ELEMENT && reader.getLocalName().equals("productServers")) {
                done = true;                
            }
        }        
    }
    private void readConnectionsElement(XMLStreamReader reader) throws XMLStreamException
    {
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();            
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                // Only connection elements become connections; other start elements are passed
                // over until the connections end tag.
                if (reader.getLocalName().equals("connection"))             
                {
                    SPCxn cxn = new SPCxn(reader);          
                    cxns.add(cxn);            
                }
            } else if (reader.getEventType() == XMLStreamReader.END_ELEMENT && reader.getLocalName().equals("connections")) {
                done = true;                
            }
        }                
    }
    private void readImportablesElement(XMLStreamReader reader) throws XMLStreamException
    {
        boolean done = false;
        while (reader.hasNext() && !done) {
            reader.next();            
            if (reader.getEventType() == XMLStreamReader.START_ELEMENT) {
                SPImportable importable = null;
                // Same pattern as the server reader, applied to the four importable tags.
                if (reader.getLocalName().equals("lsDb"))
                {
                    importable = new SPImportableLSDb(reader);                      
                }
                else if (reader.getLocalName().equals("qawpDb"))               
                {
                    importable = new SPImportableQAWPDb(reader);
                }                   
                else if (reader.getLocalName().equals("ttProject"))               
                {
                    importable = new SPImportableTTProject(reader);
                }
                else if (reader.getLocalName().equals("scmMainline"))               
                {
                    importable = new SPImportableSCMMainline(reader);
                }
                if (importable != null) {
                    importables.add(importable); 
                }
            } else if (reader.getEventType() == XMLStreamReader.END_ELEMENT && reader.getLocalName().equals("importables")) {
                done = true;                
            }
        }                         
    }
    
    private SPServer cloneServer(SPServer serverToClone)
    {
        SPServer serverClone = null;
        if (serverToClone != null)
        {
            // Builds a new instance of the matching class through that class's own constructor. A
            // null argument, or a server of any other class, returns null, which updateImpl,
            // syncOriginalValues and addUpdateServer check for.
            if (serverToClone instanceof SPLServer)
            {
                serverClone = new SPLServer((SPLServer)serverToClone);
            }
            else if (serverToClone instanceof SPQAWPServer)
            {
                serverClone = new SPQAWPServer((SPQAWPServer)serverToClone);
            }                  
            else if (serverToClone instanceof SPTTServer)
            {
                serverClone = new SPTTServer((SPTTServer)serverToClone);
            }
            else if (serverToClone instanceof SPSCMServer)
            {
                serverClone = new SPSCMServer((SPSCMServer)serverToClone);
            }
        }
        return serverClone;
    }
    
    private SPImportable cloneImportable(SPImportable importableToClone)
    {
        SPImportable importableClone = null;
        if (importableToClone != null)
        {
            // Same as cloneServer for the four importable classes. A null argument or any other
            // class returns null.
            if (importableToClone instanceof SPImportableTTProject)
            {
                importableClone = new SPImportableTTProject((SPImportableTTProject)importableToClone);
            }
            else if (importableToClone instanceof SPImportableSCMMainline)
            {
                importableClone = new SPImportableSCMMainline((SPImportableSCMMainline)importableToClone);
            }                                 
            else if (importableToClone instanceof SPImportableQAWPDb)
            {
                importableClone = new SPImportableQAWPDb((SPImportableQAWPDb)importableToClone);
            }                               
            else if (importableToClone instanceof SPImportableLSDb)
            {
                importableClone = new SPImportableLSDb((SPImportableLSDb)importableToClone);
            }
        }
        return importableClone;
    }    
}
