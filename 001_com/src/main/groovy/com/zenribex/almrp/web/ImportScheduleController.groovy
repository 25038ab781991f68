/*
 * Builds the import schedule page from three sources: the configuration store, the scheduler's
 * next fire times and the dispatcher's current state. It also lets a user enqueue every import of
 * one server. Each action requires a signed-in session.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportable
import com.zenribex.almrp.config.SPLServer
import com.zenribex.almrp.config.SPSCMServer
import com.zenribex.almrp.config.SPTTServer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * The import schedule page: every server with its importables, their last import, next scheduled
 * import and running imports; importAllNow enqueues the import of every importable of a server.
 */
@Controller
class ImportScheduleController {
    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    ImportScheduleService importScheduleService

    @Autowired
    ImportDispatcherService importDispatcherService

    /**
     * Runs before each action. When signedIn returns false after redirecting, the action does not
     * run.
     */
    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    def index() {
        def productInfoSet = configStoreService.store.productInfoSet
        def servers = productInfoSet.servers
        List<SPImportable> importables = productInfoSet.getImportables(SPImportable)
        // Groovy's [0] on an empty list gives null, so with no License Server both lServerUuid and
        // the server passed to getServerDbCxn are null.
        def lServer = productInfoSet.getServersByType(SPLServer)[0]
        // Example: items A and B with uuid u1 and C with a null uuid keep only u1, and the warning
        // lists A, B. Null uuids never count as shared.
        def duplicateUuids = importables.groupBy { it.uuid }.findAll { uuid, sharing -> uuid != null && sharing.size() > 1 }
        if (duplicateUuids) {
            flash.duplicateUuidWarning = 'Some items share a database UUID: ' + duplicateUuids*.value.flatten()*.name.join(', ')
        }
        // The state is read once, so the enqueued list and the log map come from the same
        // snapshot.
        def state = importDispatcherService.state
        [userSessionInfo: session.userSessionInfo,
         ttServerUuids: productInfoSet.getServersByType(SPTTServer)*.uuid, scmServerUuids: productInfoSet.getServersByType(SPSCMServer)*.uuid,
         lServerUuid: lServer?.uuid, productServers: servers.collectEntries { [(it.uuid): it] },
         serverImportables: servers.collectEntries { server -> [(server.uuid): importables.findAll { it.serverUuid == server.uuid }] },
         duplicateUuids: duplicateUuids, executingJobsList: state.enqueuedImportableIids as List, inProgressLogsMap: state.activeLogFilePaths,
         triggerNextFireList: importScheduleService.nextFireTimes(), lsCxn: productInfoSet.getServerDbCxn(lServer)]
    }

    def importAllNow(String serverUuid) {
        configStoreService.store.productInfoSet.getImportablesForServer(SPImportable, serverUuid).each {
            // The schedule service looks up each iid again and skips any that are missing. The
            // dispatcher drops any that are already enqueued.
            importScheduleService.enqueue(it.internalId, session.userSessionInfo.loginName)
        }
        redirect(controller: 'importSchedule', action: 'index')
    }
}
