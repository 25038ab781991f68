/*
 * Stand-in for the Grails session properties: session.name reads and writes the session attribute
 * (a Groovy extension module).
 */
package org.grails.web

import javax.servlet.http.HttpSession

class SessionAttributes {
    static Object get(HttpSession self, String name) {
        self.getAttribute(name)
    }

    static void set(HttpSession self, String name, Object value) {
        self.setAttribute(name, value)
    }
}
