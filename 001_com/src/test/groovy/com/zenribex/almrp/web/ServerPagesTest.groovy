/*
 * Runs the import service jar as a separate java process in si-run on a free port, beside the web
 * application in conf. start builds the product installs, launches the service, signs in, and
 * waits until getVersion answers. The binding test then drives the TT server bind form and the
 * zenribexQuery actions. It checks the results in both the web store and the service's own
 * properties file. The SCM test renders one server page and fetches every static asset it
 * references.
 */
package com.zenribex.almrp.web

import almrpweb.Application
import grails.boot.GrailsApp
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

/** ALMRPWeb's server pages beside the import service (002_com's almsi.jar run in its own folder and port). */
class ServerPagesTest {
    static def app
    static Process si
    static int siPort
    /**
     * The service's settings file. Its grandparent si-run is the process directory, and the tests
     * read it back for the service uuid and binding.
     */
    static File siConf = new File('si-run/conf/almsi.properties')

    @BeforeClass
    static void start() {
        ['conf', 'si-run'].each { new File(it).deleteDir() }
        siConf.parentFile.mkdirs()
        // Opens a socket on port 0, reads the chosen port, closes the socket, and hands the number
        // to the service.
        siPort = new ServerSocket(0).withCloseable { it.localPort }
        // Written before the service starts so it listens on siPort.
        siConf.text = "si.server.port=${siPort}\n"
        // the README's stand-in run of the import service, on product installs made by stubs/make-products.sh
        assert new ProcessBuilder('sh', '../../../stubs/make-products.sh', 'si-run/products').inheritIO().start().waitFor() == 0
        // Runs from si-run with stderr merged into si-log output. The registry file path is
        // relative to that directory.
        si = new ProcessBuilder('java', '--limit-modules', 'java.se,jdk.unsupported', '-Dos.name=Windows 10', '-Dwinregistry.file=products/registry.txt',
                '-Dsqlite4java.library.path=../../../../002_com/target/native', '-jar', '../../../../002_com/target/almsi.jar')
                .directory(siConf.parentFile.parentFile).redirectErrorStream(true).redirectOutput(new File('si-run/si.log')).start()
        new File('conf').mkdirs()
        new File('conf/lsusers.txt').text = 'admin:secret:Ada:Admin:admin\n'
        // The store holds only an SCM server with one SQLite mainline connection and one mainline.
        // The import service is added by the bind in the test.
        new File('conf/almrpstore.xml').text = '''<configStore version="1"><productInfo><productServers><scmServer><ipAddress>scmhost.invalid</ipAddress>
<uuid>scm-1</uuid><discovered>true</discovered></scmServer></productServers><connections><connection><type>SQLite</type><dbName>main.db</dbName>
<uuid>cxn-1</uuid><storing>Mainline Database</storing><serverUuid>scm-1</serverUuid><discovered>true</discovered></connection></connections>
<importables><scmMainline><name>Mainline One</name><uuid>ml-1</uuid><connectionUuid>cxn-1</connectionUuid><serverUuid>scm-1</serverUuid></scmMainline></importables>
</productInfo></configStore>'''
        app = GrailsApp.run(Application, '--server.port=0')
        CookieHandler.default = new CookieManager(null, CookiePolicy.ACCEPT_ALL)
        open('/login/handleLogin', 'username=admin&password=secret')
        // Waits up to 120 × 500 ms = 60 s for the service. If it never answers, the loop just ends
        // and the tests fail later.
        for (int i = 0; i < 120; i++) {
            try {
                new URL("http://localhost:${siPort}/query/getVersion").text
                break
            } catch (IOException e) {
                sleep(500)
            }
        }
    }

    @AfterClass
    static void stop() {
        app?.close()
        si?.destroy()
    }

    /** The html of the page reached from path (the form posted when given). */
    static String open(String path, String form = null) {
        // Setting doOutput makes the request a POST. The reply is read as UTF-8.
        URLConnection page = new URL("http://localhost:${app.webServer.port}${path}").openConnection()
        if (form != null) {
            page.doOutput = true
            page.outputStream.withWriter { it << form }
        }
        page.inputStream.getText('UTF-8')
    }

    /**
     * Reloads the file on each call so the service's later writes are seen.
     */
    static Properties siSettings() {
        Properties settings = new Properties()
        siConf.withInputStream { settings.load(it) }
        settings
    }

    static String bind(String password) {
        // Submits the TT server page's Bind test with the given password, unencoded in the form
        // body.
        open('/TTServer', "useSi=true&siHost=localhost&siPort=${siPort}&siPassword=${password}&sitest=Bind")
    }

    static String si(String action, String form) {
        // Returns the raw JSON text of the web application's relay to the service at siPort.
        open("/zenribexQuery/${action}", "host=localhost&port=${siPort}&${form}")
    }

    @Test
    void importServiceBindingPasswordAndForceBind() {
        def store = app.getBean('configStoreService').store
        String bound = "Bound to the import service ${siSettings()['si.server.uuid']} on localhost:${siPort}."
        String html = bind('')
        // The project names come from the product installs the script made.
        assert html.contains(bound) && html.contains('Projects: Sample Project</td>') && html.contains('Projects: Web Portal</td>')
        // Binding records this web server's uuid in the service's settings.
        assert siSettings()['si.server.almrpuuid'] == store.serverUuid
        // The bind stored exactly one importer, at siPort.
        assert store.sqliteImporterSet.all*.port == [siPort]
        assert bind('wrong').contains('The import service refused the password.')

        // Changes the service password from empty to pw1. The store keeps the new one, shown
        // decrypted below.
        assert si('sichangepassword', 'password=&newPassword=pw1') == '{"errorCode":0,"message":"The import service password is changed."}'
        assert store.sqliteImporterSet.all*.passwordDecrypted == ['pw1']
        assert bind('').contains('The import service refused the password.')
        assert bind('pw1').contains(bound)

        // Changing the web server's uuid makes the service report a binding to another server,
        // until sichangebinding with the right password rebinds it.
        store.serverUuid = 'second-almrpweb'
        assert bind('pw1').contains('The import service is bound to another server.')
        assert si('sichangebinding', 'password=') == '{"errorCode":1,"message":"The import service refused the password."}'
        assert si('sichangebinding', 'password=pw1') == '{"errorCode":0,"message":"The import service is bound to this server."}'
        assert siSettings()['si.server.almrpuuid'] == 'second-almrpweb'
        assert bind('pw1').contains(bound)
    }

    @Test
    void scmServerPageShowsItsLists() {
        // The SCM page must list the server, its SQLite connection and its mainline. Then every
        // css, js and image path in the page is opened, so a missing asset fails the test.
        String html = open('/SCMServer/index?uuid=scm-1')
        assert html.contains('<h1>Surround SCM Server</h1>') && html.contains('scm-1') && html.contains('scmhost.invalid')
        assert html.contains('<td>SQLite</td><td>main.db</td>') && html.contains('Mainlines: Mainline One</td>')
        (html =~ /(?:href|src)="(\/(?:css|js|images)\/[^"]+)"/).collect { it[1] }.each { open(it) }
    }
}
