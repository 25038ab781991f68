package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportInfo
import com.zenribex.almrp.config.SPImportable
import com.zenribex.almrp.config.SPSQLiteImporter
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

    @Autowired
    SiClientService siClientService

    def keepalive() {
        render(text: 'OK', contentType: 'text/plain')
    }

    /** Changes the password of the import service on host:port (in a session opened with the old one); the stored importer keeps the new one. */
    def sichangepassword(String host, String port, String password, String newPassword) {
        answerSi(host, port, password, 'The import service password is changed.') { SPSQLiteImporter importer ->
            Map answer = siClientService.openSession(importer)
            if (answer.errorCode == SiClientService.SUCCESS) {
                String suuid = answer.suuid
                answer = siClientService.call(importer, 'changePassword', [suuid: suuid,
                        password: siClientService.encrypt(password), newpassword: siClientService.encrypt(newPassword)])
                siClientService.closeSession(importer, suuid)
            }
            if (answer.errorCode == SiClientService.SUCCESS) {
                siClientService.importerOn(importer.ipAddress)?.password = new SPSQLiteImporter(null, null, null, newPassword).password
            }
            answer
        }
    }

    /** Binds the import service on host:port to this ALMRPWeb in place of any other (forceBind). */
    def sichangebinding(String host, String port, String password) {
        answerSi(host, port, password, 'The import service is bound to this server.') { SPSQLiteImporter importer ->
            siClientService.call(importer, 'forceBind', [password: siClientService.encrypt(password),
                    auuid: configStoreService.store.serverUuid])
        }
    }

    /** Renders the errorCode of the calls and its message as JSON for the page's script. */
    private void answerSi(String host, String port, String password, String done, Closure<Map> calls) {
        SPSQLiteImporter importer = new SPSQLiteImporter(host?.trim(), null, port ==~ /\d+/ ? port as Integer : null, password)
        Map answer
        try {
            Integer errorCode = calls(importer).errorCode as Integer
            answer = [errorCode: errorCode, message: errorCode == SiClientService.SUCCESS ? done : SiClientService.errorText(errorCode)]
        } catch (IOException e) {
            answer = [errorCode: -1, message: "The import service on ${host}:${port} does not answer: ${e.message}".toString()]
        }
        render(text: JsonOutput.toJson(answer), contentType: 'application/json')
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
