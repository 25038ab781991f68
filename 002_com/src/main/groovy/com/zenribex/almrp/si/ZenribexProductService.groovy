/*
 * Discovers the SQLite databases of locally installed server products by reading Windows registry
 * values and probing install directories, and keeps the results in two static lists, each guarded
 * by its own lock object. refreshSqliteDbsInfo rebuilds both lists: it adds one entry each for the
 * LS, QAWP and TT server databases when found, then one per TT project, with the project list
 * obtained through dbService either from the TT server's SQLite file or from an RDBMS connection
 * built from registry settings. beginFindingSQLiteDbs runs that refresh once and can repeat it on
 * a background thread until stopFindingSQLiteDbs counts down the latch. Public readers search or
 * copy the lists while holding the lock, and backup and delete requests are forwarded to dbService
 * after the UUID is checked. Off Windows, most registry helpers throw
 * UnsupportedOperationException, which the refresh catches and logs.
 */
package com.zenribex.almrp.si

import grails.util.Holders
import groovy.util.logging.Slf4j
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.apache.commons.lang.SystemUtils
import org.springframework.stereotype.Service
import com.zenribex.almrp.StringEncryption
import com.zenribex.util.WinRegistry

@Slf4j
@Service
class ZenribexProductService {

	/**
	 * Looked up from the Grails application context when the field initialises, then overwritten
	 * by the constructor argument; all SQLite file reads, UUID lookups and backups go through it.
	 */
	def dbService = Holders.grailsApplication.mainContext.getBean('dbService')

	/**
	 * Static, so every instance of the service shares it; any read or write of sqliteDbsInfo must
	 * hold this lock.
	 */
	static final def sqliteDbsInfoLock = new Object()
	/**
	 * SqliteDbInfo entries in the order a refresh adds them: LS, QAWP, TT server, then one per
	 * found TT project.
	 */
	static final def sqliteDbsInfo = []

	/**
	 * When both locks are needed, take sqliteDbsInfoLock first and this one second, as the refresh
	 * does, so two threads cannot deadlock.
	 */
	static final def allTTProjectsInfoLock = new Object()
	/**
	 * One map per TT project with keys name, uuid, serverUuid, version, isSQLite and connId;
	 * projects are listed here even when their SQLite file is not found.
	 */
	static final def allTTProjectsInfo = []

	/**
	 * Created by beginFindingSQLiteDbs only when periodic refresh is requested; while it is null,
	 * stopFindingSQLiteDbs does nothing.
	 */
	private CountDownLatch shutdownLatch = null
	private def refreshThread = null

	private static final String OS_NOT_SUPPORTED = "Operating system not supported."

	/**
	 * Codes compared against the integer parsed from a ServerDbType registry value; the methods
	 * here act on the ODBC, OracleNative, PostgreSQLNative and SQLite codes.
	 */
	private static final Integer kSPDBUnknown        = 0
	private static final Integer kSPDBCodeBase        = 1
	private static final Integer kSPDBODBC            = 2
	private static final Integer kSPDBOracleNative    = 3
	private static final Integer kSPDBMySQLNative     = 4
	private static final Integer kSPDBPostgreSQLNative= 5
	private static final Integer kSPDBSQLite          = 6

	private static final Integer kSPDBCount           = 7

	/**
	 * Registry value names read under the product keys; LS uses Directory64 for its 64-bit path,
	 * while TT uses Directory_64.
	 */
	private static final String VNAME_BASEDIR          = "baseDir"
	private static final String VNAME_DBHOST           = "DBHost"
	private static final String VNAME_DBNAME           = "DBName"
	private static final String VNAME_DBPASSWORD       = "DBPassword"
	private static final String VNAME_DBPORT           = "DBPort"
	private static final String VNAME_DBUSERNAME       = "DBUsername"
	private static final String VNAME_DIRECTORY        = "Directory"
	private static final String VNAME_DIRECTORY64      = "Directory64"
	private static final String VNAME_DIRECTORY_64     = "Directory_64"
	private static final String VNAME_SERVERDBTYPE     = "ServerDbType"
	private static final String VNAME_SERVERID         = "ServerID"
	private static final String VNAME_DEFAULTPROJECTSPATH	= "DefaultProjectsPath"

	ZenribexProductService(DbService dbService) {
		this.dbService = dbService
	}

	/**
	 * The UUID must have an acceptable form and must be present in the latest refresh, so a UUID
	 * that passed earlier can fail after a refresh drops its database.
	 */
	Boolean validateSqliteDbUuid(String dbUuid) {
		Boolean valid = (validateSqliteDbUuidForm(dbUuid) && getSqliteDbInfo(dbUuid) != null)
		return valid
	}

	/**
	 * Rejects null, empty, and any value containing "..", "/" or "\", so the UUID cannot carry
	 * path components. For example, "a1b2-c3" passes and "../a1b2" fails.
	 */
	Boolean validateSqliteDbUuidForm(String dbUuid) {
		Boolean valid = false
		if (dbUuid) valid = (!dbUuid.contains('..') && !dbUuid.contains('/') && !dbUuid.contains('\\'))
		return valid
	}

	/**
	 * Only the form is checked, not membership in the current list, so backup state can be deleted
	 * for a database the last refresh did not find; returns null when the form check fails.
	 */
	def deleteSqliteBackupState(String dbUuid) {
		if (validateSqliteDbUuidForm(dbUuid))
			return dbService.deleteSqliteBackupState(dbUuid)
		return null
	}

