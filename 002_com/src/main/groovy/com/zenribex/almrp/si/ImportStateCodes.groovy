/*
 * The state codes of an import and the names of the backup files kept in its database folder.
 */
package com.zenribex.almrp.si

class ImportStateCodes {
    static final Integer UNKNOWN = 0
    static final Integer BACKUP = 1
    static final Integer DOWNLOAD = 2
    static final Integer DONE_FAILURE = 3

    static final String FNAME_BACKUP = 'backup.db'
    static final String FNAME_BACKUPOLD = 'backup.old.db'
    static final String FNAME_BACKUPDIFF = 'backup.diff'
}
