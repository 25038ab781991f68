package com.zenribex.almrp;

/**
 * Facts about the database types that connections name; a SQLite connection has type "SQLite".
 */
public class DatabaseHelper {

	public boolean isSQLite(String type) {
		return "SQLite".equalsIgnoreCase(type);
	}
}