	def deleteAllSqliteBackupStates() {
		// The lock is held for the whole loop, including every dbService call, so a refresh cannot
		// clear the list part way through.
		synchronized (sqliteDbsInfoLock) {
			return sqliteDbsInfo?.each { dbInfo ->
				if (validateSqliteDbUuidForm(dbInfo.dbUuid))
					return dbService.deleteSqliteBackupState(dbInfo.dbUuid)
				return null
			}
		}
	}

	def beginFindingSQLiteDbs(Integer refreshInMilliseconds) {
		// The first discovery runs synchronously, so the lists are filled before this method
		// returns, whatever the interval.
		refreshSqliteDbsInfo()
		// A zero or negative interval skips the background thread and logs a warning, leaving the
		// lists as of this first refresh.
		if (refreshInMilliseconds > 0) {
			shutdownLatch = new CountDownLatch(1)
			refreshThread = Thread.start {
				try {
					Boolean shutdown = false
					while (!shutdown) {
						// if shutdown triggered
						// result will be true
						// if time elapses
						// result will be false
						shutdown = shutdownLatch.await(refreshInMilliseconds, TimeUnit.MILLISECONDS)
						if (!shutdown)
							refreshSqliteDbsInfo()
					}
				} catch (InterruptedException e) {
				}
			}
		} else {
			log.warn("Invalid refresh interval. Not re-finding SQLite databases periodically.")
		}
	}

	/**
	 * Counting down wakes the waiting thread at once. The join then waits at most
	 * maxWaitInMilliseconds for a refresh already running; a value of 0 makes Thread.join wait
	 * without limit.
	 */
	def stopFindingSQLiteDbs(Integer maxWaitInMilliseconds) {
		if (shutdownLatch) {
			shutdownLatch.countDown()
			if (refreshThread)
				return refreshThread.join(maxWaitInMilliseconds)
		}
	}

	def getProductServers() {
		// Groups databases by server UUID. TT project entries share the TT server's UUID, so they
		// land in the same server entry's sqliteDbs list as the TT server database.
		def productServers = []
		synchronized (sqliteDbsInfoLock) {
			sqliteDbsInfo?.each { dbInfo ->
				addUpdateSqliteDb(productServers, dbInfo)
			}
		}
		return productServers
	}

	def getTTProjectsInfo() {
		// Copies the entries into a new list under the lock, so callers can iterate it while a
		// refresh clears the shared list; the maps inside are the same objects.
		def ttProjectsInfo = []
		synchronized (allTTProjectsInfoLock) {
			allTTProjectsInfo?.each { ttpi ->
				ttProjectsInfo << ttpi
			}
		}
		return ttProjectsInfo
	}

	def beginBackupSqliteDb(String dbUuid, def backupDoneFn) {
		// An unknown UUID returns null without calling dbService; backupDoneFn is passed to
		// dbService unchanged.
		SqliteDbInfo dbInfo = getSqliteDbInfo(dbUuid)
		if (dbInfo != null) {
			return dbService.beginBackupSqliteDb(dbInfo, backupDoneFn)
		} else {
			return null
		}
	}

	private SqliteDbInfo getSqliteDbInfo(String dbUuid) {
		SqliteDbInfo dbInfo = null
		// Null or empty input returns null without taking the lock. Matching is exact string
		// equality, and if two entries share a UUID, the first one added wins.
		if (dbUuid != null && dbUuid.length() > 0) {
			synchronized (sqliteDbsInfoLock) {
				dbInfo = sqliteDbsInfo?.find { dbi -> (dbi.dbUuid == dbUuid) }
			}
		}
		return dbInfo
	}

	/**
	 * Rebuilds both lists from scratch. If any step throws, the catch logs the error and the lists
	 * keep whatever was added before the failure, until the next refresh.
	 */
	private def refreshSqliteDbsInfo() {
		log.info("Begin finding SQLite databases.")
		try {
			synchronized (sqliteDbsInfoLock) {
				synchronized (allTTProjectsInfoLock) {
					// Clearing happens under both locks, so readers never see a mix of old and new
					// entries.
					sqliteDbsInfo.clear()
					allTTProjectsInfo.clear()

					SqliteDbInfo lsDbInfo = getLSSqliteDbInfo()
					if (lsDbInfo != null) {
						sqliteDbsInfo << lsDbInfo
					}
					SqliteDbInfo qawpDbInfo = getQAWPSqliteDbInfo()
					if (qawpDbInfo != null) {
						sqliteDbsInfo << qawpDbInfo
					}
					SqliteDbInfo ttServerDbInfo = getTTServerSqliteDbInfo()
					if (ttServerDbInfo != null)
						sqliteDbsInfo << ttServerDbInfo

					def allProjectsInfo = []
					// Read once and stamped on every project map, so all projects report the same
					// server UUID.
					String ttServerUuid = getTTServerID()
					// A found TT server SQLite database takes precedence. Otherwise the projects
					// come from the RDBMS described in the registry; with neither, the project
					// list stays empty.
					if (ttServerDbInfo != null) {
						allProjectsInfo = dbService.allProjectsInfoFromSqlite(ttServerDbInfo)
					} else {
						RdbmsInfo ttServerRdbmsInfo = getTTServerRdbmsInfo()
						if (ttServerRdbmsInfo != null) {
							allProjectsInfo = dbService.allProjectsInfoFromRdbms(ttServerRdbmsInfo)
						}
					}

					allProjectsInfo?.each { projectInfo ->
						if (projectInfo.isSQLite) {
							SqliteDbInfo ttProjectDbInfo = getTTProjectSqliteDbInfo(projectInfo)
							if (ttProjectDbInfo != null)
								sqliteDbsInfo << ttProjectDbInfo
						}
						allTTProjectsInfo << ['name':       projectInfo.projectName,
											  'uuid':       projectInfo.projectUuid,
											  'serverUuid': ttServerUuid,
											  'version':    projectInfo.projectVersion,
											  'isSQLite':   projectInfo.isSQLite,
											  'connId':     projectInfo.connId]
					}
				}
			}
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter()
			PrintWriter printWriter = new PrintWriter(stringWriter)
			// Groovy's StackTraceUtils drops Groovy runtime frames, keeping the logged trace
			// short; the trace is logged as its own error entry after the summary line.
			org.codehaus.groovy.runtime.StackTraceUtils.printSanitizedStackTrace(e, printWriter)
			printWriter.flush()
			printWriter.close()
			String stackTrace = stringWriter.toString()
			if (log.isErrorEnabled())
				log.error("Unexpected error while finding SQLite databases. [${e?.getClass()?.getName()}] ${e?.getMessage()}")
			log.error(stackTrace)
		} finally {
			log.info("Done finding SQLite databases.")
		}
	}

