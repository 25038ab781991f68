/*
 * Takes the first TT project database through a whole import on the service started by
 * DiscoveryTest: begin, wait out the backup, download, end and delete. The downloaded copy is
 * compared table by table with the project file in the product folder. It also checks the refusals
 * along the way: an unknown db, an unknown session, a second begin, and a delete while active. It
 * shows that another session's endImport leaves this import's state unchanged.
 */
package com.zenribex.almrp.si

import com.almworks.sqlite4java.SQLiteConnection
import com.almworks.sqlite4java.SQLiteStatement
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static com.zenribex.almrp.si.QueryControllerTest.get
import static com.zenribex.almrp.si.QueryControllerTest.login
import static com.zenribex.almrp.si.QueryControllerTest.query
import static com.zenribex.almrp.si.QueryErrorCodes.*

/** beginImport, getImportState, getImportDownload, endImport and deleteImport of a TestTrack project db. */
class ImportFlowTest {
    @BeforeClass
    static void start() { DiscoveryTest.start() }

    @AfterClass
    static void stop() { DiscoveryTest.stop() }

    /** Each table of the file with its rows. */
    static Map tables(File file) {
        // open(false) does not create a missing file. The connection is disposed in finally.
        SQLiteConnection db = new SQLiteConnection(file).open(false)
        try {
            Map tables = [:]
            SQLiteStatement st = db.prepare("SELECT name FROM sqlite_master WHERE type = 'table'")
            // Collects the table names first, then runs one SELECT * per table, storing each row
            // as a list of column values.
            while (st.step()) tables[st.columnString(0)] = []
            tables.each { name, rows ->
                st = db.prepare("SELECT * FROM ${name}")
                while (st.step()) rows << (0..<st.columnCount()).collect { st.columnValue(it) }
            }
            return tables
        } finally {
            db.dispose()
        }
    }

    @Test
    void backsUpAndHandsOutTheProjectDb() {
        String suuid = login()
        // The first project in getTTProjectsInfo order.
        String db = query('getTTProjectsInfo', [suuid: suuid]).ttProjectsInfo[0].uuid
        Map args = [suuid: suuid, dbuuid: db]
        String download = "/query/getImportDownload?suuid=${suuid}&dbuuid=${db}&forcedb=0"
        // Nothing can be downloaded before an import begins.
        assert get(download).responseCode == 404
        assert query('beginImport', [suuid: suuid, dbuuid: 'no-such-db']).errorCode == INVALID_DB_UUID
        assert query('beginImport', [suuid: 'nope', dbuuid: db]).errorCode == INVALID_SESSION
        assert query('beginImport', args).errorCode == SUCCESS
        // A second begin on the same database is refused while the first is active.
        assert query('beginImport', args).errorCode == IMPORT_ALREADY_ACTIVE
        Map state
        // Polls every 100 ms while the backup runs, with no upper bound.
        while ((state = query('getImportState', args)).stateCode == ImportStateCodes.BACKUP) sleep(100)
        // A full copy is ready, not a diff.
        assert state == [errorCode: SUCCESS, stateCode: ImportStateCodes.DOWNLOAD, isDiff: false]
        assert query('deleteImport', args).errorCode == IMPORT_ALREADY_ACTIVE
        // A second session under the same almrp uuid. Its endImport answers SUCCESS, but the state
        // below is unchanged.
        String other = query('createSession', [password: QueryControllerTest.DES.encrypt(''), auuid: 'almrp-1']).suuid
        assert query('endImport', [suuid: other, dbuuid: db]).errorCode == SUCCESS
        assert query('getImportState', args) == state

        File copy = new File('download.db')
        // The downloaded bytes are stored as download.db in the working directory.
        copy.bytes = get(download).inputStream.bytes
        Map source = tables(new File(DiscoveryTest.PRODUCTS, 'TestTrack/TTServDb/TTDbs/Sample Project/ttproj.db'))
        // The source must have TTPROJECTS, and every table and row must match.
        assert source.TTPROJECTS && tables(copy) == source

        assert query('endImport', args).errorCode == SUCCESS
        // After endImport the download is gone again, but backup.db stays in dbs/<uuid>.
        assert get(download).responseCode == 404
        assert new File("dbs/${db}/backup.db").exists()
        assert query('deleteImport', args).errorCode == SUCCESS
        // deleteImport removes the whole database folder.
        assert !new File("dbs/${db}").exists()
    }
}
