/*
 * Loads the configuration store when the application starts and writes it out when it stops.
 */
package almrpweb

class BootStrap {
    def configStoreService

    def init = { servletContext ->
        configStoreService.load()
    }

    def destroy = {
        configStoreService.shutdown()
    }
}
