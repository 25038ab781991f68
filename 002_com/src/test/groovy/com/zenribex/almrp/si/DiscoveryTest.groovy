/*
 * Starts the import service through QueryControllerTest with winregistry.file pointing at
 * products/registry.txt. It then checks which product servers, SQLite databases and TT projects
 * getServerInfo and getTTProjectsInfo report. When the sqlite4java native library cannot load, the
 * assumption in start skips the class; ImportFlowTest reuses this start and stop.
 */
package com.zenribex.almrp.si

import com.almworks.sqlite4java.SQLite
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static com.zenribex.almrp.si.QueryControllerTest.login
import static com.zenribex.almrp.si.QueryControllerTest.query
import static org.junit.Assume.assumeTrue

/** Runs the import service on the stand-in registry and product folders that the build makes with stubs/make-products.sh. */
class DiscoveryTest {
    /**
     * Absolute, so the property and ImportFlowTest's source file path do not depend on later
     * relative lookups.
     */
    static final File PRODUCTS = new File('products').absoluteFile

    @BeforeClass
    static void start() {
        boolean hasNative = true
        // Catching Throwable counts any load failure, errors included, as no native library.
        try { SQLite.loadLibrary() } catch (Throwable ignored) { hasNative = false }
        assumeTrue('no sqlite4java native on this machine', hasNative)
        // Set before the service starts so it reads this registry.
        System.setProperty('winregistry.file', new File(PRODUCTS, 'registry.txt').path)
        QueryControllerTest.start()
    }

    @AfterClass
    static void stop() {
        QueryControllerTest.stop()
        // Cleared after stop so later classes do not see it.
        System.clearProperty('winregistry.file')
    }

    @Test
    void findsTheProductsInTheRegistry() {
        String suuid = login()
        Map serverInfo = query('getServerInfo', [suuid: suuid]).serverInfo
        // Three servers in registry order. The TT server has one server database and two project
        // databases.
        assert serverInfo.productServers.collectEntries { [it.type, it.sqliteDbs*.storing] } == [
            'License Server': ['Server Database'],
            'QA Wizard Pro': ['QA Wizard Pro Database'],
            'TestTrack Pro': ['Server Database', 'Project Database', 'Project Database']]
        List projects = query('getTTProjectsInfo', [suuid: suuid]).ttProjectsInfo
        // Billing is not SQLite and has connId 1. All three projects belong to the third server.
        assert projects.collect { [it.name, it.isSQLite, it.connId, it.serverUuid] } == [
            ['Sample Project', true, 0, serverInfo.productServers[2].uuid],
            ['Web Portal', true, 0, serverInfo.productServers[2].uuid],
            ['Billing', false, 1, serverInfo.productServers[2].uuid]]
        // An unknown suuid gives INVALID_SESSION.
        assert query('getTTProjectsInfo', [suuid: 'nope']).errorCode == QueryErrorCodes.INVALID_SESSION
    }
}
