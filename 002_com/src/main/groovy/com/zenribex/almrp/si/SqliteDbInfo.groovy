/*
 * Holds details about one SQLite database and the server that keeps its OpenInfo file: server id
 * and type, database id, what the database stores, its file path, and an optional connection id.
 * Groovy generates getters, setters, and a named-argument constructor for these string properties,
 * so instances are filled field by field. The constants below name the fixed texts meant for
 * serverType and dbStoring, though nothing in the class checks that the fields hold one of them.
 */
package com.zenribex.almrp.si

/**
 * CLASS: SqliteDbInfo
 *****************************************************************************************************
 * Container for details about a SQLite database.
 *****************************************************************************************************
 **/

class SqliteDbInfo {

    /**
     * PUBLIC: serverUuid
     *********************************************************************************************
     * (String) UUID of the server that has the SQLite database OpenInfo file.
     *********************************************************************************************
     */
    String serverUuid

    /**
     * PUBLIC: serverType
     *********************************************************************************************************
     * (String) Type code of the server that has the SQLite database OpenInfo file. Will be one of:
     * <ul>
     *     <li>License Server</li>
     *     <li>QA Wizard Pro</li>
     *     <li>Surround SCM</li>
     *     <li>TestTrack Pro</li>
     * </ul>
     *********************************************************************************************************
     */
    String serverType

    /**
     * PUBLIC: dbUuid
     *************************************************************************************************
     * (String) UUID of the SQLite database.
     *************************************************************************************************
     */
    String dbUuid

    /**
     * PUBLIC: dbStoring
     *********************************************************************************************
     * (String) Localized string describing what the SQLite databaseis used for.  May be one of:
     * <ul>
     *     <li>Mainline Database</li>
     *     <li>Project Database</li>
     *     <li>QA Wizard Pro Database</li>
     *     <li>Server Database</li>
     * </ul>
     *********************************************************************************************
     */
    String dbStoring

    /**
     * PUBLIC: dbFilePath
     *********************************************************************************************
     * (String) File path of the SQLite database file on the server.
     *********************************************************************************************
     */
    String dbFilePath

    /**
     * PUBLIC: cxnUuid
     *****************************************************************************************
     * (String) UUID of the SQLite connection or null to represent the server default.
     *****************************************************************************************
     */
    String cxnUuid

    /**
     * CONSTVALS: All possible values for the serverType, dbStoring fields.
     */
    public static final String SERVERTYPE_LS = "License Server"
    /**
     * The SERVERTYPE_ constants are the serverType texts, one per server product, and a field
     * matches one only by string equality.
     */
    public static final String SERVERTYPE_QAWP = "QA Wizard Pro"
    public static final String SERVERTYPE_SCM = "Surround SCM"
    public static final String SERVERTYPE_TT = "TestTrack Pro"
    /**
     * The STORING_ constants are the dbStoring texts; as static final strings they are shared by
     * all instances and cannot be reassigned.
     */
    public static final String STORING_MAINLINE = "Mainline Database"
    public static final String STORING_PROJECT = "Project Database"
    public static final String STORING_QAWP = "QA Wizard Pro Database"
    public static final String STORING_SERVER = "Server Database"
}
