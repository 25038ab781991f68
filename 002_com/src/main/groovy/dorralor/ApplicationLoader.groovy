/*
 * Lets a servlet container start the application from a WAR by giving the Spring builder the same
 * Application configuration that main uses.
 */
package dorralor

import org.grails.boot.context.web.GrailsAppServletInitializer
import org.springframework.boot.builder.SpringApplicationBuilder
import org.springframework.web.WebApplicationInitializer

class ApplicationLoader extends GrailsAppServletInitializer implements WebApplicationInitializer {
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        application.sources(Application)
    }
}
