/*
 * Copies SQLite databases into per-UUID folders under the configured database directory, deletes
 * those copies, and reads project lists and identifier values from server databases. A backup runs
 * on a background thread and reports its outcome only through a caller-supplied callback. Backups
 * and deletions for the same UUID synchronize on one shared lock object, so a deletion cannot
 * interleave with a running backup of that UUID. Project lists come either from a JDBC database or
 * from a SQLite file, and both paths build maps with identical keys, so callers can treat the
 * results alike.
 */
package com.zenribex.almrp.si

import com.almworks.sqlite4java.SQLiteBackup
import com.almworks.sqlite4java.SQLiteConnection
import com.almworks.sqlite4java.SQLiteConstants
import com.almworks.sqlite4java.SQLiteException
import com.almworks.sqlite4java.SQLiteStatement

import grails.util.Holders

import groovy.util.logging.Slf4j

import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Statement
import java.util.concurrent.ConcurrentHashMap

import org.springframework.stereotype.Service

@Service
@Slf4j
class DbService {
  /**
   * Looked up from the application context when the service is constructed; its getDbDir() is the
   * root under which every per-UUID backup folder is created.
   */
  def configService = Holders.grailsApplication.mainContext.getBean("configService")

  /**
   * Static, so every instance shares one lock per UUID; entries are added but never removed.
   */
  private static final def dbLocks = new ConcurrentHashMap()

  private static final String SELECT_TTPROJECTINFO = "SELECT DbPath, TTProjUUID, DbDesc, TTProjVers, TTProjName, RDBMSConn FROM TTDBS WHERE Active = 1"
  private static final String SELECT_UUID_TT_LS = "SELECT OptValue FROM RDBMSOPTNS WHERE OptDesc = 'ConnUUID'"

  /**
   * If two threads race on a new UUID, putIfAbsent keeps only the first object stored and both
   * threads then re-read the map, so both synchronize on that same object.
   */
  private getDbLock(String dbUuid) {
    def dbLock = dbLocks.get(dbUuid)
    if (dbLock == null) {
      dbLocks.putIfAbsent(dbUuid, new Object())
      dbLock = dbLocks.get(dbUuid)
    }
    return dbLock
  }

  /**
   * Removes the diff, old and current backup files, then the folder if it is empty. A null or
   * empty UUID does nothing. Failures are collected into one message and logged once at error
   * level.
   */
  def deleteSqliteBackupState(String dbUuid) {
    if (dbUuid) {
      def dbLock = getDbLock(dbUuid)
      synchronized (dbLock) {
        Boolean deleted = true
        StringBuilder errorMessageBuilder = new StringBuilder()
        File dbDirFile = new File(configService.getDbDir(), dbUuid)
        File backupFile = new File(dbDirFile, ImportStateCodes.FNAME_BACKUP)
        File oldBackupFile = new File(dbDirFile, ImportStateCodes.FNAME_BACKUPOLD)
        File diffFile = new File(dbDirFile, ImportStateCodes.FNAME_BACKUPDIFF)
        // Each deletion is attempted even if an earlier one failed, because the result is recorded
        // in a flag instead of returning early.
        if (!deleteLocalSqliteFile(diffFile, errorMessageBuilder)) { deleted = false }
        if (!deleteLocalSqliteFile(oldBackupFile, errorMessageBuilder)) { deleted = false }
        if (!deleteLocalSqliteFile(backupFile, errorMessageBuilder)) { deleted = false }
        try {
          // The folder is removed only when it has no entries left, so any file that was not
          // deleted keeps the folder in place.
          if (dbDirFile.exists() && dbDirFile.isDirectory() && (dbDirFile.list().length <= 0)) {
            dbDirFile.delete()
          }
        } catch (Exception e) {
          deleted = false
          errorMessageBuilder.append("Unable to delete empty SQLite directory. [${e?.class?.name}] ${e?.message} ${dbDirFile?.absolutePath} ")
        }
        if (!deleted) {
          log.error(errorMessageBuilder.toString())
        }
      }
    }
  }

