/*
 * A read-only page. Any POST, whatever the button, returns to the root. A GET shows the SCM server
 * with the given uuid along with its connections and mainlines from the configuration store.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportableSCMMainline
import com.zenribex.almrp.config.SPSCMServer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * The Surround SCM server page: the server, its connections and mainlines; its buttons leave the page.
 */
@Controller
class SCMServerController {
    @Autowired
    ConfigStoreService configStoreService

    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    /**
     * scheduleMode is passed to the view unchanged.
     */
    def index(String uuid, String scheduleMode) {
        if (request.method == 'POST') {
            return redirect(uri: '/')
        }
        def productInfoSet = configStoreService.store.productInfoSet
        SPSCMServer server = productInfoSet.getServerByUuid(SPSCMServer, uuid)
        [userSessionInfo: session.userSessionInfo, SCMServerInstance: server, scheduleMode: scheduleMode,
         connectionList: productInfoSet.getCxnsForServer(server),
         mainlineInstanceList: productInfoSet.getImportablesForServer(SPImportableSCMMainline, uuid)]
    }
}
