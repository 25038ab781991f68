/*
 * Stand-in for the Grails build settings: the name of the system property holding the main class.
 */
package grails.util

class BuildSettings {
    static final String MAIN_CLASS_NAME = 'grails.main.class'
}