  /**
   * Returns the started Thread, or null without calling the callback when dbInfo is null. The
   * callback gets (uuid, backedUp, importFilePath, isDiff, fullDbFilePath); on every path in this
   * method isDiff stays false and fullDbFilePath equals importFilePath.
   */
  def beginBackupSqliteDb(SqliteDbInfo dbInfo, backupDoneFn) {
    if (dbInfo != null) {
      def backupThread = Thread.start {
        def dbLock = getDbLock(dbInfo.dbUuid)
        synchronized (dbLock) {
            Boolean backedUp = false
            // Starts empty so the callback still gets a string if an exception occurs before the
            // output path is known, for example while resolving the database directory.
            String importFilePath = ""
            String fullDbFilePath = ""
            Boolean isDiff = false
            try {
              log.info("Beginning backup of Sqlite Db " + dbInfo.dbUuid)
              File dbDirFile = new File(configService.getDbDir(), dbInfo.dbUuid)
              if (!dbDirFile.exists()) {
                dbDirFile.mkdirs()
              }
              def outputFile = new File(dbDirFile, ImportStateCodes.FNAME_BACKUP)
              importFilePath = outputFile.absolutePath
              fullDbFilePath = importFilePath
              log.info("Executing diff")
              // When a previous backup exists, it is renamed to the old-backup name, replacing any
              // earlier old copy. At most one prior generation is therefore kept beside the new
              // backup.
              Boolean tryDiff = outputFile.exists()
              File oldBackupFile
              if (tryDiff) {
                log.info("Output file existed, renaming old so new can be created")
                oldBackupFile = new File(dbDirFile, ImportStateCodes.FNAME_BACKUPOLD)
                if (oldBackupFile.exists()) {
                  oldBackupFile.delete()
                }
                outputFile.renameTo(oldBackupFile)
                outputFile = new File(dbDirFile, ImportStateCodes.FNAME_BACKUP)
              }
              log.info("Backing up sqlite database...")
              // backupSqliteDb catches its own failures and returns false instead of throwing, so
              // backedUp carries the result to the callback.
              backedUp = backupSqliteDb(dbInfo?.dbFilePath, importFilePath)
              log.info("Sqlite database " + dbInfo.dbUuid + " backed up successfully.")
            } catch (Exception e) {
              log.error("Unable to backup or diff sqlite database. [${e?.class?.name}] ${e.message}")
            } finally {
              // Runs on both success and failure, while the per-UUID lock is still held, so the
              // callback runs before any waiting delete or backup for the same UUID can start.
              backupDoneFn.call(dbInfo?.dbUuid, backedUp, importFilePath, isDiff, fullDbFilePath)
            }
        }
      }
      return backupThread
    } else {
      return null
    }
  }

  /**
   * Returns false when the file is there and cannot be deleted, or checking or deleting it throws.
   * A missing file counts as success.
   */
  private Boolean deleteLocalSqliteFile(File f, StringBuilder errorMessageBuilder) {
    Boolean deleted = true
    try {
      if (f?.exists() && !f.delete()) {
        deleted = false
        errorMessageBuilder.append("Unable to delete local SQLite file. ${f.absolutePath} ")
      }
    } catch (Exception e) {
      deleted = false
      errorMessageBuilder.append("Unable to delete local SQLite file. [${e?.class?.name}] ${e?.message} ")
    }
    return deleted
  }

