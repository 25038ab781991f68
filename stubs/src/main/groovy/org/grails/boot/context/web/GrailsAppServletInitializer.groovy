/*
 * Stand-in for the Grails servlet initializer that starts the application from a WAR: Spring Boot's.
 */
package org.grails.boot.context.web

import org.springframework.boot.web.servlet.support.SpringBootServletInitializer

abstract class GrailsAppServletInitializer extends SpringBootServletInitializer {
}
