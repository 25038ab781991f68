/*
 * Stand-in for the License Server that ALMRPWeb signs its users in against. In-process; its users
 * are read from the file that the system property 'ls.users' names (default conf/lsusers.txt), one
 * a line: login:password:first name:last name:rights, rights a comma list of 'admin' and
 * 'dashboards'. Lines starting with '#' are skipped.
 */
package com.zenribex.ls

class LicenseServer {
    /** The users of the file, each [id, loginName, password, firstName, lastName, isAdmin, canEditDashboards]. */
    static List<Map> getUsers() {
        File file = new File(System.getProperty('ls.users', 'conf/lsusers.txt'))
        List<String> lines = file.exists() ? file.readLines('UTF-8').findAll { it.trim() && !it.startsWith('#') } : []
        lines.withIndex().collect { String line, int i ->
            List<String> fields = (line.split(':', 5) as List) + [''] * 4
            List<String> rights = fields[4].split(',')*.trim()
            [id: (i + 1) as Long, loginName: fields[0], password: fields[1], firstName: fields[2], lastName: fields[3],
             isAdmin: 'admin' in rights, canEditDashboards: 'dashboards' in rights || 'admin' in rights]
        }
    }

    /** The user whose login name and password match, else null. */
    static Map signIn(String loginName, String password) {
        users.find { it.loginName.equalsIgnoreCase(loginName ?: '') && it.password == password }
    }
}
