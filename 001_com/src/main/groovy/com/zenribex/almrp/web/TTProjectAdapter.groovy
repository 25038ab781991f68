/*
 * Imports one TestTrack project into the warehouse. runImport finds the project's SOURCE_ID, then
 * either purges that source or, through the import service chosen for the project, downloads the
 * project database (and a SQLite server database) and replaces the source's rows with
 * ProjectMapper. download drives beginImport, getImportState and endImport; si and checked turn a
 * nonzero errorCode into an exception. The session is closed and the temporary files deleted
 * however the import ends.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.DatabaseHelper
import com.zenribex.almrp.ExternalLogger
import com.zenribex.almrp.config.SPConfigStore
import com.zenribex.almrp.config.SPCxn
import com.zenribex.almrp.config.SPImportable
import com.zenribex.almrp.config.SPSQLiteImporter
import com.zenribex.almrp.config.SPServer
import com.zenribex.almrp.config.SPWarehouse
import com.zenribex.almrp.importing.ImportArgs
import com.zenribex.almrp.tt.ProjectMapper
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.jdbc.datasource.DriverManagerDataSource
import org.springframework.stereotype.Component

import javax.sql.DataSource

/**
 * Imports a TestTrack project: downloads its SQLite database (and the TestTrack server's, for the
 * server project id and name in TTDBS) through the import service bound to the project's server,
 * and maps TTPROJECTS into the warehouse's TT_PROJECT with ProjectMapper. The project's rows keep
 * the SOURCE_ID they were first given; an import replaces them.
 */
@Component('ttProjectAdapter')
class TTProjectAdapter {
    /**
     * getImportState codes: STATE_BACKUP means keep waiting, STATE_DOWNLOAD means the backup is
     * ready; any other code fails the download.
     */
    static final int STATE_BACKUP = 1
    static final int STATE_DOWNLOAD = 2
    /**
     * Texts used by checked; a code not listed here reads as unknown error.
     */
    static final Map<Integer, String> SI_ERRORS = [1: 'wrong password', 2: 'bound to another ALMRP server', 3: 'invalid session',
            4: 'invalid ALMRP UUID', 5: 'an import of this database is already active', 6: 'database unknown to the import service']
    static final String CREATE_TT_PROJECT = 'CREATE TABLE IF NOT EXISTS TT_PROJECT (SOURCE_ID BIGINT, PROJECT_ID BIGINT, ' +
            'TT_PROJECT_NAME VARCHAR(255), TT_PROJECT_UUID VARCHAR(255), TT_SERVER_UUID VARCHAR(255), TT_PROJECT_VERSION VARCHAR(255), ' +
            'TT_SERVER_DBID BIGINT, TT_SERVER_PROJECT_ID BIGINT, TT_SERVER_PROJECT_NAME VARCHAR(255))'

    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    SiClientService siClientService