	/**
	 * Returns the list that grew (Groovy << returns its left operand) or null when either argument
	 * is null. A server entry is created only on the first database with that serverUuid.
	 */
	private def addUpdateSqliteDb(def productServers, def dbInfo) {
		if (productServers != null && dbInfo != null) {
			def productServer = productServers.find { ps -> (ps['uuid'] == dbInfo.serverUuid) }
			def sqliteDbMap = ['uuid':      dbInfo.dbUuid,
							   'storing':   dbInfo.dbStoring,
							   'cxnUuid':   dbInfo.cxnUuid]
			if (productServer == null) {
				return productServers << ['uuid': dbInfo.serverUuid,
										  'type': dbInfo.serverType,
										  'sqliteDbs': [sqliteDbMap]]
			} else {
				return productServer['sqliteDbs'] << sqliteDbMap
			}
		}
		return null
	}

	private RdbmsInfo getTTServerRdbmsInfo() {
		RdbmsInfo ttServerRdbmsInfo = null

		// Both values come from the registry still encrypted. A missing value stays an empty
		// string after the steps below, and decrypted results are trimmed.
		String dbPasswordEncrypted = getTTServerDbPassword()
		String dbUsernameEncrypted = getTTServerDbUsername()

		// decrypt util
		def stringEncrypter = new StringEncryption()

		String dbPasswordDecrypted = ""
		if (dbPasswordEncrypted != null) {
			dbPasswordDecrypted = stringEncrypter.DecryptString(dbPasswordEncrypted, 23)?.trim()
		}

		String dbUsernameDecrypted = ""
		if (dbUsernameEncrypted != null) {
			dbUsernameDecrypted = stringEncrypter.DecryptString(dbUsernameEncrypted, 77)?.trim()
		}

		// whether the installed product is 64-bit decides which registry key to read. Required for ODBC DBs
		String ttDirPath64Bit = getTTInstall64BitDirPath(true)
		// True only when a 64-bit directory is registered and getBestTTInstallDirPath picks it,
		// which happens on a 64-bit JVM; on a 32-bit JVM it is true only if both registry paths
		// are the same string.
		Boolean productIs64Bit = (getBestTTInstallDirPath(true) == ttDirPath64Bit && (ttDirPath64Bit != null))

		String dbHost = getTTServerDbHost()
		String dbPort = getTTServerDbPort()
		String dbName = getTTServerDbName()
		Integer serverDbType = getTTServerInstallDbType()

		// Returns null for any database type without a JDBC mapping, such as SQLite or MySQL, so
		// no RdbmsInfo is built and no projects are read from an RDBMS.
		def driverInfo = getDriverInfo(dbHost, dbPort, dbName, serverDbType, dbUsernameDecrypted, productIs64Bit)

		if (driverInfo != null) {
			ttServerRdbmsInfo = new RdbmsInfo(url:        driverInfo.url,
											  driverName: driverInfo.driverName,
											  username:   dbUsernameDecrypted,
											  password:   dbPasswordDecrypted)
		}

		return ttServerRdbmsInfo
	}

