/*
 * Stand-in for the Grails page base class of the precompiled page classes; so far only the
 * members they need to compile, not yet the rendering.
 */
package org.grails.gsp

abstract class GroovyPage {
    Map jspTags

    protected void init() {
    }
}
