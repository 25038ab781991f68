/*
 * Boots the web application against a config store that points at a small in-process HTTP server
 * playing the import service, and checks that the import dispatcher copies a project's SQLite
 * database into an H2 warehouse. start builds two SQLite files and serves them through /query/
 * actions. It writes conf/almrpstore.xml with that server's port, and only then runs the
 * application, so the store names the port before the app starts. importNow enqueues one import,
 * polls until the dispatcher is idle, and reads the importable back from the live store so tests
 * can inspect its lastImportInfo.
 */
package com.zenribex.almrp.web

import almrpweb.Application
import com.sun.net.httpserver.HttpServer
import com.zenribex.almrp.config.SPImportableTTProject
import com.zenribex.almrp.importing.ImportArgs
import grails.boot.GrailsApp
import groovy.json.JsonOutput
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.jdbc.datasource.DriverManagerDataSource

/**
 * Runs ALMRPWeb on a store naming a TT server, its import service and an H2 warehouse; the import
 * service here takes only the DES-encrypted (empty) password, hands out the SQLite files it holds by
 * database UUID and knows no other database.
 */
class ImportDispatcherServiceTest {
    /**
     * The running Grails context. The fake service's handler also reads it at request time, so it
     * must be set before the first request arrives.
     */
    static def app
    static HttpServer si
    /**
     * Maps a database UUID to the SQLite file that getImportDownload hands out. beginImport
     * answers error 6 for any dbuuid that is not a key here, which is how P9 fails.
     */
    static Map<String, File> dbs = [:]
    /**
     * Uses the same URL as the store's warehouse. DB_CLOSE_DELAY=-1 keeps the named in-memory
     * database alive between connections, so the test reads the rows the application wrote in this
     * JVM.
     */
    static JdbcTemplate warehouse = new JdbcTemplate(new DriverManagerDataSource('jdbc:h2:mem:wh;DB_CLOSE_DELAY=-1'))

    /**
     * Deletes any leftover file so each run starts empty. Each statement then runs through its own
     * JdbcTemplate and DataSource, and the first connection creates the file.
     */
    static File sqlite(String name, String... sql) {
        File file = new File("${name}.db")
        file.delete()
        sql.each { new JdbcTemplate(new DriverManagerDataSource("jdbc:sqlite:${file.absolutePath}")).execute(it) }
        file
    }

    @BeforeClass
    static void start() {
        // The project database has one TTPROJECTS row: project 7 with server database id 3.
        dbs.P1 = sqlite('p1', 'CREATE TABLE TTPROJECTS (PROJECTID INTEGER, TTPROJNAME TEXT, TTPROJUUID TEXT, TTSERVUUID TEXT, TTPROJVERS TEXT, TTSERVDBID INTEGER)',
                "INSERT INTO TTPROJECTS VALUES (7, 'Alpha', 'P1', 'TTS', '2016', 3)")
        // The server database's record 3 matches TTSERVDBID 3. The warehouse row is expected to
        // carry its id and 'Alpha on server'.
        dbs.SRV = sqlite('srv', 'CREATE TABLE TTDBS (idRecord INTEGER, DbDesc TEXT, Active INTEGER, TTProjUUID TEXT)',
                "INSERT INTO TTDBS VALUES (3, 'Alpha on server', 1, 'P1')")
        // Port 0 lets the system pick a free port. Backlog 0 takes the system default.
        si = HttpServer.create(new InetSocketAddress(0), 0)
        si.createContext('/query/') { ex ->
            Map p = ex.requestURI.rawQuery.split('&')*.split('=', 2).collectEntries { [it[0], URLDecoder.decode(it[1], 'UTF-8')] }
            // The action is the path after the prefix; for example /query/beginImport gives
            // beginImport.
            String action = ex.requestURI.path - '/query/'
            // getImportDownload returns raw file bytes. Every other action answers JSON with suuid
            // S1 and stateCode 2. errorCode is 1 for createSession when the password differs from
            // the app's encryption of the empty string, 6 for beginImport on an unknown dbuuid,
            // and 0 otherwise.
            byte[] body = action == 'getImportDownload' ? dbs[p.dbuuid].bytes :
                    JsonOutput.toJson([errorCode: action == 'createSession' && p.password != app.getBean('siClientService').encrypt('') ? 1 :
                            action == 'beginImport' && !dbs[p.dbuuid] ? 6 : 0, suuid: 'S1', stateCode: 2]).bytes
            // Sends the exact length as a fixed-length body. withStream then closes the stream,
            // which ends the exchange.
            ex.sendResponseHeaders(200, body.length)
            ex.responseBody.withStream { it << body }
        }
        si.start()
        new File('conf').mkdirs()
        // One TT server TTS served through the import service, its server database on connection
        // SRV, and two TT projects, P1 and P9. There is also a mainline whose server SCM is not
        // listed. The importer port is read from the already bound HttpServer.
        new File('conf/almrpstore.xml').text = """<configStore version="1"><serverUuid>A1</serverUuid>
<dataWarehouse><warehouse><driver>org.h2.Driver</driver><url>jdbc:h2:mem:wh;DB_CLOSE_DELAY=-1</url></warehouse></dataWarehouse>
<productInfo><productServers><ttServer><ipAddress>localhost</ipAddress><uuid>TTS</uuid><port>99</port><useSi>true</useSi></ttServer></productServers>
<connections><connection><type>SQLite</type><uuid>SRV</uuid><storing>Server Database</storing><serverUuid>TTS</serverUuid></connection></connections>
<importables><ttProject><name>Alpha</name><uuid>P1</uuid><serverUuid>TTS</serverUuid></ttProject>
<ttProject><name>Gone</name><uuid>P9</uuid><serverUuid>TTS</serverUuid></ttProject>
<scmMainline><name>Main</name><uuid>M1</uuid><serverUuid>SCM</serverUuid></scmMainline></importables></productInfo>
<sqliteImporters><sqliteImporter><ipAddress>localhost</ipAddress><uuid>SI</uuid><port>${si.address.port}</port></sqliteImporter></sqliteImporters>
</configStore>"""
        // Port 0 starts the web server on a free port.
        app = GrailsApp.run(Application, '--server.port=0')
    }