	/*
	 * Get jdbc driver specific info
	 */
	private def getDriverInfo(String dbHost, String dbPort, String dbName, Integer serverDbType, String dbUsernameDecrypted, Boolean productIs64Bit) {
		// Picks the JDBC URL and driver class from the server database type; the result is null
		// unless both were set.
		def driverInfo = null
		String url = null
		String driverName = null

		if (serverDbType == kSPDBODBC) { // SQL Server
			// For ODBC, dbName is the name of the ODBC data source, whose registry profile
			// supplies the real host, port and database.
			def profileInfo = getSqlServerODBCProfileInfo(dbName, productIs64Bit)
			if (profileInfo['host']?.contains(':')) {
				url = "jdbc:sqlserver://;serverName=" + profileInfo['host']
			} else {
				url = "jdbc:sqlserver://${profileInfo['host']}:${profileInfo['port']}"
			}
			// A missing or empty database value leaves the database property off, so the server's
			// default database for the login applies.
			if (profileInfo['db']?.length() > 0) {
				url += ";database={${profileInfo['db']}}"
			}
			// A domain-style name (with '\' or '@') or an empty name selects integrated security.
			// Because a missing registry username becomes an empty string above, it also ends up
			// here.
			if (dbUsernameDecrypted != null && (dbUsernameDecrypted?.contains('\\') || dbUsernameDecrypted?.contains('@') || dbUsernameDecrypted?.isEmpty())) {
				url += ";integratedSecurity=true"
			}
			driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver"
		} else if (serverDbType == kSPDBOracleNative) { // Oracle
			// Oracle and PostgreSQL use the registry's host, port and name directly, with the
			// given default port when none is stored.
			url = buildDriverUrl("jdbc:oracle:thin:@", dbHost, dbPort, dbName, "1521")
			driverName = "oracle.jdbc.driver.OracleDriver"
		} else if (serverDbType == kSPDBPostgreSQLNative) { // PostgreSQL
			url = buildDriverUrl("jdbc:postgresql://", dbHost, dbPort, dbName, "5432")
			driverName = "org.postgresql.Driver"
		}

		if (url != null && driverName != null)
			driverInfo = ['url':url,'driverName':driverName]
		return driverInfo
	}

	private String buildDriverUrl(String prefix, String dbHost, String dbPort, String dbName, String defaultPort) {
		String db = dbName == null ? '' : dbName
		String port = dbPort
		if (port == null || port.length() == 0)
			port = defaultPort
		String host = dbHost == null ? '' : dbHost

		String url=""
		if (host.contains(':')) {
			url = "${prefix}[${host}]:${port}/${db}"
		} else {
			url = "${prefix}${host}:${port}/${db}"
		}

		return url
	}

	private SqliteDbInfo getLSSqliteDbInfo() {
		SqliteDbInfo dbInfo = null

		// The 64-bit directory is used only on a 64-bit JVM; otherwise, or when it is not
		// registered, the 32-bit Directory value is used.
		String lsDirPath = getLSInstall64BitDirPath()
		if (lsDirPath == null || !is64BitJVM())
			lsDirPath = getLSInstall32BitDirPath()

		Boolean exeFound = false
		if (lsDirPath != null) {
			def lsDir = new File(lsDirPath)
			if (lsDir.exists()) {
				// The rebranded executable name is tried before the older one, and either counts
				// as found.
				def lsExe = new File(lsDir, getRebrandLSExeFileName())
				if (lsExe.exists()) {
					exeFound = true
				} else {
					lsExe = new File(lsDir, getLSExeFileName())
					if (lsExe.exists())
						exeFound = true
				}
			}
		}

		Boolean usingSqlite = (getLSInstallDbType() == kSPDBSQLite)
		String dbFilePath = null
		// The database file is probed even when no executable was found, so the failure log can
		// report every check on its own.
		if (lsDirPath != null) {
			def lsDbDir = new File(lsDirPath, 'LicenseServDb')
			if (lsDbDir.exists()) {
				def lsDb = new File(lsDbDir, 'LSServer.db')
				if (lsDb.exists()) {
					dbFilePath = lsDb.absolutePath
				}
			}
		}

		String serverUuid = getLSServerID()

		String dbUuid = null
		if (usingSqlite && dbFilePath != null) {
			dbUuid = dbService.getLSDbUuid(dbFilePath)
		}

		// All five conditions must hold. The connection UUID is the database UUID because the
		// server database has no separate connection identity here.
		if (exeFound && usingSqlite && serverUuid != null && dbUuid != null && dbFilePath != null) {
			dbInfo = new SqliteDbInfo(serverUuid:  serverUuid,
										serverType:  SqliteDbInfo.SERVERTYPE_LS,
										dbUuid:      dbUuid,
										dbStoring:   SqliteDbInfo.STORING_SERVER,
										dbFilePath:  dbFilePath,
										cxnUuid:     dbUuid)
			if (log.isInfoEnabled())
				log.info("Found active License Server SQLite database at ${dbFilePath}")
		} else {
			// Lists which checks passed, so a log reader can tell why discovery failed.
			StringBuilder sb = new StringBuilder()
			sb.append(' Install path found? ' + (lsDirPath != null ? 'YES' : 'NO'))
			sb.append(' Executable found? ' + (exeFound ? 'YES' : 'NO'))
			sb.append(' Using SQLite? ' + (usingSqlite ? 'YES' : 'NO'))
			sb.append(' SQLite file exists? ' + (dbFilePath != null ? 'YES' : 'NO'))
			sb.append(' Server UUID found? ' + (serverUuid != null ? 'YES' : 'NO'))
			sb.append(' Database UUID found? ' + (dbUuid != null ? 'YES' : 'NO'))
			if (log.isInfoEnabled())
				log.info("Unable to find active License Server SQLite database." + sb.toString())
		}
		return dbInfo
	}

