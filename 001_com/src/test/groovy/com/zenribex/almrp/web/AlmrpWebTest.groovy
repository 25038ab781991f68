/*
 * Starts the app once for all tests on a random port and drives its pages with HttpURLConnection,
 * cookies kept per test in a fresh CookieManager. open posts a form when given and returns the
 * path reached after redirects with its html; restart checks that what is written to the store
 * survives.
 */
package com.zenribex.almrp.web

import almrpweb.Application
import grails.boot.GrailsApp
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test

/** Runs ALMRPWeb as its start does, in a fresh conf folder with a License Server users file, and uses its pages over HTTP. */
class AlmrpWebTest {
    static def app

    @BeforeClass
    static void start() {
        // A fresh conf folder gives each run an empty store; the users file gives the admin login
        // used by signIn.
        new File('conf').deleteDir()
        new File('conf').mkdirs()
        new File('conf/lsusers.txt').text = 'admin:secret:Ada:Admin:admin\n'
        // Port 0 lets the server take any free port, read back through app.webServer.port.
        app = GrailsApp.run(Application, '--server.port=0')
    }

    @AfterClass
    static void stop() {
        app?.close()
    }

    /** Stops the app, which writes the store out, and starts it again on it. */
    static void restart() {
        stop()
        app = GrailsApp.run(Application, '--server.port=0')
    }

    @Before
    void newBrowser() {
        // HttpURLConnection uses the default CookieHandler, so each test starts with no session.
        CookieHandler.default = new CookieManager(null, CookiePolicy.ACCEPT_ALL)
    }

    /** Opens a page, posting the form when given, and follows redirects: [path reached, its html]. */
    static List<String> open(String path, String form = null) {
        // HttpURLConnection follows redirects by itself, so page.URL is where they ended.
        HttpURLConnection page = new URL("http://localhost:${app.webServer.port}${path}").openConnection() as HttpURLConnection
        if (form != null) {
            page.doOutput = true
            page.outputStream.withWriter { it << form }
        }
        // Reading the stream sends the request; an error status throws, so a page or file that
        // fails fails the test.
        String html = page.inputStream.getText('UTF-8')
        [page.URL.path, html]
    }

    static void signIn() {
        // A good login lands on the License Server connection page.
        assert open('/login/handleLogin', 'username=admin&password=secret')[0] == '/LSConnection/index'
    }

    @Test
    void login() {
        assert open('/LSConnection/index')[0] == '/login/index'
        List<String> page = open('/login/handleLogin', 'username=admin&password=wrong')
        assert page[0] == '/login/index'
        assert page[1].contains('<div id="login-error" class="login-error">The user name or password is not valid.</div>')
        assert open('/login/handleLogin', 'username=&password=')[1].contains('class="login-error">Enter a user name.</div>')
        assert open('/login/handleLogin', 'username=admin&password=secret')[1].contains('<span class="header-user">Ada Admin</span>')
        assert open('/login/logout')[0] == '/login/index'
        assert open('/logViewer/index')[0] == '/login/index'
    }

    @Test
    void lsConnectionSaveIsKept() {
        signIn()
        String form = 'lsHost=ls.example&lsPort=5100&lsCommPassword=pw1&lsImportEventTables=true&save=Save'
        assert open('/LSConnection', form)[1].contains('The License Server connection is saved.')
        restart()
        String xml = new File('conf/almrpstore.xml').text
        // The password is not written in clear text.
        assert xml.contains('<host>ls.example</host>') && xml.contains('<port>5100</port>') && !xml.contains('pw1')
        signIn()
        String html = open('/LSConnection/index')[1]
        assert html.contains('id="lsHost" value="ls.example"') && html.contains('id="lsCommPassword" value="pw1"')
        assert html.contains('id="lsImportEventTables" value="true" checked')
    }

    @Test
    void logViewerShowsLogAndKeepsLevel() {
        signIn()
        assert open('/logViewer/index')[1].contains('User admin signed in')
        // refresh=true makes the log page reload itself every 30 seconds.
        assert open('/logViewer/index?refresh=true')[1].contains('<meta http-equiv="refresh" content="30"/>')
        open('/logViewer', 'logLevel=1&save=Save')
        restart()
        signIn()
        assert open('/logViewer/index')[1].contains('<option value="1" selected>Debug</option>')
    }

    @Test
    void pagesLoadTheirFiles() {
        List<String> pages = [open('/')[1]]
        signIn()
        pages += ['/LSConnection/index', '/logViewer/index'].collect { open(it)[1] }
        // Collects the distinct css, js and images paths the pages link to by href or src.
        List<String> files = pages.collectMany { (it =~ /(?:href|src)="(\/(?:css|js|images)\/[^"]+)"/).collect { it[1] } }.unique()
        // More than 20 files, so the pattern found the pages' links.
        assert files.size() > 20
        files.each { open(it) }
    }
}