  /**
   * Uses the SQLite online backup API on an open source connection, copying up to 5 pages per
   * step. Because open(false) does not create a file, a missing source throws and the method
   * returns false. Any exception is logged and turned into a false result.
   */
  private Boolean backupSqliteDb(String inputFilePath, String outputFilePath) {
    Boolean backedUp = false
    try {
      log.info("Gathering information about sqlite file...")
      def inputFile = new File(inputFilePath)
      def outputFile = new File(outputFilePath)
      // Removes any existing file at the target path before the backup initializes its output
      // there.
      if (outputFile.exists()) {
        outputFile.delete()
      }
      log.info("Creating SQLite Connection...")
      SQLiteConnection sourceDb = new SQLiteConnection(inputFile)
      try {
        sourceDb.open(false)
        log.info("Initializing backup...")
        SQLiteBackup backup = sourceDb.initializeBackup(outputFile)
        try {
          while (!backup.isFinished()) {
            try {
              backup.backupStep(5)
            } catch (SQLiteException se) {
              // A busy or locked source makes the thread sleep 250 ms, and the loop then retries.
              // There is no retry limit, so the loop ends only when the backup finishes or another
              // error is rethrown.
              Integer errorCode = se.getBaseErrorCode()
              // retry the step while the source database is busy or locked
              if (errorCode == SQLiteConstants.SQLITE_OK ||
              errorCode == SQLiteConstants.SQLITE_BUSY ||
              errorCode == SQLiteConstants.SQLITE_LOCKED) {
                sleep(250)
              } else {
                throw se
              }
            }
          }
          log.info("Backup successful.")
          backedUp = true
        } finally {
          // Releases the backup before its source connection is disposed in the outer finally.
          backup.dispose()
        }
      } finally {
        sourceDb.dispose()
      }
    } catch (Exception e) {
      // SQLite error and base error codes are added to the log message only for SQLiteException,
      // for example "[5][5]".
      String sqliteExtras = ""
      if (e instanceof SQLiteException) {
        SQLiteException se = (SQLiteException)e
        sqliteExtras = "[${se?.getErrorCode()}][${se?.getBaseErrorCode()}]"
      }
      log.error("Unable to backup SQLite database. [${e.class.name}]${sqliteExtras} ${e.message}")
    }
    return backedUp
  }

  /**
   * Loads the driver class by name. For driver names containing "odbc", the credentials are
   * appended to the URL string; otherwise they are passed as separate arguments. The query returns
   * only rows with Active = 1. A SQL failure or a driver that cannot be loaded is logged and
   * leaves the list empty, or partly filled if reading failed midway.
   */
  def allProjectsInfoFromRdbms(RdbmsInfo ttServerRdbmsInfo) {
    def allProjectsInfo = []
    def cxn
    try {
      Class.forName(ttServerRdbmsInfo.driverName)
      if (ttServerRdbmsInfo.driverName?.contains('odbc')) {
        cxn = DriverManager.getConnection("${ttServerRdbmsInfo.url};user=${ttServerRdbmsInfo.username};password=${ttServerRdbmsInfo.password}")
      } else {
        cxn = DriverManager.getConnection(ttServerRdbmsInfo.url, ttServerRdbmsInfo.username, ttServerRdbmsInfo.password)
      }
      Statement stmt = cxn.createStatement()
      try {
        ResultSet res = stmt.executeQuery(SELECT_TTPROJECTINFO)
        try {
          while(res.next()) {
            String projectDir = res.getString("DbPath")
            String projectUuid = res.getString("TTProjUUID")
            String projectName = res.getString("DbDesc")
            String projectVersion = res.getString("TTProjVers")
            String ttProjName = res.getString("TTProjName")
            // getInt yields 0 when the column is SQL NULL.
            Integer connId = res.getInt("RDBMSConn")
            // Text fields are normalized from null to "" so map consumers get non-null strings;
            // ttProjName is not normalized because it is only compared.
            if (projectDir == null) { projectDir = "" }
            if (projectUuid == null) { projectUuid = "" }
            if (projectName == null) { projectName = "" }
            if (projectVersion == null) { projectVersion = "" }
            // True only for the exact value "TTNATIVE"; a null or any other name gives false.
            Boolean isSQLite = (ttProjName == "TTNATIVE")
            allProjectsInfo << [projectDir: projectDir,
              projectUuid: projectUuid,
              projectName: projectName,
              projectVersion: projectVersion,
              isSQLite: isSQLite,
              connId: connId]
          }
        } finally {
          res?.close()
        }
      } finally {
        stmt?.close()
      }
    } catch (SQLException se) {
      log.error("Unable to find TestTrack projects in server database. [RDBMS][${se?.class?.name}][${se?.errorCode}][${se?.getSQLState()}] ${se?.message}")
    } catch (ClassNotFoundException cnf) {
      log.error("Unable to load RDBMS database driver. [${cnf?.class?.name}] ${cnf?.message}")
    } finally {
      cxn?.close()
    }
    return allProjectsInfo
  }