	private SqliteDbInfo getQAWPSqliteDbInfo() {
		SqliteDbInfo dbInfo = null

		// Only the 32-bit baseDir value is consulted for QAWP; there is no 64-bit fallback.
		String qawpDirPath = getQAWPInstall32BitDirPath()
		Boolean exeFound = false
		if (qawpDirPath != null) {
			def qawpDir = new File(qawpDirPath)
			if (qawpDir.exists()) {
				def qawpServerExe = new File(qawpDir, getQAWPServerExeFileName())
				if (qawpServerExe.exists())
					exeFound = true
			}
		}

		Boolean usingSqlite = false
		String dbFilePath = null
		if (exeFound && qawpDirPath != null) {
			def qawServerConfigFile = new File(new File(qawpDirPath), 'QAWServerConfig.xml')
			if (qawServerConfigFile.exists()) {
				// A malformed config file makes XmlParser throw; the refresh catch logs it and
				// stops that refresh, before the TT lookups run.
				def serverConfigurationElement = new XmlParser().parse(qawServerConfigFile)
				// The flag must be exactly "true"; any other text or a missing element leaves
				// usingSqlite false.
				if (serverConfigurationElement?.EnableAlmReportingPlatform?.text() == "true") {
					dbFilePath = serverConfigurationElement?.'DatabaseConfiguration'?.'DatabaseFilePath'?.text()
					if (dbFilePath != null && dbFilePath.length() > 0) {
						// Set before the existence check, so a configured path whose file is
						// missing logs "Using SQLite? YES" with "SQLite file exists? NO".
						usingSqlite = true
						if (!(new File(dbFilePath)).exists()) {
							dbFilePath = null
						}
					}
				}
			}
		}

		String serverUuid = getQAWPServerID()
		if (serverUuid) {
			// The registry ID is wrapped in braces; for example, a stored value of 1234 becomes
			// {1234}.
			serverUuid = "{" + serverUuid + "}"
		}

		String dbUuid = null
		if (usingSqlite && dbFilePath != null) {
			dbUuid = dbService.getQAWPDbUuid(dbFilePath)
		}

		if (exeFound && usingSqlite && serverUuid != null && dbUuid != null && dbFilePath != null) {
			dbInfo = new SqliteDbInfo(serverUuid:  serverUuid,
										serverType:  SqliteDbInfo.SERVERTYPE_QAWP,
										dbUuid:      dbUuid,
										dbStoring:   SqliteDbInfo.STORING_QAWP,
										dbFilePath:  dbFilePath,
										cxnUuid:     dbUuid)
			if (log.isInfoEnabled())
				log.info("Found active QA Wizard Pro Server SQLite database at ${dbFilePath}")
		} else {
			StringBuilder sb = new StringBuilder()
			sb.append(' Install path found? ' + (qawpDirPath != null ? 'YES' : 'NO'))
			sb.append(' Executable found? ' + (exeFound ? 'YES' : 'NO'))
			sb.append(' Using SQLite? ' + (usingSqlite ? 'YES' : 'NO'))
			sb.append(' SQLite file exists? ' + (dbFilePath != null ? 'YES' : 'NO'))
			sb.append(' Server UUID found? ' + (serverUuid != null ? 'YES' : 'NO'))
			sb.append(' Database UUID found? ' + (dbUuid != null ? 'YES' : 'NO'))
			if (log.isInfoEnabled())
				log.info("Unable to find active QA Wizard Pro Server SQLite database." + sb.toString())
		}
		return dbInfo
	}

	private SqliteDbInfo getTTServerSqliteDbInfo() {
		SqliteDbInfo dbInfo = null

		// Passing true makes the install path come from the registry even when a default projects
		// path is configured.
		String ttDirPath = getBestTTInstallDirPath(true)
		Boolean exeFound = false
		if (ttDirPath != null) {
			def ttDir = new File(ttDirPath)
			if (ttDir.exists()) {
				def ttServerExe = new File(ttDir, getRebrandTTServerExeFileName())
				if (ttServerExe.exists()) {
					exeFound = true
				} else {
					ttServerExe = new File(ttDir, getTTServerExeFileName())
					if (ttServerExe.exists()) {
						exeFound = true
					}
				}
			}
		}

		// Db type and file are both required, so a leftover ttserv.db on an install using another
		// database type is not reported.
		Boolean usingSqlite = (getTTServerInstallDbType() == kSPDBSQLite)
		String dbFilePath = null
		if (ttDirPath != null) {
			def ttDbDir = new File(ttDirPath, 'TTServDb')
			if (ttDbDir.exists()) {
				def ttDb = new File(ttDbDir, 'ttserv.db')
				if (ttDb.exists()) {
					dbFilePath = ttDb.absolutePath
				}
			}
		}

		String serverUuid = getTTServerID()

		String dbUuid = null
		if (usingSqlite && dbFilePath != null) {
			dbUuid = dbService.getTTServerDbUuid(dbFilePath)
		}

		if (exeFound && usingSqlite && serverUuid != null && dbUuid != null && dbFilePath != null) {
			dbInfo = new SqliteDbInfo(serverUuid:  serverUuid,
										serverType:  SqliteDbInfo.SERVERTYPE_TT,
										dbUuid:      dbUuid,
										dbStoring:   SqliteDbInfo.STORING_SERVER,
										dbFilePath:  dbFilePath,
										cxnUuid:     dbUuid)
			if (log.isInfoEnabled())
				log.info("Found active TestTrack Server SQLite database at ${dbFilePath}")
		} else {
			StringBuilder sb = new StringBuilder()
			sb.append(' Install path found? ' + (ttDirPath != null ? 'YES' : 'NO'))
			sb.append(' Executable found? ' + (exeFound ? 'YES' : 'NO'))
			sb.append(' Using SQLite? ' + (usingSqlite ? 'YES' : 'NO'))
			sb.append(' SQLite file exists? ' + (dbFilePath != null ? 'YES' : 'NO'))
			sb.append(' Server UUID found? ' + (serverUuid != null ? 'YES' : 'NO'))
			sb.append(' Database UUID found? ' + (dbUuid != null ? 'YES' : 'NO'))
			if (log.isInfoEnabled())
				log.info("Unable to find active TestTrack Server SQLite database." + sb.toString())
		}
		return dbInfo
	}

