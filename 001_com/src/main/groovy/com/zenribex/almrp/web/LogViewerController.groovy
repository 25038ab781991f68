package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPConfigConstants
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * Shows a log file of the logs folder (by default the application's own, logs/ALMRP.log), refreshed
 * every 30 seconds when asked; for the application's log, save and saveandclose store the log level.
 */
@Controller
class LogViewerController {
    static final String ALMRP_LOG = 'logs/ALMRP.log'

    @Autowired
    ConfigStoreService configStoreService

    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    def index(String logfile, String refresh, String logLevel) {
        File file = new File('logs', new File(logfile ?: ALMRP_LOG).name)
        boolean isALMRPLog = file.name == new File(ALMRP_LOG).name
        if (request.method == 'POST' && isALMRPLog && !params.close && logLevel ==~ /\d+/) {
            configStoreService.logLevel = logLevel as int
        }
        if (request.method == 'POST' && !params.save) {
            return redirect(uri: '/')
        }
        [userSessionInfo: session.userSessionInfo, logfile: logfile ?: ALMRP_LOG, isALMRPLog: isALMRPLog,
         bRefresh: refresh == 'true', logLevelValue: configStoreService.store.logLevel,
         results: file.file ? file.getText('UTF-8') : "The log file ${file.path} does not exist."]
    }
}
