/*
 * Stand-in for the Grails environment: the current one is named by the system property 'grails.env'
 * (development, production or test); a run without it is production.
 */
package grails.util

enum Environment {
    DEVELOPMENT, PRODUCTION, TEST

    static Environment getCurrent() {
        String name = System.getProperty('grails.env')
        values().find { name && it.name().toLowerCase().startsWith(name.toLowerCase()) } ?: PRODUCTION
    }
}
