/*
 * Loads, fills in and persists the server's key/value settings, kept in a properties file in the
 * conf folder under the working directory. Construction reads the file, adds defaults for any
 * absent keys, writes the result straight back and then publishes it as a static Properties object
 * shared by every instance. Getters read from that shared object while holding one static lock.
 * Setters hold the same lock while they change the object and rewrite the file. Passwords are
 * stored only as hashes made by PasswordHash.
 */
package com.zenribex.almrp.si

import com.zenribex.encryption.PasswordHash

import groovy.util.logging.Slf4j

import org.springframework.stereotype.Service

@Service
@Slf4j
public class ConfigService {

    private static final String DEFAULT_ALMRPUUID = ""
    private static final String DEFAULT_DBDIR = "dbs"
    private static final String DEFAULT_PORT = "8191"
    private static final String PNAME_SERVERUUID = "si.server.uuid"
    private static final String PNAME_ALMRPUUID = "si.server.almrpuuid"
    private static final String PNAME_PASSWORD = "si.server.password"
    private static final String PNAME_DBDIR = "si.server.dbdir"
    private static final String PNAME_PORT = "si.server.port"
    private static final String CONFIG_DIR_PATH = "conf"
    private static final String CONFIG_FILE_PATH = "conf/almsi.properties"

    /**
     * Guards every read and write of cfgPs, and setters keep holding it while they rewrite the
     * file.
     */
    private static final cfgPsLock = new Object()
    /**
     * Stays null until initConfiguration runs, and the getters and setters dereference it without
     * a check.
     */
    private static Properties cfgPs = null



    //--------------------------------  PUBLIC INTERFACE  --------------------------------

    public ConfigService() {

        initConfiguration()
    }


    /**
     * Runs on every construction, so a new instance replaces the settings shared by all instances
     * with a fresh read of the file.
     */
    public initConfiguration() {

        Properties ps = null
        Boolean configFileExists = false

        (configFileExists, ps) = readConfigFile()

        // Writing right after reading persists any defaults that setMissingProperties added, such
        // as a newly generated server UUID, so that value stays the same across restarts.
        saveConfigFile(ps)

        // Publishes the fully populated object only after defaults are filled in, so readers never
        // see a partly built configuration.
        synchronized (cfgPsLock) {
            cfgPs = ps
        }
    }


    public String getServerUuid() {

        String serverUuid = ""
        synchronized (cfgPsLock) {
            serverUuid = cfgPs.getProperty(PNAME_SERVERUUID, "")
        }

        return serverUuid
    }


    public String getAlmrpUuid() {

        String almrpUuid = ""
        synchronized (cfgPsLock) {
            almrpUuid = cfgPs.getProperty(PNAME_ALMRPUUID, "")
        }

        return almrpUuid
    }


    public String getPassword() {

        String hash = ""
        synchronized (cfgPsLock) {
            // Returns the stored hash, never the cleartext password.
            hash = cfgPs.getProperty(PNAME_PASSWORD, "")
        }

        return hash
    }


    public String getDbDir() {

        String dbDir = ""
        synchronized (cfgPsLock) {
            dbDir = cfgPs.getProperty(PNAME_DBDIR, "")
        }

        return dbDir
    }


    public Boolean setAlmrpUuidIfUnbound(String almrpUuid) {

        Boolean persisted = false

        if (validateAlmrpUuid(almrpUuid)) {

            synchronized (cfgPsLock) {
                // Writes only while the stored value still equals the unbound default, so the
                // first valid UUID wins and later calls return false without touching the file.
                if (cfgPs.getProperty(PNAME_ALMRPUUID, DEFAULT_ALMRPUUID) == DEFAULT_ALMRPUUID) {
                    cfgPs.setProperty(PNAME_ALMRPUUID, almrpUuid)
                    // Saving inside the lock stops a concurrent setter from interleaving its own
                    // file write.
                    saveConfigFile(cfgPs)
                    persisted = true
                }
            }
        }
        else {
            log.debug("Failed to initially set property '${PNAME_ALMRPUUID}' to value '${almrpUuid}'.")
        }

        return persisted
    }

    public Boolean setAlmrpUuid(String almrpUuid) {

        Boolean persisted = false

        // Unlike setAlmrpUuidIfUnbound, this overwrites any existing binding.
        if (validateAlmrpUuid(almrpUuid)) {

            synchronized (cfgPsLock) {
                    cfgPs.setProperty(PNAME_ALMRPUUID, almrpUuid)
                    saveConfigFile(cfgPs)
                    persisted = true
                }
        }
        else {
            log.debug("Failed to set property '${PNAME_ALMRPUUID}' to value '${almrpUuid}'.")
        }

        return persisted
    }

