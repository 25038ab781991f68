/*
 * Stand-in for the Grails codec methods the pages call: encodeAsHTML on any value (a Groovy
 * extension module, so every object has it).
 */
package org.grails.gsp

class Codecs {
    static String encodeAsHTML(Object self) {
        GroovyPage.escape(self)
    }
}
