/*
 * Tests SPConfigStore against conf/almrpstore.xml: a store file holding every kind of item loads,
 * survives a change and a rewrite, a missing file starts an empty store, a broken one is reported
 * and kept, and a failed write keeps the change pending. Further tests cover concurrent update and
 * equals on two warehouses, server lists handed out before a change, and an SPCRCSet round trip
 * through XML. Every test starts without a store file, and errors logged by the store are
 * collected for the tests to check.
 */
package com.zenribex.almrp.config

import com.zenribex.almrp.ExternalLogger
import com.zenribex.util.PrettyXMLStreamWriter
import org.junit.Before
import org.junit.Test

import java.nio.file.Files
import java.nio.file.Paths
import javax.xml.stream.XMLInputFactory
import javax.xml.stream.XMLOutputFactory
import javax.xml.stream.XMLStreamReader

class SPConfigStoreTest {
    /**
     * Each test puts the store file here, where a new SPConfigStore reads it and shutdown writes
     * it.
     */
    File file = new File('conf/almrpstore.xml')
    List<String> errors = []
    /**
     * Only logError is kept, so a test can assert that no error was logged.
     */
    ExternalLogger log = [logError: { errors << it }, logWarn: {}, logDebug: {}, logTrace: {}] as ExternalLogger

    @Before
    void noStoreFile() {
        file.delete()
        file.parentFile.mkdirs()
    }

    /**
     * A null value makes an empty element. Example: xml(a: 1, b: null) gives <a>1</a><b/>.
     */
    static String xml(Map values) { values.collect { k, v -> v == null ? "<$k/>" : "<$k>$v</$k>" }.join('') }

    /**
     * Secrets are stored encrypted; the asserts compare their decrypted values with the clear
     * text.
     */
    static String enc(String clear) { SPConfigItem.encryptString(clear) }

    static String storeXml() {
        def kinds = ['licenseServer', 'qawpServer', 'ttServer', 'scmServer']
        // Two servers per kind; the first uses the service. Example: ttServer 1 has ipAddress
        // ttServer1.example, uuid ttServer-1, port 5001 and useSi true.
        def servers = kinds.collectMany { k -> (1..2).collect { i -> "<$k>${xml(ipAddress: "$k${i}.example", uuid: "$k-$i", port: 5000 + i, useSi: i == 1, discovered: true)}</$k>" } }
        // Connection 1 is the Server Database and 2 the Project Database of ttServer-1, both on
        // importer si-1.
        def cxn = { i, type, storing -> "<connection>${xml(name: "db$i", type: type, server: 'ttServer1.example', port: 5432, dbName: "db$i", user: enc("u$i"), password: enc("p$i"), url: null, product: 'TestTrack', uuid: "cxn-$i", storing: storing, errorCode: 0, siUuid: 'si-1', serverUuid: 'ttServer-1', discovered: true, connId: i)}</connection>" }
        def info = "<importInfo>${xml(name: 'Web', logFile: 'logs/web.log', importDate: '2026-01-02T03:04:05.678+0000', succeeded: true, user: 'bob', duration: 1500)}</importInfo>"
        // One importable per kind, all on cxn-2; only the ttProject has a lastImportInfo.
        def importables = ['lsDb', 'qawpDb', 'ttProject', 'scmMainline'].collect { k ->
            "<$k>${xml(name: k, enabled: true, fullImport: false, discovered: true, frequency: 'Weekly', startTime: '2026-01-01T01:30:00.000+0000', days: '[MON, THU]', uuid: "$k-1", connectionUuid: 'cxn-2', serverUuid: 'ttServer-1', lastImportInfo: k == 'ttProject' ? info : null)}</$k>"
        }
        def importers = (1..2).collect { i -> "<sqliteImporter>${xml(ipAddress: "ttServer${i}.example", uuid: "si-$i", port: 8191, password: enc("si$i"))}</sqliteImporter>" }
        // withIndex gives each name its index, so ann gets uuid user-1 and firstName Ann.
        def users = ['bob', 'ann'].withIndex().collect { n, i -> "<zenribexUser>${xml(uuid: "user-$i", lsUserId: i, loginName: n, firstName: n.capitalize(), lastName: 'Doe', initials: null, orphan: false, lastViewedDashboardUuid: null)}</zenribexUser>" }
        """<?xml version="1.0" encoding="utf-8"?><configStore version="1"><serverUuid>store-1</serverUuid>
<boundLicenseServer><licenseServerBinding>${xml(host: 'ls.example', port: 5100, password: enc('lspw'), useSi: true, importEventTables: false)}</licenseServerBinding></boundLicenseServer>
<dataWarehouse><warehouse>${xml(driver: 'org.postgresql.Driver', type: 'PostgreSQL', server: 'wh.example', port: 5432, dbName: 'wh', user: enc('whu'), password: enc('whp'), url: 'jdbc:postgresql://wh.example:5432/wh')}</warehouse></dataWarehouse>
<logLevel>0</logLevel><migration><migratedFromGorm>true</migratedFromGorm></migration>
<productInfo><productServers>${servers.join('')}</productServers><connections>${cxn(1, 'SQLite', 'Server Database')}${cxn(2, 'SQLite', 'Project Database')}</connections>
<importables>${importables.join('')}</importables></productInfo>
<sqliteImporters>${importers.join('')}</sqliteImporters><zenribexUsers>${users.join('')}</zenribexUsers></configStore>"""
    }

