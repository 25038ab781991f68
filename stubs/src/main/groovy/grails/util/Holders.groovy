/*
 * Stand-in for the Grails holder of the running application, set by GrailsApp before beans are made.
 */
package grails.util

import grails.core.GrailsApplication

class Holders {
    static GrailsApplication grailsApplication
}
