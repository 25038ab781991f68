/*
 * Keeps track of client sessions and per-database import jobs in static maps, so every instance of
 * the service shares one set of state. createSession hands out a random id tied to the client
 * address, and validateSession checks that id before createImport and getImportState will act.
 * createImport files an import under its database id in activeImports, starting in the BACKUP
 * state, and lists it under its session in sessionImports. The closure that createImport returns
 * later moves the import to DOWNLOAD or DONE_FAILURE. closeImport drops one import, and
 * closeSession drops the session along with all its imports, while every read or write of the two
 * import maps holds importsLock.
 */
package com.zenribex.almrp.si

import java.util.concurrent.ConcurrentHashMap

import groovy.util.logging.Slf4j
import org.springframework.stereotype.Service

/**
 * CLASS: SessionService
 *****************************************************************************************************
 * Client session service for creating and validating client session UUIDs.
 *****************************************************************************************************
 **/

@Slf4j
@Service
class SessionService {

    /**
     * Maps session id to client IP address; a ConcurrentHashMap lets sessions be created and
     * checked without importsLock, but it rejects null keys and values, so createSession throws a
     * NullPointerException for a null address.
     */
    private static final ConcurrentHashMap<String, String> sessions = new ConcurrentHashMap<String, String>()

    /**
     * Monitor guarding activeImports and sessionImports, which are plain Groovy maps with no
     * thread safety of their own, and keeping the two consistent with each other.
     */
    private static final def importsLock = new Object()

    /**
     * Maps database id to its ImportState; since createImport refuses an id already present, only
     * one import per database can run at a time across all sessions.
     */
    private static final def activeImports = [:]

    /**
     * Maps session id to the list of database ids that session imported, so closeSession can find
     * and drop them.
     */
    private static final def sessionImports = [:]

    /**
     * PUBLIC: createSession
     *************************************************************************************************
     * Generates a new session UUID and adds it to the list of current sessions.
     * @param clientIpAddress The IP address of the client for which it is to be generated.
     * @return A string containing the session UUID.
     *************************************************************************************************
     */
    String createSession(String clientIpAddress) {
        // A random UUID with its dashes stripped gives a 32-character hex string, e.g. 8-4-4-4-12
        // groups joined into one token.
        String sessionUuid = java.util.UUID.randomUUID().toString().replace('-', '')
        // From here on validateSession accepts this id until closeSession removes it.
        sessions.put(sessionUuid, clientIpAddress)
        log.debug("[${sessionUuid}] Created session for '${clientIpAddress}'.")
        return sessionUuid
    }

    /**
     * PUBLIC: closeSession
     *************************************************************************************************
     * Notifies the session service that the session has ended by removing it from the list of
     * active sessions.
     * @param sessionUuid The session UUID for the session that has ended.
     *************************************************************************************************
     */
    def closeSession(String sessionUuid) {
        if (sessionUuid != null) {
            // Removing the session first makes validateSession fail at once, so getImportState
            // returns null for it even before its imports are cleared.
            sessions.remove(sessionUuid)
            synchronized (importsLock) {
                if (sessionImports.containsKey(sessionUuid)) {
                    // Each database this session was importing leaves activeImports, which frees
                    // that database for a new createImport from any session.
                    sessionImports[sessionUuid]?.each { dbUuid ->
                        activeImports.remove(dbUuid)
                    }
                    sessionImports.remove(sessionUuid)
                }
            }
            log.debug("[${sessionUuid}] Closed session.")
        }
    }

    /**
     * PUBLIC: validateSession
     *************************************************************************************************
     * Validates the supplied session UUID to ensure it is an active session.
     * @param sessionUuid The session UUID for the client session being validated.
     * @return True if the session is valid.
     *************************************************************************************************
     */
    Boolean validateSession(String sessionUuid) {
        // The null check comes first because ConcurrentHashMap.containsKey throws on a null key.
        Boolean valid = sessionUuid != null && sessions.containsKey(sessionUuid)
        return valid
    }

    /**
     * PUBLIC: createImport
     *************************************************************************************************
     * Generates a new import process and adds it to the list of current import processes.
     * @param sessionUuid The session UUID for the current session.
     * @param dbUuid The UUID for the database being imported.
     * @return A list holding whether the import was created and the closure to call when the
     * backup is done (or null if not created).
     *************************************************************************************************
     */
    def createImport(String sessionUuid, String dbUuid) {
        Boolean created = false
        def backupDoneFn = null
        synchronized (importsLock) {
            // The import is refused, giving [false, null], when the session is unknown, the
            // database id is null or empty, or any session already has an import running for that
            // database.
            if (validateSession(sessionUuid) && dbUuid != null && dbUuid.length() > 0 && !activeImports.containsKey(dbUuid)) {
                // dbFilePath is left unset here and is filled in only after a successful backup.
                activeImports[dbUuid] = new ImportState(stateCode: ImportStateCodes.BACKUP, filePath: null, isDiff: false)
                if (!sessionImports.containsKey(sessionUuid)) {
                    sessionImports[sessionUuid] = []
                }
                // The id cannot already be in this list, since activeImports did not contain it.
                sessionImports[sessionUuid] << dbUuid
                created = true
                // The caller runs this closure when the backup finishes; it reaches the private
                // update method through this service, and if the import was closed first the
                // update is simply skipped.
                backupDoneFn = {dbu, isBackedUp, importFilePath, isDiff, fullDbFilePath ->
                    updateImportStateAfterBackup(dbu, isBackedUp, importFilePath, isDiff, fullDbFilePath)
                }
            }
        }
        // Two-element list for the caller to unpack, e.g. [true, closure] on success or [false,
        // null] when refused.
        return [created, backupDoneFn]
    }

