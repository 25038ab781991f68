package com.zenribex.almrp.web

/**
 * The signed-in user, kept in the session as 'userSessionInfo'; the header bar shows it.
 */
class UserSessionInfo implements Serializable {
    Long userId
    String loginName
    String displayName
    boolean isAdmin
    boolean canEditDashboards
}