    /**
     * Checks each part of storeXml as loaded, so it can run again on a store reread after a write.
     */
    static void assertHoldsEveryKind(SPConfigStore store) {
        SPProductInfoSet info = store.productInfoSet
        [SPLServer, SPQAWPServer, SPTTServer, SPSCMServer].each { assert info.getServersByType(it).size() == 2 }
        [(SPImportableLSDb): 'lsDb', (SPImportableQAWPDb): 'qawpDb', (SPImportableTTProject): 'ttProject', (SPImportableSCMMainline): 'scmMainline'].each { cls, name ->
            assert info.getImportables(cls)*.name == [name]
        }
        // The TT server's server database is cxn-1, the connection stored as Server Database.
        assert info.getServerDbCxn(info.getServerByUuid(SPTTServer, 'ttServer-1')).uuid == 'cxn-1'
        assert info.getCxnByUuid('cxn-2').isSQLite() && info.getCxnByUuid('cxn-2').passwordDecrypted == 'p2'
        SPImportInfo last = info.getImportables(SPImportableTTProject)[0].lastImportInfo
        // The remainder 678 shows the milliseconds of importDate survive parsing.
        assert [last.importDate.time % 1000, last.succeeded, last.duration] == [678, true, 1500]
        assert store.boundLicenseServer.passwordDecrypted == 'lspw' && store.boundLicenseServer.useSi
        assert store.sqliteImporterSet.all*.passwordDecrypted == ['si1', 'si2']
        assert store.userSet.getUserByLoginName('ann').firstName == 'Ann'
        assert store.migration.migratedFromGorm
    }

    @Test
    void storeFileLoadsAndAChangeSavedByTheWriterLoadsTheSame() {
        file.setText(storeXml(), 'UTF-8')
        SPConfigStore store = new SPConfigStore(false, log)
        assert store.initialized() && store.serverUuid == 'store-1' && store.warehouse.userDecrypted == 'whu'
        assertHoldsEveryKind(store)

        // Three changes in different parts, which shutdown must write out.
        store.logLevel = SPConfigConstants.LOGLEVEL_DEBUG
        store.warehouse = new SPWarehouse('org.postgresql.Driver', 'PostgreSQL', 'wh2.example', 5433, 'wh2', 'u', 'p', 'jdbc:postgresql://wh2.example:5433/wh2')
        store.productInfoSet.getImportables(SPImportableQAWPDb)[0].frequency = 'Daily'
        store.shutdown()

        SPConfigStore fresh = new SPConfigStore(false, log)
        fresh.shutdown()
        assertHoldsEveryKind(fresh)
        ['serverUuid', 'boundLicenseServer', 'warehouse', 'logLevel', 'migration', 'productInfoSet', 'sqliteImporterSet', 'userSet'].each {
            // Each top-level part of the reread store must equal the changed one, so nothing
            // changed in memory is lost in the file.
            assert fresh."$it" == store."$it"
        }
        assert fresh.warehouse.passwordDecrypted == 'p' && fresh.logLevel == SPConfigConstants.LOGLEVEL_DEBUG
        assert errors.empty
    }

