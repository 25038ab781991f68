/*
 * Keeps the single SPConfigStore that load builds at startup and that the controllers and services
 * share. It also acts as the store's logger, passing each message to this class's log. The store's
 * log level decides whether every logger under com.zenribex runs at DEBUG or INFO.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.ExternalLogger
import com.zenribex.almrp.config.SPConfigConstants
import com.zenribex.almrp.config.SPConfigStore
import groovy.util.logging.Slf4j
import org.springframework.boot.logging.LogLevel
import org.springframework.boot.logging.LoggingSystem
import org.springframework.stereotype.Service

/**
 * Holds the configuration store (conf/almrpstore.xml) for the pages and applies its log level to
 * the application's log (logs/ALMRP.log).
 */
@Slf4j
@Service
class ConfigStoreService implements ExternalLogger {
    SPConfigStore store

    void load() {
        // Passing this makes the store write its messages through the log methods below.
        store = new SPConfigStore(false, this)
        applyLogLevel()
    }

    void shutdown() {
        store?.shutdown()
    }

    /**
     * Needs load to have run first; the level is stored before it is applied.
     */
    void setLogLevel(int logLevel) {
        store.logLevel = logLevel
        applyLogLevel()
    }

    private void applyLogLevel() {
        // Any stored level other than LOGLEVEL_DEBUG maps to INFO.
        LoggingSystem.get(getClass().classLoader).setLogLevel('com.zenribex',
                store.logLevel == SPConfigConstants.LOGLEVEL_DEBUG ? LogLevel.DEBUG : LogLevel.INFO)
    }

    void logError(String message) { log.error(message) }

    void logWarn(String message) { log.warn(message) }

    void logDebug(String message) { log.debug(message) }

    void logTrace(String message) { log.trace(message) }
}
