/*
 * Stand-in for the Grails page base class that runs the precompiled page classes.
 */
package org.grails.gsp

abstract class GroovyPage {
    Map jspTags
}