    @Test
    void missingFileStartsAnEmptyStoreThatIsWritten() {
        SPConfigStore store = new SPConfigStore(false, log)
        assert store.initialized() && store.productInfoSet.servers.empty && store.boundLicenseServer == null
        store.shutdown()
        // A reread store gets the same serverUuid, so shutdown wrote the new store out.
        assert new SPConfigStore(false, log).serverUuid == store.serverUuid
        assert errors.empty
    }

    @Test
    void brokenFileIsReportedAndLeftAsItIs() {
        // serverUuid is never closed, so the XML is malformed.
        String broken = '<configStore><serverUuid>x</configStore>'
        file.text = broken
        SPConfigStore store = new SPConfigStore(false, log)
        store.shutdown()
        assert !store.initialized()
        assert errors[0].startsWith('Unable to read configuration store file. [javax.xml.stream.XMLStreamException]')
        assert file.text == broken
    }

    @Test
    void aFailedWriteLeavesTheChangeToWrite() {
        file.setText(storeXml(), 'UTF-8')
        SPConfigStore store = new SPConfigStore(false, log)
        file.delete()
        // Writes to /dev/full fail with no space left, so a write through this link fails.
        Files.createSymbolicLink(file.toPath(), Paths.get('/dev/full'))
        store.logLevel = SPConfigConstants.LOGLEVEL_DEBUG
        // The failed write returns false and leaves the store dirty.
        assert !store.writeToFile() && store.isDirty(true)
        // With the link gone, shutdown can write the change still pending, as the reread proves.
        file.delete()
        store.shutdown()
        assert new SPConfigStore(false, log).logLevel == SPConfigConstants.LOGLEVEL_DEBUG
    }

    @Test
    void itemsUpdatedAndComparedBothWaysAtOnceDoNotDeadlock() {
        SPWarehouse a = new SPWarehouse('d', 'PostgreSQL', 'a', 1, 'a', 'u', 'p', null)
        SPWarehouse b = new SPWarehouse('d', 'PostgreSQL', 'b', 2, 'b', 'u', 'p', null)
        // One thread updates and compares a with b, the other b with a; a deadlock between them
        // would leave both alive after the join.
        List<Thread> threads = [[a, b], [b, a]].collect { x, y -> Thread.startDaemon { 100000.times { x.update(y); x.equals(y) } } }
        // Waits at most 20 seconds per thread; daemon threads left hanging do not keep the JVM
        // running.
        threads*.join(20000)
        assert threads.every { !it.alive }
    }

    @Test
    void serverAndConnectionListsStayAsHandedOut() {
        SPProductInfoSet info = new SPProductInfoSet()
        SPProductInfoSet.ServersAndCxns lists = info.serversAndCxns
        info.addUpdateServer(new SPTTServer('tt.example', 'tt-1', 5000, false, true))
        // The lists handed out earlier do not see the added server; a fresh serversAndCxns does.
        assert lists.servers.empty && info.serversAndCxns.servers*.uuid == ['tt-1']
    }

    /**
     * A minimal SPCRCSet that only supplies its XML element names.
     */
    static class Crcs extends SPCRCSet {
        Crcs() { }
        Crcs(XMLStreamReader reader) { super(reader) }
        protected String getCollectionXmlElementName() { 'crcs' }
        protected String getKeyXmlElementName() { 'key' }
        protected String getPairXmlElementName() { 'pair' }
    }

    @Test
    void crcsRoundTrip() {
        Crcs crcs = new Crcs()
        crcs.addUpdateCrc('a.db', 17)
        crcs.addUpdateCrc('b.db', -4)
        StringWriter out = new StringWriter()
        def writer = new PrettyXMLStreamWriter(XMLOutputFactory.newInstance().createXMLStreamWriter(out))
        crcs.writeToXml(writer)
        writer.flush()
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(out.toString()))
        // nextTag moves the reader to the collection's start element, where the reading
        // constructor begins.
        reader.nextTag()
        Crcs read = new Crcs(reader)
        assert read == crcs && read.getCrc('b.db') == -4
    }
}