    void runImport(SPImportable project, ImportArgs args, ExternalLogger importLog) {
        SPConfigStore store = configStoreService.store
        SPWarehouse warehouse = store.warehouse
        if (warehouse == null) {
            throw new IllegalStateException('No data warehouse is set.')
        }
        JdbcTemplate wh = new JdbcTemplate(dataSource(warehouse.driver, warehouse.url, warehouse.userDecrypted, warehouse.passwordDecrypted))
        wh.execute(CREATE_TT_PROJECT)
        // A known project keeps its SOURCE_ID; a new one gets the highest plus one. Example: ids 1
        // and 2 in use give 3; an empty table gives 1.
        Long sourceId = wh.queryForList('SELECT SOURCE_ID FROM TT_PROJECT WHERE TT_PROJECT_UUID = ?', Long, project.uuid)[0] ?:
                wh.queryForObject('SELECT COALESCE(MAX(SOURCE_ID), 0) + 1 FROM TT_PROJECT', Long)
        // Purging needs no import service; for a project never imported it deletes 0 rows.
        if (args.purgeOnly) {
            importLog.logInfo("Purged ${wh.update('DELETE FROM TT_PROJECT WHERE SOURCE_ID = ?', sourceId)} rows of source ${sourceId}.")
            return
        }
        SPServer server = store.productInfoSet.getParentServerFromImportable(project)
        SPCxn projectCxn = store.productInfoSet.getCxnByUuid(project.cxnUuid)
        SPCxn serverCxn = store.productInfoSet.getServerDbCxn(server)
        // An importer matching the project connection's siUuid comes first; the null check stops a
        // null siUuid from matching. Otherwise the importer on the server's host is used, and only
        // if the server uses the service.
        SPSQLiteImporter importer = store.sqliteImporterSet.all.find { it.uuid != null && it.uuid == projectCxn?.siUuid } ?:
                (server?.useSi ? siClientService.importerOn(server.ipAddress) : null)
        if (importer == null) {
            throw new IllegalStateException("No import service is bound to the TestTrack server of ${project.name}.")
        }
        if (serverCxn == null) {
            throw new IllegalStateException("No server database connection is known for the TestTrack server of ${project.name}.")
        }
        List<File> files = []
        try {
            String suuid = checked('createSession', [:], siClientService.openSession(importer)).suuid
            importLog.logInfo("Session opened with the import service at ${importer.ipAddress}:${importer.port}.")
            try {
                // The project file goes in first, so files[0] is the project database and files[1]
                // the server database, as the SQLite URLs below assume.
                files << download(importer, suuid, project.uuid, importLog)
                DataSource serverDb
                // A SQLite server database must be downloaded through the same session; other
                // types are reached directly with their own driver and credentials.
                if (new DatabaseHelper().isSQLite(serverCxn.type)) {
                    files << download(importer, suuid, serverCxn.uuid, importLog)
                    serverDb = dataSource(null, "jdbc:sqlite:${files[1].absolutePath}", null, null)
                } else {
                    serverDb = dataSource(serverCxn.driver, serverCxn.url, serverCxn.userDecrypted, serverCxn.passwordDecrypted)
                }
                DataSource projectDb = dataSource(null, "jdbc:sqlite:${files[0].absolutePath}", null, null)
                Long projectId = new JdbcTemplate(projectDb).queryForList('SELECT PROJECTID FROM TTPROJECTS WHERE TTPROJUUID = ?', Long, project.uuid)[0]
                // Deleting just before mapping replaces the source's rows; a failure earlier
                // leaves the old rows in place.
                importLog.logInfo("Replacing ${wh.update('DELETE FROM TT_PROJECT WHERE SOURCE_ID = ?', sourceId)} rows of source ${sourceId} in TT_PROJECT.")
                int rows = new ProjectMapper().map(projectDb, wh.dataSource, serverDb, sourceId, projectId)
                importLog.logInfo("Mapped ${rows} rows of TTPROJECTS into TT_PROJECT (source ${sourceId}, project ${projectId}).")
            } finally {
                // In finally so the service session is freed even when a download or the mapping
                // throws.
                si(importer, 'closeSession', [suuid: suuid])
            }
        } finally {
            files*.delete()
        }
    }

    /** Backs the database up on the import service, waits for the backup and downloads it to a temporary file. */
    private File download(SPSQLiteImporter importer, String suuid, String dbuuid, ExternalLogger importLog) {
        Map params = [suuid: suuid, dbuuid: dbuuid]
        si(importer, 'beginImport', params)
        try {
            int state
            // Polls every 250 ms while the service reports STATE_BACKUP.
            while ((state = si(importer, 'getImportState', params).stateCode as int) == STATE_BACKUP) {
                sleep(250)
            }
            if (state != STATE_DOWNLOAD) {
                throw new IllegalStateException("The import service could not back up database ${dbuuid} (state ${state}).")
            }
            File file = File.createTempFile('ttimport', '.db')
            // createTempFile leaves an empty file; the left shift writes the download stream into
            // it.
            siClientService.url(importer, 'getImportDownload', params + [forcedb: '0']).withInputStream { file << it }
            importLog.logInfo("Downloaded database ${dbuuid} (${file.length()} bytes).")
            return file
        } finally {
            // endImport runs even when waiting or downloading fails, ending the import begun
            // above.
            si(importer, 'endImport', params)
        }
    }

    private Map si(SPSQLiteImporter importer, String action, Map params) {
        checked(action, params, siClientService.call(importer, action, params))
    }

    private static Map checked(String action, Map params, Map answer) {
        // Zero is success; a missing errorCode fails too. Example: 5 gives 'error 5, an import of
        // this database is already active'.
        if (answer.errorCode != 0) {
            throw new IllegalStateException("The import service refused ${action} ${params.dbuuid ?: ''}: error ${answer.errorCode}, ${SI_ERRORS[answer.errorCode as Integer] ?: 'unknown error'}.")
        }
        answer
    }

    /**
     * Without a driver the class is left unset and DriverManager picks one from the URL, as for
     * the jdbc:sqlite URLs.
     */
    private static DataSource dataSource(String driver, String url, String user, String password) {
        DriverManagerDataSource dataSource = new DriverManagerDataSource(url, user, password)
        if (driver) {
            dataSource.driverClassName = driver
        }
        dataSource
    }
}