	/**
	 * Not private. It takes one project map from dbService and resolves ttproj.db in three ways:
	 * inside an absolute project directory; under DefaultProjectsPath when that value is set;
	 * otherwise under the install's TTServDb\TTDbs. For example, project dir Proj1 with install
	 * C:\TT and no default path gives C:\TT\TTServDb\TTDbs\Proj1\ttproj.db.
	 */
	SqliteDbInfo getTTProjectSqliteDbInfo(def sqliteProjectInfo) {
		SqliteDbInfo dbInfo = null
		def projectDbFile = null

		def projectDbDir = new File(sqliteProjectInfo.projectDir)
		if (log.isInfoEnabled())
			log.info("TestTrack SQLite Project directory = " + projectDbDir)
		if (projectDbDir.isAbsolute()) {
			log.info("Project Directory is absolute")
			projectDbFile = new File(projectDbDir, 'ttproj.db')
		} else if (getTTDefaultProjectsPath() != null) {
			String ttDefaultPath = getTTDefaultProjectsPath()
			if (ttDefaultPath != null) {
				projectDbFile = new File(new File(ttDefaultPath, sqliteProjectInfo.projectDir), 'ttproj.db')
			}
		} else {
			String ttDirPath = getBestTTInstallDirPath(false)
			log.info("Project Directory is relative")
			if (ttDirPath != null) {
				projectDbFile = new File(new File(new File(new File(ttDirPath, 'TTServDb'), 'TTDbs'), sqliteProjectInfo.projectDir), 'ttproj.db')
			}
		}

		String dbFilePath = null
		String cxnUuid = null
		// Used only in the warning, so the log shows which path was tried even when the file is
		// absent.
		String candidateFilePath = (projectDbFile == null ? '<not set>' : projectDbFile.absolutePath)
		if (projectDbFile?.exists()) {
			dbFilePath = projectDbFile.absolutePath
			cxnUuid = dbService.getTTProjectCxnUuid(dbFilePath)
			if (cxnUuid == null) {
				if (log.isWarnEnabled())
					log.warn("Unable to get connection UUID from TestTrack Project SQLite database at ${dbFilePath}")
			}
		}

		String serverUuid = getTTServerID()

		// The database UUID comes from the project record, while the connection UUID is read from
		// the file itself. Both must be present for an entry to be created.
		String dbUuid = sqliteProjectInfo.projectUuid

		if (serverUuid != null && dbUuid != null && dbFilePath != null && cxnUuid != null) {
			dbInfo = new SqliteDbInfo(serverUuid:  serverUuid,
										serverType:  SqliteDbInfo.SERVERTYPE_TT,
										dbUuid:      dbUuid,
										dbStoring:   SqliteDbInfo.STORING_PROJECT,
										dbFilePath:  dbFilePath,
										cxnUuid:     cxnUuid)
			if (log.isInfoEnabled())
				log.info("Found active TestTrack Project SQLite database at ${dbFilePath}")
		} else {
			if (log.isWarnEnabled())
				log.warn("Unable to find active TestTrack Project SQLite database. [${serverUuid}][${sqliteProjectInfo?.projectUuid}] Generated file path ${dbFilePath == null ? '(not found)' : ''}: ${candidateFilePath}")
		}
		return dbInfo
	}