    /**
     * PUBLIC: getImportState
     *************************************************************************************************
     * Gets the current state of the import process for the given database.
     * @param sessionUuid The session UUID for the session in which the import was started and is to
     * be returned.
     * @param dbUuid The UUID for the database.
     * @return An object describing the state of the import process.
     * Members:
     * <ul>
     * <li>stateCode => The current state of the import.  One of:
     *     <ul>
     *         <li>ImportStateCodes.BACKUP: Performing backup or diff</li>
     *         <li>ImportStateCodes.DOWNLOAD: Finished successfully, ready for download</li>
     *         <li>ImportStateCodes.DONE_FAILURE: Backup failed</li>
     *     </ul>
     * </li>
     * <li>filePath => The full file path to the downloadable backup or diff file on the ALMSI server.</li>
     * <li>dbFilePath => The full file path to the imported copy of the database on the ALMSI server.</li>
     * <li>isDiff => If true, the file is a diff.</li>
     * </ul>
     *************************************************************************************************
     */
    ImportState getImportState(String sessionUuid, String dbUuid) {
        ImportState importState = null
        synchronized (importsLock) {
            // Only a live session and an active import are needed here; the session is not matched
            // against the one that started the import.
            if (validateSession(sessionUuid) && dbUuid != null && dbUuid.length() > 0 && activeImports.containsKey(dbUuid)) {
                // The stored object itself is returned, so state changes made later by the backup
                // closure show through it.
                importState = activeImports[dbUuid]
            }
        }
        return importState
    }

    /**
     * PUBLIC: closeImport
     *************************************************************************************************
     * Cancels the current import process in the given session for the given database UUID.
     * @param sessionUuid The session UUID for the session in which the import was started.
     * @param dbUuid The UUID for the database.
     * @return The ImportState for the cancelled import.
     *************************************************************************************************
     */
    def closeImport(String sessionUuid, String dbUuid) {
        // The session id is not validated here, so an import can be closed after its session has
        // already ended.
        if (dbUuid != null && dbUuid.length() > 0) {
            synchronized (importsLock) {
                def dbIdx = -1
                if (sessionImports.containsKey(sessionUuid)) {
                    // indexOf gives -1 when this session never started an import for the database,
                    // and nothing is then removed.
                    dbIdx = sessionImports[sessionUuid]?.indexOf(dbUuid)
                    if (dbIdx >= 0) {
                        sessionImports[sessionUuid]?.remove(dbIdx)
                    }
                    // An emptied list is dropped so that sessionImports keeps no sessions without
                    // imports.
                    if (sessionImports[sessionUuid]?.size() == 0) {
                        sessionImports.remove(sessionUuid)
                    }
                }
                // Only the session that started the import closes it. Returning inside the
                // synchronized block releases importsLock, and the caller gets the removed state;
                // otherwise null comes back.
                if (dbIdx >= 0 && activeImports.containsKey(dbUuid)) {
                    return activeImports.remove(dbUuid)
                }
            }
        }
        return null
    }

    /**
     * PRIVATE: updateImportStateAfterBackup
     *************************************************************************************************
     * Updates the import state based on the result of the backup operation.
     * @param dbUuid The UUID of the imported database.
     * @param backedUp If true, backup was successful.
     * @param importFilePath The full file path to the backup or diff file on the ALMSI server if
     * successful, or the error message if not.
     * @param isDiff If true, the file to import is a diff.
     * @param fullDbFilePath The full file path to the imported database on the ALMSI server if
     * successful, or null  if not.
     *************************************************************************************************
     */
    private def updateImportStateAfterBackup(String dbUuid, Boolean backedUp, String importFilePath, Boolean isDiff, String fullDbFilePath) {
        synchronized (importsLock) {
            // If closeImport or closeSession removed the import while the backup ran, this result
            // is discarded.
            if (dbUuid != null && dbUuid.length() > 0 && activeImports.containsKey(dbUuid)) {
                // On failure every detail is cleared, e.g. backedUp false with importFilePath
                // holding an error message leaves DONE_FAILURE, filePath null, isDiff false, and
                // dbFilePath null, so the message is not kept.
                activeImports[dbUuid].stateCode = backedUp ? ImportStateCodes.DOWNLOAD : ImportStateCodes.DONE_FAILURE
                activeImports[dbUuid].filePath = backedUp ? importFilePath : null
                activeImports[dbUuid].isDiff = backedUp ? isDiff : false
                activeImports[dbUuid].dbFilePath = backedUp ? fullDbFilePath : null
            }
        }
    }
}
