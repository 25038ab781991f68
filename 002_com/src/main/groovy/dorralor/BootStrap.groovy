/*
 * Runs at application startup and shutdown, but not in the test environment.
 */
package dorralor

import grails.util.Environment

class BootStrap {

    def configService
    def zenribexProductService

    def init = { servletContext ->
        if ( Environment.current != Environment.TEST )
        {
            // Configuration is loaded before the SQLite search begins.
            configService.initConfiguration()

            zenribexProductService.beginFindingSQLiteDbs(300 * 1000)
        }
    }

    def destroy = {
        if ( Environment.current != Environment.TEST )
        {
            // Waits at most 20 seconds for a refresh that is running.
            zenribexProductService.stopFindingSQLiteDbs(20 * 1000)
        }
    }
}
