/*
 * Holds database connection settings as Groovy properties with generated getters and setters.
 */
package com.zenribex.almrp.si

/**
 *  A class that holds all of the database information
 */
class RdbmsInfo {
    
    String url
    String driverName
    String username
    String password
}