  /**
   * Builds the same map list as allProjectsInfoFromRdbms from a SQLite file, reading columns by
   * position in SELECT order. Null info or a missing file is logged as a warning and yields an
   * empty list.
   */
  def allProjectsInfoFromSqlite(SqliteDbInfo ttServerDbInfo) {
    def allProjectsInfo = []
    if (ttServerDbInfo != null) {
      File ttServerDbFile = new File(ttServerDbInfo.dbFilePath)
      if (ttServerDbFile.exists()) {
        try {
          SQLiteConnection db = new SQLiteConnection(ttServerDbFile)
          try {
            db.open(false)
            SQLiteStatement st = null
            try {
              st = db.prepare(SELECT_TTPROJECTINFO)
              while (st.step()) {
                String projectDir = st.columnString(0)
                String projectUuid = st.columnString(1)
                String projectName = st.columnString(2)
                String projectVersion = st.columnString(3)
                String ttProjName = st.columnString(4)
                int connId = st.columnInt(5)
                if (projectDir == null) { projectDir = "" }
                if (projectUuid == null) { projectUuid = "" }
                if (projectName == null) { projectName = "" }
                if (projectVersion == null) { projectVersion = "" }
                Boolean isSQLite = (ttProjName == "TTNATIVE")
                allProjectsInfo << [projectDir: projectDir,
                  projectUuid: projectUuid,
                  projectName: projectName,
                  projectVersion: projectVersion,
                  isSQLite: isSQLite,
                  connId: connId]
              }
            } finally {
              st?.dispose()
            }
          } finally {
            db.dispose()
          }
        } catch (SQLiteException se) {
          log.error("Unable to find TestTrack projects in server database. [${ttServerDbInfo.dbFilePath}][${se?.class?.name}][${se?.baseErrorCode}][${se?.errorCode}] ${se?.message}")
        }
      } else {
        log.warn("Unable to find TestTrack projects in server database because SQLite file does not exist: ${ttServerDbInfo.dbFilePath}")
      }
    } else {
      log.warn("Unable to find TestTrack projects in server database because no SQLite database information supplied.")
    }
    return allProjectsInfo
  }

  /**
   * The license server, TestTrack server and TestTrack project lookups run the same query; only
   * the product label used in log messages differs.
   */
  String getLSDbUuid(String lsDbFilePath) {
    return getSqliteDbUuid(lsDbFilePath, "License Server", SELECT_UUID_TT_LS)
  }

  String getQAWPDbUuid(String qawpDbFilePath) {
    // QA Wizard Pro stores its identifier in its own table, so it uses a different query.
    return getSqliteDbUuid(qawpDbFilePath, "QA Wizard Pro Server", "SELECT SERVER_UID FROM QAW_DB_VERSION")
  }

  String getTTServerDbUuid(String ttServerDbFilePath) {
    return getSqliteDbUuid(ttServerDbFilePath, "TestTrack Server", SELECT_UUID_TT_LS)
  }

  String getTTProjectCxnUuid(String ttProjectDbFilePath) {
    return getSqliteDbUuid(ttProjectDbFilePath, "TestTrack Project", SELECT_UUID_TT_LS)
  }

  /**
   * Returns the first column of the first row, or null when the file is missing, the query returns
   * no rows, or SQLite throws. The product label appears only in log messages.
   */
  private String getSqliteDbUuid(String dbFilePath, String product, String selectStatement) {
    String dbUuid = null
    File productDbFile = new File(dbFilePath)
    if (productDbFile.exists()) {
      try {
        SQLiteConnection db = new SQLiteConnection(productDbFile)
        try {
          db.open(false)
          SQLiteStatement st = null
          try {
            st = db.prepare(selectStatement)
            if (st.step()) {
              dbUuid = st.columnString(0)
            }
          } finally {
            st?.dispose()
          }
        } finally {
          db.dispose()
        }
      } catch (SQLiteException se) {
        log.error("Unable to get ${product} database UUID. [${dbFilePath}[${se?.class?.name}][${se?.baseErrorCode}][${se?.errorCode}] ${se?.message}")
      }
    } else {
      log.warn("Unable to get ${product} database UUID because file does not exist: ${dbFilePath}")
    }
    return dbUuid
  }
}
