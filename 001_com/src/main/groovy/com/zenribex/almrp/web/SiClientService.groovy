/*
 * Talks to an import service over HTTP GET: url builds the request, and call fetches it and parses
 * the JSON into a Map. openSession and closeSession bracket the other actions with a session id
 * (suuid). discover uses that session to read the server info and TestTrack projects, builds new
 * SPServer, SPCxn and SPImportableTTProject objects from them, and hands these to the store's
 * merge methods.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPCxn
import com.zenribex.almrp.config.SPImportable
import com.zenribex.almrp.config.SPImportableTTProject
import com.zenribex.almrp.config.SPLServer
import com.zenribex.almrp.config.SPQAWPServer
import com.zenribex.almrp.config.SPSQLiteImporter
import com.zenribex.almrp.config.SPServer
import com.zenribex.almrp.config.SPTTServer
import groovy.json.JsonSlurper
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

/**
 * The HTTP client of the import service (its REST actions under /query/<action>, answering JSON
 * with an errorCode). Passwords go to it DES-encrypted, the way it decrypts them. discover merges
 * the servers, SQLite databases and TestTrack projects it reports into the store.
 */
@Service
class SiClientService {
    /**
     * These are the errorCode values that errorText names; any other value gets a generic text.
     */
    static final int SUCCESS = 0
    static final int INVALID_PASSWORD = 1
    static final int ALMRP_BIND_CONFLICT = 2
    /**
     * Maps a reported product type to the class built for it. merge skips servers of any other
     * type but still builds connections for their databases.
     */
    static final Map<String, Class> SERVER_TYPES = ['TestTrack Pro': SPTTServer, 'License Server': SPLServer, 'QA Wizard Pro': SPQAWPServer]

    @Autowired
    ConfigStoreService configStoreService

    URL url(SPSQLiteImporter importer, String action, Map params = [:]) {
        // Keys are not encoded. Values go through String.valueOf, so null is sent as null.
        // Example: [suuid: 'a b'] gives suuid=a+b.
        String query = params.collect { k, v -> "${k}=${URLEncoder.encode(String.valueOf(v), 'UTF-8')}" }.join('&')
        // The question mark is added only when there are parameters.
        new URL("http://${importer.ipAddress}:${importer.port}/query/${action}${query ? '?' + query : ''}")
    }

    /** The stored importer on the host, if any. */
    SPSQLiteImporter importerOn(String host) {
        // A null or empty host never matches, so the result is null rather than the first
        // importer.
        configStoreService.store.sqliteImporterSet.all.find { host && it.ipAddress == host }
    }

    /** Runs the action and gives its JSON answer as a Map. */
    Map call(SPSQLiteImporter importer, String action, Map params = [:]) {
        // Connection and JSON parse failures are not caught here; they reach the caller.
        new JsonSlurper().parseText(url(importer, action, params).getText('UTF-8')) as Map
    }

    static String errorText(errorCode) {
        // Example: 1 gives the refusal text, and 7 gives The import service answered error 7.
        [(INVALID_PASSWORD): 'The import service refused the password.',
         (ALMRP_BIND_CONFLICT): 'The import service is bound to another server.'][errorCode] ?: "The import service answered error ${errorCode}.".toString()
    }

    String encrypt(String clearText) {
        // Each call builds a new cipher from a passphrase and salt fixed in this method.
        Cipher cipher = Cipher.getInstance('PBEWithMD5AndDES')
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance('PBEWithMD5AndDES').generateSecret(new PBEKeySpec('<des-passphrase>'.toCharArray())),
                new PBEParameterSpec([0x5A, 0x17, 0x3C, 0x66, 0x0B, 0x42, 0x71, 0x28] as byte[], 19))
        // Null clear text encrypts as empty input. The ciphertext is returned as Base64.
        cipher.doFinal((clearText ?: '').getBytes('UTF-8')).encodeBase64().toString()
    }

    /** createSession with the importer's password for this ALMRPWeb: the answer's errorCode and suuid. */
    Map openSession(SPSQLiteImporter importer) {
        // auuid identifies this installation by the store's serverUuid.
        call(importer, 'createSession', [password: encrypt(importer.passwordDecrypted), auuid: configStoreService.store.serverUuid])
    }

    Map closeSession(SPSQLiteImporter importer, String suuid) {
        call(importer, 'closeSession', [suuid: suuid])
    }

    /** Opens a session, merges what the service reports and sets the importer's uuid; gives createSession's answer. */
    Map discover(SPSQLiteImporter importer) {
        Map session = openSession(importer)
        // On any other errorCode, nothing is read or changed, and the failed answer is returned
        // for the caller to report.
        if (session.errorCode == SUCCESS) {
            try {
                Map serverInfo = call(importer, 'getServerInfo', [suuid: session.suuid]).serverInfo as Map
                List projects = call(importer, 'getTTProjectsInfo', [suuid: session.suuid]).ttProjectsInfo as List
                // Set before merge, because every connection built there copies importer.uuid.
                importer.uuid = serverInfo.uuid
                merge(importer, serverInfo.productServers as List, projects)
            } finally {
                // Runs in finally, so the session closes even when reading or merging throws; the
                // exception still propagates.
                closeSession(importer, session.suuid as String)
            }
        }
        session
    }

    private void merge(SPSQLiteImporter importer, List productServers, List projects) {
        HashMap<String, SPServer> servers = [:]
        HashMap<String, SPCxn> cxns = [:]
        HashMap<String, SPImportable> importables = [:]
        Map<String, String> cxnUuidOfDb = [:]
        productServers.each { ps ->
            SPServer server = SERVER_TYPES[ps.type]?.newInstance(importer.ipAddress, ps.uuid, null, true, true)
            if (server != null) {
                servers[server.internalId] = server
            }
            ps.sqliteDbs.each { db ->
                cxnUuidOfDb[db.uuid] = db.cxnUuid
                // The connection is named after the project with the same uuid, or after the
                // database's storing value when no project matches.
                String dbName = projects.find { it.uuid == db.uuid }?.name ?: db.storing
                SPCxn cxn = new SPCxn(dbName, null, null, 'SQLite', importer.ipAddress, null, dbName, null, null, null, ps.type,
                        db.cxnUuid, db.storing, null, null, importer.uuid, ps.uuid, true, null)
                cxns[cxn.internalId] = cxn
            }
        }
        projects.each { p ->
            SPImportable project = new SPImportableTTProject(p.name, false, false, true, null, null, null, null, null, null, null, null,
                    p.uuid, cxnUuidOfDb[p.uuid], p.serverUuid, null)
            importables[project.internalId] = project
        }
        def productInfoSet = configStoreService.store.productInfoSet
        // Servers and connections are merged before the importables.
        productInfoSet.mergeDiscoveredServersAndCxns(servers, cxns)
        productInfoSet.mergeDiscoveredImportables(importables)
    }
}
