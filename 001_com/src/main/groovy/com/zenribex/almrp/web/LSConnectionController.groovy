/*
 * One action handles both display and the form's buttons. Any POST except close first validates
 * the ports and saves the binding, and can also update the import service stored for the same
 * host. Any POST except save then goes to the root. A GET, or a save, renders the stored values.
 */
package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPLSBinding
import com.zenribex.almrp.config.SPSQLiteImporter
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller

/**
 * The License Server connection page: shows the LS binding of the configuration store and saves it
 * on POST (save, saveandclose); close leaves the page.
 */
@Controller
class LSConnectionController {
    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    SiClientService siClientService

    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    def index(String lsHost, String lsPort, String lsCommPassword, String lsUseSi, String lsSiPort, String lsSiPassword, String lsImportEventTables) {
        def store = configStoreService.store
        if (request.method == 'POST' && !params.close) {
            // The SI port is checked only when lsUseSi was submitted. Example: lsPort 80a fails
            // and nothing is saved.
            if (!(lsPort ==~ /\d+/) || (lsUseSi && !(lsSiPort ==~ /\d+/))) {
                flash.error = 'The port must be a number.'
                return redirect(controller: 'LSConnection', action: 'index')
            }
            // A checkbox arrives as non-null only when ticked, so null means off.
            store.boundLicenseServer = new SPLSBinding(lsHost?.trim(), lsPort as Integer, lsCommPassword, lsUseSi != null, lsImportEventTables != null)
            SPSQLiteImporter importer = siClientService.importerOn(lsHost?.trim())
            // Only an importer already stored for this host is updated. Its address and uuid are
            // kept, and its port and password are replaced.
            if (lsUseSi && importer != null) {
                importer.update(new SPSQLiteImporter(importer.ipAddress, importer.uuid, lsSiPort as Integer, lsSiPassword))
            }
            flash.message = 'The License Server connection is saved.'
        }
        // saveandclose saves above and then leaves; close leaves without saving.
        if (request.method == 'POST' && !params.save) {
            return redirect(uri: '/')
        }
        SPLSBinding binding = store.boundLicenseServer
        SPSQLiteImporter importer = siClientService.importerOn(binding?.host)
        // lsIsConfigured is true only for a non-empty host. The SI port shows 8191 when no
        // importer is stored for that host.
        [userSessionInfo: session.userSessionInfo, lsIsConfigured: binding?.host as boolean,
         lsHost: binding?.host ?: '', lsPort: binding?.port ?: '', lsCommPassword: binding?.passwordDecrypted ?: '',
         lsUseSi: binding?.useSi, lsSiPort: importer?.port ?: 8191, lsSiPassword: importer?.passwordDecrypted ?: '',
         lsImportEventTables: binding?.importEventTables]
    }
}
