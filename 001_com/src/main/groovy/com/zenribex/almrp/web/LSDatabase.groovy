/*
 * The License Server database, as an importable item that owns its Import records.
 */
package com.zenribex.almrp.web

@grails.persistence.Entity
class LSDatabase implements ImportableItem {
}
