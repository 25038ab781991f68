/*
 * Starts the import service in a fresh conf folder on a free port and calls its query actions as
 * GET requests that answer JSON. Passwords are sent encrypted with DES, whose passphrase the
 * service accepts. login first force-binds an almrp uuid, then opens a session and returns its
 * suuid. DiscoveryTest and ImportFlowTest reuse start, stop, get, query and login statically. The
 * tests cover the settings file, getVersion, sessions and binding, and a password change that
 * survives a restart.
 */
package com.zenribex.almrp.si

import com.zenribex.encryption.DesEncrypter
import dorralor.Application
import grails.boot.GrailsApp
import groovy.json.JsonSlurper
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static org.junit.Assert.*

/** Runs the import service as its start does, in a fresh conf folder, and calls it over HTTP. */
class QueryControllerTest {
    static def app
    // Shared with the other test classes to encrypt passwords the way the service expects.
    static final DesEncrypter DES = new DesEncrypter('<des-passphrase>')

    @BeforeClass
    static void start() {
        // A fresh conf makes the service write new settings, and the empty password is then
        // accepted.
        new File('conf').deleteDir()
        app = GrailsApp.run(Application, '--server.port=0')
    }

    @AfterClass
    static void stop() {
        app?.close()
    }

    // Returns the connection unopened. Callers read responseCode, inputStream or errorStream.
    static HttpURLConnection get(String path) {
        new URL("http://localhost:${app.webServer.port}${path}").openConnection() as HttpURLConnection
    }

    static Map query(String action, Map args = [:]) {
        // Values are URL-encoded because Base64 text can contain +, / and =.
        String arguments = args.collect { k, v -> "${k}=${URLEncoder.encode(v.toString(), 'UTF-8')}" }.join('&')
        new JsonSlurper().parse(get("/query/${action}?${arguments}").inputStream) as Map
    }

    static String login(String password = '', String auuid = 'almrp-1') {
        // forceBind first, so login works whichever almrp uuid was bound before.
        assert query('forceBind', [password: DES.encrypt(password), auuid: auuid]).errorCode == QueryErrorCodes.SUCCESS
        query('createSession', [password: DES.encrypt(password), auuid: auuid]).suuid
    }

    @Test
    void settingsAndPages() {
        Properties settings = new Properties()
        new File('conf/almsi.properties').withInputStream { settings.load(it) }
        assert settings['si.server.uuid'] ==~ /[0-9a-f-]{36}/
        // The file keeps 8191 even though the test run listens on a free port.
        assert settings['si.server.port'] == '8191'
        assert get('/').responseCode == 200
        HttpURLConnection missing = get('/nothing/here')
        assert missing.responseCode == 404
        // An unknown path answers 404 with a Page Not Found body in errorStream.
        assert missing.errorStream.text.contains('Page Not Found')
    }

    @Test
    void getVersion() {
        // getVersion needs no session.
        assert query('getVersion') == [errorCode: QueryErrorCodes.SUCCESS, protocolVersion: '3', productVersion: '1.0.0']
    }

    @Test
    void sessionsAndBinding() {
        assert login()
        assert query('createSession', [password: DES.encrypt('wrong'), auuid: 'almrp-1']).errorCode == QueryErrorCodes.INVALID_PASSWORD
        // Text that does not decrypt counts as a wrong password.
        assert query('createSession', [password: 'not encrypted', auuid: 'almrp-1']).errorCode == QueryErrorCodes.INVALID_PASSWORD
        // While bound to almrp-1, a session for almrp-2 is refused. forceBind needs the right
        // password, after which login rebinds to almrp-2.
        assert query('createSession', [password: DES.encrypt(''), auuid: 'almrp-2']).errorCode == QueryErrorCodes.ALMRP_BIND_CONFLICT
        assert query('forceBind', [password: DES.encrypt('wrong'), auuid: 'almrp-2']).errorCode == QueryErrorCodes.INVALID_PASSWORD
        String suuid = login('', 'almrp-2')
        assert suuid
        assert query('closeSession', [suuid: suuid]).errorCode == QueryErrorCodes.SUCCESS
        // A closed session cannot be closed again.
        assert query('closeSession', [suuid: suuid]).errorCode == QueryErrorCodes.INVALID_SESSION
    }

    @Test
    void changedPasswordOutlivesRestart() {
        String suuid = login()
        assert query('changePassword', [suuid: suuid, password: DES.encrypt('wrong'), newpassword: DES.encrypt('x')]).errorCode == QueryErrorCodes.INVALID_PASSWORD
        assert query('changePassword', [suuid: suuid, password: DES.encrypt(''), newpassword: DES.encrypt('secret')]).errorCode == QueryErrorCodes.SUCCESS
        // A new password that does not decrypt is refused, so the password stays secret.
        assert query('changePassword', [suuid: suuid, password: DES.encrypt('secret'), newpassword: 'not encrypted']).errorCode == QueryErrorCodes.INVALID_PASSWORD
        // Restarts on the same conf, so the new password must be read back from disk and the empty
        // one fails.
        stop()
        app = GrailsApp.run(Application, '--server.port=0')
        try {
            assert query('createSession', [password: DES.encrypt(''), auuid: 'almrp-1']).errorCode == QueryErrorCodes.INVALID_PASSWORD
            suuid = login('secret')
            assert suuid
        } finally {
            // Restores the empty password, which the other tests and classes log in with.
            assert query('changePassword', [suuid: suuid, password: DES.encrypt('secret'), newpassword: DES.encrypt('')]).errorCode == QueryErrorCodes.SUCCESS
        }
    }
}
