package com.zenribex.almrp;

/**
 * How a mapper treats a column: a number, a text, a text that is also handed to the mapper's
 * custom relation, or the id of the import source (no source column).
 */
public enum ColumnType {
	NUMERIC,
	VARCHAR,
	VARCHAR_CUSTOM,
	SOURCE_ID
}
