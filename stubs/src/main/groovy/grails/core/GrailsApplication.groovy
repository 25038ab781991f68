/*
 * Stand-in for the Grails application object: the Spring context and the application's metadata
 * (its version comes from the setting 'info.app.version').
 */
package grails.core

import org.springframework.context.ConfigurableApplicationContext

class GrailsApplication {
    final ConfigurableApplicationContext mainContext
    final Metadata metadata

    GrailsApplication(ConfigurableApplicationContext mainContext) {
        this.mainContext = mainContext
        this.metadata = new Metadata(applicationVersion: mainContext.environment.getProperty('info.app.version'))
    }

    static class Metadata {
        String applicationVersion
    }
}
