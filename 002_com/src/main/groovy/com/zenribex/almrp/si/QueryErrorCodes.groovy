/*
 * The errorCode values that the query actions answer with.
 */
package com.zenribex.almrp.si

class QueryErrorCodes {
    static final Integer SUCCESS = 0
    static final Integer INVALID_PASSWORD = 1
    static final Integer ALMRP_BIND_CONFLICT = 2
    static final Integer INVALID_SESSION = 3
    static final Integer INVALID_ALMRP_UUID = 4
    static final Integer IMPORT_ALREADY_ACTIVE = 5
    static final Integer INVALID_DB_UUID = 6
}