	private def getSqlServerODBCProfileInfo(String dsn, Boolean dsnIs64Bit) {
		if (SystemUtils.IS_OS_WINDOWS) {
			String odbcRegKeyRoot = "SOFTWARE\\ODBC\\ODBC.INI"
			// A 32-bit data source seen from a 64-bit JVM is read from the Wow6432Node view of
			// ODBC.INI; otherwise the plain key is used.
			if (!dsnIs64Bit && is64BitJVM())
				odbcRegKeyRoot = "SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI"
			String profileRegKey = odbcRegKeyRoot + "\\" + dsn
			String database= WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, profileRegKey, "Database")
			String server  = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, profileRegKey, "Server")
			String address = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, profileRegKey, "Address")
			String targetStr = null
			if (address != null) {
				targetStr = address
			} else if (server != null) {
				targetStr = server
			}
			String sqlServerPort = "1433"
			String sqlServerHost = "127.0.0.1"
			if (targetStr != null) {
				sqlServerHost = targetStr
				// Handles the "host,port" form. For example, sql01,1500 gives host sql01 and port
				// 1500; a value without a comma keeps the default port.
				if (sqlServerHost.contains(',')) {
					String[] parts = sqlServerHost.split(',')
					sqlServerHost = parts[0]
					sqlServerPort = parts[1]
				}
			}
			def profileInfo = ['host':sqlServerHost,'port':sqlServerPort,'db':database]
			return profileInfo
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Like every registry and file-name helper below, this works only on Windows and throws
	 * UnsupportedOperationException elsewhere.
	 */
	private String getLSExeFileName() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "Zenribex License Server.exe"
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Checked before the older name by the LS lookup.
	 */
	private String getRebrandLSExeFileName() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "Helix ALM License Server.exe"
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private String getQAWPServerExeFileName() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "QAWServer.exe"
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private String getTTServerExeFileName() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "TestTrack Server.exe"
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Checked before the older name by the TT server lookup.
	 */
	private String getRebrandTTServerExeFileName() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "Helix ALM Server.exe"
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Reads ServerID under the LS key; callers treat null as not installed, which blocks any LS
	 * entry.
	 */
	private String getLSServerID() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String lsRegKey = getLSWinRegKey()
			String lsServerId = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, lsRegKey, VNAME_SERVERID)
			if (log.isInfoEnabled())
				log.info("License Server Server ID = " + lsServerId)
			return lsServerId
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * The raw ID is returned here; getQAWPSqliteDbInfo adds the braces.
	 */
	private String getQAWPServerID() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String qawpServerRegKey = getQAWPServerWinRegKey()
			String qawpServerId = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, qawpServerRegKey, VNAME_SERVERID)
			if (log.isInfoEnabled())
				log.info("QA Wizard Server ID = " + qawpServerId)
			return qawpServerId
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Called by both server and project discovery, and once per refresh for the project maps, so
	 * every TT entry gets the same server UUID.
	 */
	private String getTTServerID() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String ttServerId = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_SERVERID)
			if (log.isInfoEnabled())
				log.info("TestTrack Server ID = " + ttServerId)
			return ttServerId
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * A missing value maps to kSPDBUnknown, so the LS is not treated as using SQLite.
	 */
	private Integer getLSInstallDbType() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String lsRegKey = getLSWinRegKey()
			String serverDbType= WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, lsRegKey, VNAME_SERVERDBTYPE)
			Integer dbType = DbTypeFromString(serverDbType)
			if (log.isInfoEnabled())
				log.info("License Server Install DB Type = " + dbType)
			return dbType
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private Integer getTTServerInstallDbType() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String serverDbType= WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_SERVERDBTYPE)
			Integer dbType = DbTypeFromString(serverDbType)
			if (log.isInfoEnabled())
				log.info("TestTrack Server Install DB Type = " + dbType)
			return dbType
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private String getTTServerDbHost() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String dbHost = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_DBHOST)
			if (log.isInfoEnabled())
				log.info("TestTrack Server DB Host = " + dbHost)
			return dbHost
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private String getTTServerDbName() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String dbName = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_DBNAME)
			if (log.isInfoEnabled())
				log.info("TestTrack Server Registry Hive Value Checked = " + VNAME_DBNAME)
			if (log.isInfoEnabled())
				log.info("TestTrack Server DB Name = " + dbName)
			return dbName
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Returned still encrypted; only a fixed message is logged, unlike the other registry getters,
	 * which log the value.
	 */
	private String getTTServerDbPassword() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String dbPasswordEncrypted = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_DBPASSWORD)
			log.info("TestTrack Server Password checked")
			return dbPasswordEncrypted
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private String getTTServerDbPort() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String dbPort = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_DBPORT)
			if (log.isInfoEnabled())
				log.info("TestTrack Server DB Port = " + dbPort)
			return dbPort
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Also returned encrypted and not logged; getTTServerRdbmsInfo decrypts it.
	 */
	private String getTTServerDbUsername() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String ttServerRegKey = getTTServerWinRegKey()
			String dbUsernameEncrypted = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_DBUSERNAME)
			log.info("TestTrack Server username checked")
			return dbUsernameEncrypted
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * For example, "6" gives 6 (kSPDBSQLite), and null or empty gives kSPDBUnknown (0).
	 * Non-numeric text makes toInteger throw NumberFormatException, which ends the current refresh
	 * in its catch.
	 */
	private Integer DbTypeFromString(String serverDbType) {
		Integer dbType = kSPDBUnknown
		if (serverDbType != null && serverDbType.length() > 0)
			dbType = serverDbType.toInteger()
		return dbType
	}

	private String getLSInstall32BitDirPath() {
		String lsDirPath = getLSInstallDirPath(VNAME_DIRECTORY)
		log.info("License Server check for 32 bit installer")
		return lsDirPath
	}

	private String getLSInstall64BitDirPath() {
		String lsDirPath = getLSInstallDirPath(VNAME_DIRECTORY64)
		log.info("License Server check for 64 bit installer")
		return lsDirPath
	}

	/**
	 * Both LS directory values are read from the LS root key, not from the deeper key used for
	 * ServerID and ServerDbType.
	 */
	private String getLSInstallDirPath(String valueName) {
		if (SystemUtils.IS_OS_WINDOWS) {
			String lsRegKeyRoot = getLSWinRegKeyRoot()
			String lsDirPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, lsRegKeyRoot, valueName)
			if (log.isInfoEnabled())
				log.info("License Server Registry Hive Value Checked = " + valueName)
			if (log.isInfoEnabled())
				log.info("License Server Install Directory Path = " + lsDirPath)
			return lsDirPath
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	private String getQAWPInstall32BitDirPath() {
		if (SystemUtils.IS_OS_WINDOWS) {
			String qawpRegKey = getQAWPWinRegKey()
			String qawpDirPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, qawpRegKey, VNAME_BASEDIR)
			if (log.isInfoEnabled())
				log.info("QA Wizard Registry Hive Value Checked = " + VNAME_BASEDIR)
			if (log.isInfoEnabled())
				log.info("QA Wizard Install Directory Path = " + qawpDirPath)
			return qawpDirPath
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * On a 64-bit JVM, Directory_64 is preferred and Directory is the fallback. On a 32-bit JVM,
	 * Directory is always used.
	 */
	private String getBestTTInstallDirPath(Boolean forServer) {
		String ttDirPath = getTTInstall64BitDirPath(forServer)
		if (ttDirPath == null || !is64BitJVM())
			ttDirPath = getTTInstall32BitDirPath(forServer)
		return ttDirPath
	}

	private String getTTInstall32BitDirPath(Boolean forServer) {
		return getTTInstallDirPath(VNAME_DIRECTORY, forServer)
	}

	private String getTTInstall64BitDirPath(Boolean forServer) {
		return getTTInstallDirPath(VNAME_DIRECTORY_64, forServer)
	}

	private String getTTInstallDirPath(String valueName, Boolean forServer) {
		if (SystemUtils.IS_OS_WINDOWS) {
			// When DefaultProjectsPath is set and forServer is false, both value names return that
			// same path, so the 32/64-bit choice has no effect.
			String ttDirPath = ""
			String defaultProjectsPath = getTTDefaultProjectsPath()
			// Default Projects Path pref is only used for finding projects, not for the server.
			if ( defaultProjectsPath == null || forServer ) {
				String ttpRegKey = getTTProWinRegKey()
				ttDirPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttpRegKey, valueName)
				if (log.isInfoEnabled())
					log.info("TestTrack Registry Hive Value Checked = " + valueName)
				if (log.isInfoEnabled())
					log.info("TestTrack Install Directory Path = " + ttDirPath)
			} else {
				ttDirPath = defaultProjectsPath
				if (log.isInfoEnabled())
					log.info("TestTrack Default Projects Path = " + ttDirPath)
			}
			return ttDirPath
		} else {
			throw new UnsupportedOperationException(OS_NOT_SUPPORTED)
		}
	}

	/**
	 * Has no OS check, unlike its siblings; callers treat null as "not configured".
	 */
	private String getTTDefaultProjectsPath() {
		String ttServerRegKey = getTTServerWinRegKey()
		String defaultProjectsPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, ttServerRegKey, VNAME_DEFAULTPROJECTSPATH)
		return defaultProjectsPath
	}

	/**
	 * Appends "\License Server" to the root key, which already ends in "\License Server", so these
	 * values are read from a subkey of that same name.
	 */
	private String getLSWinRegKey() {
		String lsRegKey = getLSWinRegKeyRoot()
		lsRegKey = lsRegKey + "\\License Server"
		if (log.isInfoEnabled())
			log.info("License Server Windows Registry Key = " + lsRegKey)
		return lsRegKey
	}

	private String getLSWinRegKeyRoot() {
		String lsRegKeyRoot = getZenribexWinRegKeyRoot()
		lsRegKeyRoot = lsRegKeyRoot + "\\License Server"
		if (log.isInfoEnabled())
			log.info("License Server Windows Registry Key Root = " + lsRegKeyRoot)
		return lsRegKeyRoot
	}

	/**
	 * The QAWP server subkey holds ServerID, while baseDir is read from the parent QAWP key.
	 */
	private String getQAWPServerWinRegKey() {
		String qawpServerRegKey = getQAWPWinRegKey()
		qawpServerRegKey = qawpServerRegKey + "\\QA Wizard Pro Server"
		return qawpServerRegKey
	}

	private String getQAWPWinRegKey() {
		String qawpRegKey = getZenribexWinRegKeyRoot()
		qawpRegKey = qawpRegKey + "\\QA Wizard Pro"
		if (log.isInfoEnabled())
			log.info("QA Wizard Windows Registry Key Root = " + qawpRegKey)
		return qawpRegKey
	}

	/**
	 * ServerID, ServerDbType, the DB connection values and DefaultProjectsPath are all read from
	 * this key.
	 */
	private String getTTServerWinRegKey() {
		String ttServerRegKey = getTTProWinRegKey()
		ttServerRegKey = ttServerRegKey + "\\TestTrack Server"
		if (log.isInfoEnabled())
			log.info("TestTrack Server Windows Registry Key = " + ttServerRegKey)
		return ttServerRegKey
	}

	private String getTTProWinRegKey() {
		String ttpRegKey = getZenribexWinRegKeyRoot()
		ttpRegKey = ttpRegKey + "\\TestTrack Pro"
		if (log.isInfoEnabled())
			log.info("TestTrack Windows Registry Key = " + ttpRegKey)
		return ttpRegKey
	}

	/**
	 * Every product key is built on this root. A 64-bit JVM reads the Wow6432Node branch and a
	 * 32-bit JVM the plain SOFTWARE branch.
	 */
	private String getZenribexWinRegKeyRoot() {
		String regKeyRoot = "SOFTWARE\\Zenribex Software"
		if (is64BitJVM())
			regKeyRoot = "SOFTWARE\\Wow6432Node\\Zenribex Software"
		if (log.isInfoEnabled())
			log.info("Zenribex Windows Registry Key Root = " + regKeyRoot)
		return regKeyRoot
	}

	private Boolean is64BitJVM() {
		// Relies on the sun.arch.data.model property. A JVM that does not set it counts as 32-bit,
		// because null is not equal to "64". The result is logged on each call, and a refresh
		// calls this many times.
		Boolean is64BitJVM = (System.getProperty("sun.arch.data.model") == "64")
		if (is64BitJVM)
			log.info("Using 64 bit JVM")
		else
			log.info("Using 32 bit JVM")
		return is64BitJVM
	}

}
