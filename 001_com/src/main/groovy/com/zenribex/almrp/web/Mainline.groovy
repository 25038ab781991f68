/*
 * An SCM mainline, as an importable item that owns its Import records.
 */
package com.zenribex.almrp.web

@grails.persistence.Entity
class Mainline implements ImportableItem {
}
