package com.zenribex.almrp.web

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

    def keepalive() {
        render(text: 'OK', contentType: 'text/plain')
    }

    @Autowired
    SiClientService siClientService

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
                importerOn(importer.ipAddress)?.password = new SPSQLiteImporter(null, null, null, newPassword).password
            }
            answer
        }
    }

    /** Binds the import service on host:port to this ALMRPWeb in place of any other (forceBind). */
    def sichangebinding(String host, String port, String password) {
        answerSi(host, port, password, 'The import service is bound to this server.') { SPSQLiteImporter importer ->
            siClientService.call(importer, 'forceBind', [password: siClientService.encrypt(password),
                    auuid: siClientService.configStoreService.store.serverUuid])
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

    private SPSQLiteImporter importerOn(String host) {
        siClientService.configStoreService.store.sqliteImporterSet.all.find { host && it.ipAddress == host }
    }
}
