/*
 * Stand-in for the Grails launcher: runs the application class as a Spring Boot application and
 * publishes it through Holders before any bean is made, so beans can look each other up by name.
 */
package grails.boot

import grails.core.GrailsApplication
import grails.util.Holders
import org.springframework.boot.SpringApplication
import org.springframework.context.ApplicationContextInitializer
import org.springframework.context.ConfigurableApplicationContext

class GrailsApp {
    static ConfigurableApplicationContext run(Class<?> source, String... args) {
        SpringApplication app = new SpringApplication(source)
        app.addInitializers({ ConfigurableApplicationContext ctx ->
            Holders.grailsApplication = new GrailsApplication(ctx)
        } as ApplicationContextInitializer)
        app.run(args)
    }
}
