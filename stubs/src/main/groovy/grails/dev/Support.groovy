/*
 * Stand-in for Grails' development support: there is no class reloading agent here, so enabling it
 * does nothing.
 */
package grails.dev

class Support {
    static void enableAgentIfNotPresent(Class<?> mainClass) {
    }
}
