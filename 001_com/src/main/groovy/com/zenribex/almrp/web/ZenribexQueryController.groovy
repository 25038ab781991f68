package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportInfo
import com.zenribex.almrp.config.SPImportable
import groovy.json.JsonOutput
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * Answers the pages' own requests; keepalive keeps the session of an open page.
 */
@Controller
class ZenribexQueryController {
    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    @Autowired
    ImportDispatcherService importDispatcherService

    @Autowired
    ConfigStoreService configStoreService

    def keepalive() {
        render(text: 'OK', contentType: 'text/plain')
    }

    /** The enqueued and running imports: their importables' internal ids and the log files of the running ones. */
    def getactiveimports() {
        def state = importDispatcherService.state
        render(text: JsonOutput.toJson([enqueuedImportableIids: state.enqueuedImportableIids, activeLogFilePaths: state.activeLogFilePaths]),
                contentType: 'application/json')
    }

    /** The last import of the importable with the given internal id (braces in the id are ignored, as in the page's row ids). */
    def getlastimportinfo(String importableIid) {
        SPImportable importable = configStoreService.store.productInfoSet.getImportables(SPImportable).find {
            it.internalId.replaceAll(/[{}]/, '') == importableIid?.replaceAll(/[{}]/, '')
        }
        SPImportInfo info = importable?.lastImportInfo
        render(text: JsonOutput.toJson(info == null ? [importableIid: importableIid] : [importableIid: importable.internalId,
                name: info.name, logfile: info.logfile, succeeded: info.succeeded, username: info.username,
                importDate: importable.lastImportDateLongString, importDateSort: importable.lastImportDateSortString,
                duration: info.duration, durationDisplay: SPImportInfo.getDurationDisplayString(info.duration)]),
                contentType: 'application/json')
    }
}
