/*
 * A TestTrack project, as an importable item that owns its Import records.
 */
package com.zenribex.almrp.web

@grails.persistence.Entity
class TTProject implements ImportableItem {
}
