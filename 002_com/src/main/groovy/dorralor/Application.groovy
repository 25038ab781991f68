/*
 * Starts the Grails application and turns off Spring Boot's JDBC data source and JPA
 * auto-configuration, so startup needs no database. The static block records the main class before
 * Grails boots, and main marks the run as standalone before handing control to GrailsApp.
 */
package dorralor

import grails.boot.GrailsApp
import grails.boot.config.GrailsAutoConfiguration

import org.springframework.boot.autoconfigure.EnableAutoConfiguration
import org.springframework.context.annotation.ComponentScan
import org.springframework.web.servlet.config.annotation.EnableWebMvc

@ComponentScan('com.zenribex.almrp.si')
@EnableAutoConfiguration(exclude=[org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration, org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration])
@EnableWebMvc
class Application extends GrailsAutoConfiguration {
    static {
        System.setProperty(grails.util.BuildSettings.MAIN_CLASS_NAME, 'dorralor.Application')
        grails.dev.Support.enableAgentIfNotPresent(Application)
    }
    Collection<String> packageNames() {
        // Grails looks for its artefacts in these packages; Spring component scanning covers the
        // services and the controller.
        ['dorralor', 'com.zenribex.almrp.si']
    }
    static void main(String[] args) {
        System.setProperty('grails.env.standalone', 'true')
        GrailsApp.run(Application, args)
    }
}
