/*
 * Runs imports one at a time. enqueue records the importable's iid in a set and puts the args on a
 * blocking queue, and a single daemon worker, started on the first enqueue, takes them in order.
 * dispatch resolves the importable and its adapter bean, and runImport writes a log file for the
 * run and records an SPImportInfo on the importable. The caller threads and the worker share the
 * iid set and the map of active log paths, both guarded by this object's monitor; getState returns
 * copies of them.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.ExternalLogger
import com.zenribex.almrp.config.SPImportInfo
import com.zenribex.almrp.config.SPImportable
import com.zenribex.almrp.importing.ImportArgs
import com.zenribex.almrp.importing.ImportDispatcherState
import groovy.util.logging.Slf4j
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.ApplicationContext
import org.springframework.stereotype.Service

import java.text.SimpleDateFormat
import java.util.concurrent.LinkedBlockingQueue

/**
 * Runs the enqueued imports one at a time on its own thread, each through the adapter bean that its
 * importable names (fetchAdapterBeanName). Each run writes its log file under logs/ and then the
 * importable's last import info in the configuration store. An importable stays enqueued until its
 * run ends, so enqueueing it again meanwhile adds nothing.
 */
@Slf4j
@Service
class ImportDispatcherService {
    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    ApplicationContext applicationContext

    private final LinkedBlockingQueue<ImportArgs> queue = new LinkedBlockingQueue<>()
    /**
     * Insertion order keeps the state listing in enqueue order. An iid leaves this set only in
     * dispatch's finally block.
     */
    private final Set<String> enqueuedImportableIids = new LinkedHashSet<>()
    /**
     * Maps an iid to its relative log path, and holds the entry only while that import runs.
     */
    private final Map<String, String> activeLogFilePaths = [:]
    private Thread worker

    synchronized void enqueue(ImportArgs args) {
        // add returns false for an iid already present, so a duplicate never reaches the queue.
        if (!enqueuedImportableIids.add(args.importableIid)) {
            log.info("Import of ${args.name} is already enqueued.")
            return
        }
        queue.put(args)
        if (worker == null) {
            // Daemon, so it does not keep the JVM alive. dispatch catches every Throwable, so a
            // failing import does not end this loop.
            worker = Thread.startDaemon('import-dispatcher') {
                while (true) {
                    dispatch(queue.take())
                }
            }
        }
    }

    synchronized ImportDispatcherState getState() {
        // Copies, so callers can iterate while the worker changes the originals.
        new ImportDispatcherState(new LinkedHashSet<String>(enqueuedImportableIids), new HashMap<String, String>(activeLogFilePaths))
    }

    private void dispatch(ImportArgs args) {
        try {
            // If importableClass is null, any SPImportable with that iid is looked up.
            SPImportable importable = configStoreService.store.productInfoSet.getImportableByIid(args.importableClass ?: SPImportable, args.importableIid)
            // adapterName is null when no importable was found. That case is tested first, so
            // containsBean never sees null.
            String adapterName = importable?.fetchAdapterBeanName()
            if (importable == null) {
                log.warn("No importable ${args.importableIid} in the configuration store; import of ${args.name} skipped.")
            } else if (!applicationContext.containsBean(adapterName)) {
                log.warn("No import adapter '${adapterName}' for ${importable.name}; import skipped.")
            } else {
                runImport(args, importable, applicationContext.getBean(adapterName))
            }
        } catch (Throwable e) {
            log.error("Import of ${args.name} ended unexpectedly. [${e.class.name}] ${e.message}", e)
        } finally {
            // Because this runs in finally, the iid is freed even when the lookup or the adapter
            // throws, and the importable can be enqueued again.
            synchronized (this) {
                enqueuedImportableIids.remove(args.importableIid)
                activeLogFilePaths.remove(args.importableIid)
            }
        }
    }

    private void runImport(ImportArgs args, SPImportable importable, adapter) {
        Date start = new Date()
        // Each run of characters other than letters, digits, underscore, dot or hyphen in the name
        // becomes one underscore. Example: Web App v2 gives Import_Web_App_v2_ followed by the
        // start stamp and .log.
        File logFile = new File('logs', "Import_${importable.name.replaceAll(/[^\w.-]+/, '_')}_${new SimpleDateFormat('yyyyMMdd_HHmmss_SSS').format(start)}.log")
        logFile.parentFile.mkdirs()
        // This relative path is what both the dispatcher state and SPImportInfo carry.
        String logPath = "logs/${logFile.name}"
        synchronized (this) {
            activeLogFilePaths[args.importableIid] = logPath
        }
        ImportLog importLog = new ImportLog(file: logFile)
        importLog.logInfo("Import of ${importable.name} started by ${args.username ?: '<not set>'}.")
        boolean succeeded = false
        try {
            // adapter is untyped, so the call is resolved at run time on whatever bean the
            // importable named.
            adapter.runImport(importable, args, importLog)
            succeeded = true
        } catch (Exception e) {
            importLog.logError("Import failed: ${e.message ?: e.class.name}")
            log.warn("Import of ${importable.name} failed: ${e.message}")
        }
        // The last argument is the run's duration in milliseconds, measured from start.
        SPImportInfo info = new SPImportInfo(importable.name, logPath, start, succeeded, args.username, System.currentTimeMillis() - start.time)
        importable.lastImportInfo = info
        info.appendToLog(importLog)
    }

    /** The log file of one import run; the adapters write their steps to it. */
    static class ImportLog implements ExternalLogger {
        File file

        /**
         * Synchronized so that lines from concurrent writers do not interleave; << appends to the
         * file.
         */
        synchronized void write(String level, String message) {
            file << "${new SimpleDateFormat('yyyy-MM-dd HH:mm:ss').format(new Date())} ${level} ${message}\n"
        }

        void logInfo(String message) { write('INFO', message) }

        void logError(String message) { write('ERROR', message) }

        void logWarn(String message) { write('WARN', message) }

        void logDebug(String message) { write('DEBUG', message) }

        void logTrace(String message) { write('TRACE', message) }
    }
}
