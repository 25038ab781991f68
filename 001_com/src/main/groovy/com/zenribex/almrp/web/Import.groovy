/*
 * Grails domain record of one import run: its log, date, outcome, user and duration, tied to at
 * most one importable source. Records sort by import date.
 */
package com.zenribex.almrp.web

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@grails.persistence.Entity
@JsonIgnoreProperties(['dirtyPropertyNames','errors','dirty','attached','version', 'properties', 'metaClass', 'tenantId', 'dbo'])
class Import implements Comparable {
    String name
	String logfile
	Date importDate
	boolean succeeded
	String username
	Long duration
	TTProject ttproject
	Mainline mainline
	LSDatabase lsdatabase

	/**
	 * Each source owns its imports, so Grails cascades deletes from that source to these records.
	 */
	static belongsTo = [mainline:Mainline, ttproject:TTProject, lsdatabase:LSDatabase]
	static constraints = {
		ttproject(nullable:true)
		mainline(nullable:true)
        lsdatabase(nullable:true)
		duration(nullable:true)
	}
	
	static transients = ['ttprojectId', 'mainlineId', 'lsdatabaseId']
        
	int compareTo(Object obj) {
		// Any record sorts after null; otherwise the order follows importDate ascending.
		if(obj == null) return 1
		return importDate.compareTo(obj.importDate)
	}
        
    // Keeps at most one importable item set; the others are cleared
    void putImportableItem(ImportableItem item) {
		if(item == null) {
			ttproject = null
			mainline = null
			lsdatabase = null
		} else if(item instanceof TTProject) {
			ttproject = item
			mainline = null
			lsdatabase = null
        } else if(item instanceof Mainline) {
			mainline = item
			ttproject = null
			lsdatabase = null
        } else if(item instanceof LSDatabase) {
			mainline = null
			ttproject = null
			lsdatabase = item
        }
    }

	String toString() {
		// The Grails-supplied id is null before the first save, so the text shows "(unsaved)"
		// then.
		return "com.zenribex.almrp.web.Import : ${id ?: '(unsaved)'}"
	}
}