    @AfterClass
    static void stop() {
        // The ?. operator skips close when start failed before assigning app or si.
        app?.close()
        si?.stop(0)
    }

    /**
     * The iid has the form server__project, e.g. TTS__P1. The same iid is passed twice to
     * ImportArgs, and the username given here is what lastImportInfo.username is checked against.
     */
    static def importNow(String iid, Class cls = SPImportableTTProject) {
        def dispatcher = app.getBean('importDispatcherService')
        dispatcher.enqueue(new ImportArgs(iid, cls, iid, 'ada', false, false))
        // Waits at most 100 × 100 ms = 10 s for the queue to empty.
        for (int i = 0; i < 100 && dispatcher.state.enqueuedImportableIids; i++) {
            sleep(100)
        }
        // An empty queue alone could mean the import was only dequeued. Requiring no active log
        // file as well means it has finished.
        assert !dispatcher.state.enqueuedImportableIids && !dispatcher.state.activeLogFilePaths
        // Reads from the live store, so lastImportInfo reflects the import just run.
        app.getBean('configStoreService').store.productInfoSet.getImportableByIid(cls, iid)
    }

    @Test
    void importsProjectIntoWarehouseAndReimportReplacesItsRows() {
        // Running the import twice and then finding exactly one warehouse row shows that a
        // reimport replaces the rows instead of appending.
        2.times {
            def project = importNow('TTS__P1')
            assert project.lastImportInfo.succeeded && project.lastImportInfo.username == 'ada'
            assert new File(project.lastImportInfo.logfile).text.contains('Mapped 1 rows of TTPROJECTS')
        }
        // The P1 row joined with the SRV row 3 gives TT_SERVER_PROJECT_ID 3 and its DbDesc as
        // TT_SERVER_PROJECT_NAME.
        assert warehouse.queryForList('SELECT * FROM TT_PROJECT') == [[SOURCE_ID: 1L, PROJECT_ID: 7L, TT_PROJECT_NAME: 'Alpha',
                TT_PROJECT_UUID: 'P1', TT_SERVER_UUID: 'TTS', TT_PROJECT_VERSION: '2016', TT_SERVER_DBID: 3L,
                TT_SERVER_PROJECT_ID: 3L, TT_SERVER_PROJECT_NAME: 'Alpha on server']]
    }

    @Test
    void unknownProjectDbFailsWithReasonAndKindWithoutAdapterIsSkipped() {
        // P9 is in the store but not in dbs, so the fake service answers beginImport with error 6.
        def project = importNow('TTS__P9')
        assert !project.lastImportInfo.succeeded
        String log = new File(project.lastImportInfo.logfile).text
        assert log.contains('beginImport P9: error 6, database unknown to the import service') && log.contains('Status: failed')
        // The mainline import leaves no lastImportInfo at all, rather than a failed one.
        assert importNow('SCM__M1', com.zenribex.almrp.config.SPImportableSCMMainline).lastImportInfo == null
    }
}
