package com.zenribex.almrp.web

import com.zenribex.ls.LicenseServer
import groovy.util.logging.Slf4j
import org.springframework.stereotype.Controller

/**
 * Signs users in against the License Server and out again. Every other controller sends an unsigned
 * request here through its beforeInterceptor (signedIn).
 */
@Slf4j
@Controller
class LoginController {
    static final String HOME = '/LSConnection/index'

    /** The beforeInterceptor action of the other controllers: false, after a redirect to the login page, when no one is signed in. */
    static boolean signedIn(controller) {
        if (controller.session.userSessionInfo == null) {
            controller.redirect(controller: 'login', action: 'index')
            return false
        }
        true
    }

    def index(String dashboard_uuid, String dashboard_id) {
        if (session.userSessionInfo != null) {
            return redirect(uri: HOME)
        }
        [dashboard_uuid: dashboard_uuid, dashboard_id: dashboard_id]
    }

    def handleLogin(String username, String password, String dashboard_uuid, String dashboard_id) {
        Map user = username?.trim() ? LicenseServer.signIn(username.trim(), password) : null
        if (user == null) {
            flash.error = username?.trim() ? 'The user name or password is not valid.' : 'Enter a user name.'
            return redirect(controller: 'login', action: 'index', params: [dashboard_uuid: dashboard_uuid, dashboard_id: dashboard_id].findAll { it.value != null })
        }
        log.info("User ${user.loginName} signed in")
        session.userSessionInfo = new UserSessionInfo(userId: user.id, loginName: user.loginName,
                displayName: "${user.firstName} ${user.lastName}".trim() ?: user.loginName,
                isAdmin: user.isAdmin, canEditDashboards: user.canEditDashboards)
        redirect(uri: HOME)
    }

    def logout() {
        session.invalidate()
        redirect(controller: 'login', action: 'index')
    }
}