    public Boolean setPassword(String passwordCleartext) {

        Boolean persisted = false

        // Any non-null string, including an empty one, is accepted and hashed before it is stored.
        if (passwordCleartext != null) {

            synchronized (cfgPsLock) {
                    cfgPs.setProperty(PNAME_PASSWORD, PasswordHash.createHash(passwordCleartext))
                    saveConfigFile(cfgPs)
                    persisted = true
                }
        }
        else {
            log.debug("Failed to change property '${PNAME_PASSWORD}'.")
        }

        return persisted
    }


    //--------------------------------  PRIVATE METHODS  --------------------------------

    private Boolean validateAlmrpUuid(String almrpUuid) {

        // Rejects null and zero-length strings and checks no format, so any non-empty text passes.
        return almrpUuid != null && almrpUuid.length() > 0
    }

    /**
     * Creates the conf directory and the file when they are absent, then overwrites the whole file
     * with ps. Failures are logged and not rethrown.
     */
    private saveConfigFile(Properties ps) {

        try {
            def configFileDir = new File(CONFIG_DIR_PATH)
            if (!configFileDir.exists()) {
                configFileDir.mkdirs()
            }
        }
        catch (Exception e) {
            log.error("Unable to create directory '${CONFIG_DIR_PATH}' for storing configuration file. [${e?.getClass()?.getName()}] ${e?.getMessage()}")
        }

        try {
            File configFile = new File(CONFIG_FILE_PATH)
            if (!configFile.exists()) {
                log.debug("Creating new configuration file '${CONFIG_FILE_PATH}'.")
                configFile.createNewFile()
            }
            if (!configFile.canWrite()) {
                log.debug("Making configuration file writable. '${CONFIG_FILE_PATH}'.")
                configFile.setWritable(true)
            }

            new FileOutputStream(configFile).withStream { stream ->
                // Properties.store writes the comment and a timestamp line before the escaped
                // key/value pairs.
                ps.store(stream, "ALMSI Properties")
            }
        }
        catch (Exception e) {
            log.error("Unable to save configuration file. [${e?.getClass()?.getName()}] ${e?.getMessage()}")
        }
    }

    /**
     * Returns a two-element list, whether the file could be opened and the properties, for
     * multiple assignment. A missing or unreadable file yields only defaults.
     */
    private readConfigFile() {

        Properties ps = new Properties()
        Boolean configFileExists = true

        InputStream stream = null
        try {
            File configFile = new File(CONFIG_FILE_PATH)
            stream = new FileInputStream(configFile)
        }
        catch (Exception e) {
            // The expected case is the configuration file won't exist upon first start.
            log.error("Unable to open configuration file. [${e?.getClass()?.getName()}] ${e?.getMessage()}")
            configFileExists = false
            stream = null
        }

        // Load properties from the file format, if possible.
        try {
            // Skipped when opening failed, which leaves ps empty so every key gets a default.
            if(stream != null) {
                ps.load(stream)
            }
        }
        catch (Exception e) {
            log.error("Unable to load properties from configuration file. [${e?.getClass()?.getName()}] ${e?.getMessage()}")
        }
        finally {
            stream?.close()
        }

        setMissingProperties(ps)

        return [configFileExists, ps]
    }

    private setMissingProperties(Properties ps) {

        // Set default value for any missing properties.
        if (ps.getProperty(PNAME_SERVERUUID, null) == null) {
            log.info("Adding default value for missing property ${PNAME_SERVERUUID}")
            // The random UUID is created only when the key is absent, so an existing server
            // identity is kept.
            ps.setProperty(PNAME_SERVERUUID, UUID.randomUUID().toString())
        }

        // A value equal to the literal $ALMSI_PWHASH$ is treated like an absent key and replaced
        // by the hash of an empty password.
        if (ps.getProperty(PNAME_PASSWORD, null) == null || ps.getProperty(PNAME_PASSWORD, null) == "\$ALMSI_PWHASH\$") {
            log.info("Adding default value for missing property ${PNAME_PASSWORD}")
            String hash = PasswordHash.createHash("")
            ps.setProperty(PNAME_PASSWORD, hash)
        }

        if (ps.getProperty(PNAME_DBDIR, null) == null) {
            log.info("Adding default value for missing property ${PNAME_DBDIR}")
            ps.setProperty(PNAME_DBDIR, DEFAULT_DBDIR)
        }

        // An absent binding becomes the unbound default that setAlmrpUuidIfUnbound tests for.
        if (ps.getProperty(PNAME_ALMRPUUID, null) == null) {
            log.info("Adding default value for missing property ${PNAME_ALMRPUUID}")
            ps.setProperty(PNAME_ALMRPUUID, DEFAULT_ALMRPUUID)
        }

        // As with the password, the literal $ALMSI_PORT$ counts as absent, so it becomes 8191.
        if (ps.getProperty(PNAME_PORT, null) == null || ps.getProperty(PNAME_PORT, null) == "\$ALMSI_PORT\$") {
            log.info("Adding defualt value for missing property ${PNAME_PORT}")
            ps.setProperty(PNAME_PORT, DEFAULT_PORT)
        }
    }
}
