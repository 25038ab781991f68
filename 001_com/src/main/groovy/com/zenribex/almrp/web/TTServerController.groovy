package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportableTTProject
import com.zenribex.almrp.config.SPTTServer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * The TestTrack server pages. schedule shows the import schedule of the server's projects and saves
 * it on POST (save, saveandclose), each project's trigger replaced; close leaves the page.
 */
@Controller
class TTServerController {
    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    ImportScheduleService importScheduleService

    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    def schedule(String uuid) {
        def productInfoSet = configStoreService.store.productInfoSet
        List<SPImportableTTProject> projects = productInfoSet.getImportablesForServer(SPImportableTTProject, uuid)
        if (request.method == 'POST') {
            if (!params.close) {
                List failed = projects.findAll { params.containsKey("scheduled_${it.internalId}".toString()) && !importScheduleService.update(it, params) }
                flash.message = 'The import schedule is saved.'
                if (failed) {
                    flash.error = "The schedule of ${failed*.name.join(', ')} is not valid; it is not scheduled.".toString()
                }
            }
            return params.save ? redirect(controller: 'TTServer', action: 'schedule', params: [uuid: uuid]) : redirect(controller: 'importSchedule', action: 'index')
        }
        [userSessionInfo: session.userSessionInfo, serverInstance: productInfoSet.getServerByUuid(SPTTServer, uuid), scheduleMode: true,
         projectInstanceList: projects, scheduleEncoded: ImportScheduleService.encode(projects)]
    }
}
