/*
 * Loads the configuration store and starts the import schedules when the application starts; writes the store out when it stops.
 */
package almrpweb

class BootStrap {
    def configStoreService
    def importScheduleService

    def init = { servletContext ->
        configStoreService.load()
        importScheduleService.start()
    }

    def destroy = {
        importScheduleService.shutdown()
        configStoreService.shutdown()
    }
}
