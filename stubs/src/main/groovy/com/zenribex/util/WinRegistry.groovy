/*
 * Stand-in for the Windows registry reader: there is no registry off Windows, so values come from a
 * plain text file named by the system property (or environment setting) 'winregistry.file'.
 * Each line is '<hive>\<key>\<valueName>=<value>', for example
 * 'HKEY_LOCAL_MACHINE\SOFTWARE\Vendor\Product\ServerID=abc'.
 */
package com.zenribex.util

class WinRegistry {
    static final int HKEY_CURRENT_USER = 0x80000001
    static final int HKEY_LOCAL_MACHINE = 0x80000002

    static String readString(int hkey, String key, String valueName) {
        String file = System.getProperty('winregistry.file') ?: System.getenv('WINREGISTRY_FILE')
        if (!file || !new File(file).exists()) {
            return null
        }
        String hive = hkey == HKEY_LOCAL_MACHINE ? 'HKEY_LOCAL_MACHINE' : 'HKEY_CURRENT_USER'
        String name = "${hive}\\${key}\\${valueName}=".toString()
        String line = new File(file).readLines('UTF-8').find { it.startsWith(name) }
        line?.substring(name.length())
    }
}
