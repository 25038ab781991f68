/*
 * Runs the TestTrack server page and its schedule page. On POST, index either stops the server's
 * use of the import service or binds an importer on the form's host through bind and stores it on
 * success; every POST ends in a redirect. schedule updates each project the form marks and
 * redirects by the button pressed.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportableTTProject
import com.zenribex.almrp.config.SPSQLiteImporter
import com.zenribex.almrp.config.SPTTServer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * The TestTrack server pages. index shows the server, its import service binding, connections and
 * projects; on POST (sitest, saveandclose) it binds the import service on the host with the form's
 * port and password, merges what the service discovers and saves the importer; close leaves the page.
 * schedule shows the import schedule of the server's projects and saves it on POST (save,
 * saveandclose), each project's trigger replaced; close leaves the page.
 */
@Controller
class TTServerController {
    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    SiClientService siClientService

    @Autowired
    ImportScheduleService importScheduleService

    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    def index(String uuid, String useSi, String siHost, String siPort, String siPassword) {
        def store = configStoreService.store
        // the page's form posts no uuid: there the server is the one on the import service's host
        SPTTServer server = serverOn(uuid, siHost)
        if (request.method == 'POST' && !params.close) {
            // An unchecked box turns the service off: the server's SQLite connections are marked
            // undiscovered and importers no longer referenced are removed.
            if (!useSi) {
                server?.useSi = false
                store.productInfoSet.markSQLiteCxnsOfServerAsUndiscovered(server)
                store.removeUnreferencedSQLiteImporters()
                flash.message = 'The server no longer uses the import service.'
            } else if (!(siPort ==~ /\d+/) || !siHost?.trim()) {
                flash.error = 'Enter the import service host and a port number.'
            } else {
                // Reuses the uuid the store holds for an importer on this host.
                SPSQLiteImporter importer = new SPSQLiteImporter(siHost.trim(), siClientService.importerOn(siHost.trim())?.uuid, siPort as Integer, siPassword)
                Map answer = bind(importer)
                if (answer.errorCode == SiClientService.SUCCESS) {
                    store.sqliteImporterSet.addUpdateSQLiteImporter(importer)
                    // Looked up again after the importer is stored, so the redirect uses the
                    // server the store holds then.
                    server = serverOn(uuid, siHost)
                    // Save and close on success goes home; sitest stays on the page with the
                    // result in flash.
                    if (!params.sitest) {
                        return redirect(uri: '/')
                    }
                }
                // siBindError is set only for ALMRP_BIND_CONFLICT; failures and test results both
                // return to index with the importer and message in flash.
                flash.siBindError = answer.errorCode == SiClientService.ALMRP_BIND_CONFLICT
                flash.flashSiServer = importer
                flash.isFlashSi = true
                flash.message = answer.message
            }
            return redirect(controller: 'TTServer', action: 'index', params: server ? [uuid: server.uuid] : [:])
        }
        if (request.method == 'POST') {
            return redirect(uri: '/')
        }
        [userSessionInfo: session.userSessionInfo, serverInstance: server, siServer: siClientService.importerOn(server?.ipAddress),
         connectionList: store.productInfoSet.getCxnsForServer(server),
         projectInstanceList: store.productInfoSet.getImportablesForServer(SPImportableTTProject, server?.uuid)]
    }

    private Map bind(SPSQLiteImporter importer) {
        try {
            Map answer = siClientService.discover(importer)
            answer + [message: answer.errorCode == SiClientService.SUCCESS ?
                    "Bound to the import service ${importer.uuid} on ${importer.ipAddress}:${importer.port}.".toString() : SiClientService.errorText(answer.errorCode)]
        } catch (IOException e) {
            // An unreachable service becomes errorCode -1 with the exception's message, instead of
            // an error page.
            [errorCode: -1, message: "The import service on ${importer.ipAddress}:${importer.port} does not answer: ${e.message}".toString()]
        }
    }

    private SPTTServer serverOn(String uuid, String host) {
        def productInfoSet = configStoreService.store.productInfoSet
        // The uuid wins; without a match, the TestTrack server whose ipAddress equals the trimmed
        // host is taken, and a null host finds none.
        productInfoSet.getServerByUuid(SPTTServer, uuid) ?: productInfoSet.getServersByType(SPTTServer).find { host && it.ipAddress == host.trim() }
    }

    def schedule(String uuid) {
        def productInfoSet = configStoreService.store.productInfoSet
        List<SPImportableTTProject> projects = productInfoSet.getImportablesForServer(SPImportableTTProject, uuid)
        if (request.method == 'POST') {
            if (!params.close) {
                // Only projects with a scheduled_<internalId> field are updated; those whose
                // update returns false are collected for the error message.
                List failed = projects.findAll { params.containsKey("scheduled_${it.internalId}".toString()) && !importScheduleService.update(it, params) }
                flash.message = 'The import schedule is saved.'
                if (failed) {
                    flash.error = "The schedule of ${failed*.name.join(', ')} is not valid; it is not scheduled.".toString()
                }
            }
            // save returns to this page; saveandclose and close go to the import schedule list.
            return params.save ? redirect(controller: 'TTServer', action: 'schedule', params: [uuid: uuid]) : redirect(controller: 'importSchedule', action: 'index')
        }
        [userSessionInfo: session.userSessionInfo, serverInstance: productInfoSet.getServerByUuid(SPTTServer, uuid), scheduleMode: true,
         projectInstanceList: projects, scheduleEncoded: ImportScheduleService.encode(projects)]
    }
}
