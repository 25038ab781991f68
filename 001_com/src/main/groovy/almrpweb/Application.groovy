/*
 * Starts ALMRPWeb: the Grails application of the web pages, without Spring Boot's data source.
 */
package almrpweb

import grails.boot.GrailsApp
import grails.boot.config.GrailsAutoConfiguration
import org.springframework.boot.autoconfigure.EnableAutoConfiguration
import org.springframework.context.annotation.ComponentScan

@ComponentScan('com.zenribex.almrp.web')
@EnableAutoConfiguration(exclude = [org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration])
class Application extends GrailsAutoConfiguration {
    Collection<String> packageNames() {
        ['almrpweb', 'com.zenribex.almrp.web']
    }

    static void main(String[] args) {
        GrailsApp.run(Application, args)
    }
}
