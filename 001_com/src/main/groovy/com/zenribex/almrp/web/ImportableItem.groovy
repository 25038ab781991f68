/*
 * A source whose data an Import record was taken from: a TestTrack project, an SCM mainline or
 * the License Server database.
 */
package com.zenribex.almrp.web

interface ImportableItem {
}
