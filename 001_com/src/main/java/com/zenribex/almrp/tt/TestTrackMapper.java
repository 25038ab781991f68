package com.zenribex.almrp.tt;

import com.zenribex.almrp.ColumnType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Base of the mappers that copy a table of a TestTrack database into a warehouse table. A
 * subclass names the source table and its columns, and the destination table and its columns,
 * each with the index of the source column it takes. Every source row becomes one destination
 * row; a SOURCE_ID column takes the id of the import source, and a VARCHAR_CUSTOM column is also
 * handed to addCustomRelation. Once all rows are in, processCustomRelations runs.
 */
public class TestTrackMapper {
	protected String sourceTable = null;
	protected String destTable = null;
	protected Long sourceID = null;
	protected Long projectID = null;

	private final Map<Integer, Column> sourceColumns = new TreeMap<>();
	private final Map<Integer, Column> destColumns = new TreeMap<>();

	private static class Column {
		final ColumnType type;
		final String name;
		final int sourceIdx;

		Column(ColumnType type, String name, int sourceIdx) {
			this.type = type;
			this.name = name;
			this.sourceIdx = sourceIdx;
		}
	}

	protected void addSourceColumnInfo(int idx, ColumnType type, String name) {
		sourceColumns.put(idx, new Column(type, name, idx));
	}

	protected void addDestColumnInfo(int idx, ColumnType type, String name, int sourceIdx) {
		destColumns.put(idx, new Column(type, name, sourceIdx));
	}

	/**
	 * Called for each source row that has a VARCHAR_CUSTOM column, with that column's index.
	 */
	public void addCustomRelation(int idx, ResultSet rs) throws SQLException {
	}

	/**
	 * Called once after all rows are copied.
	 */
	public void processCustomRelations(DataSource dataDestination, DataSource serverDbDataSource) {
	}

	/**
	 * Copy the rows of the source table into the destination table.
	 *
	 * @return the number of rows copied.
	 */
	public int map(DataSource dataSource, DataSource dataDestination, DataSource serverDbDataSource,
			Long sourceID, Long projectID) {
		this.sourceID = sourceID;
		this.projectID = projectID;
		String select = "SELECT " + names(sourceColumns) + " FROM " + sourceTable;
		String insert = "INSERT INTO " + destTable + " (" + names(destColumns) + ") VALUES (" +
				String.join(", ", Collections.nCopies(destColumns.size(), "?")) + ")";
		JdbcTemplate destTemplate = new JdbcTemplate(dataDestination);
		int[] count = {0};
		new JdbcTemplate(dataSource).query(select, (RowCallbackHandler) rs -> {
			List<Object> values = new ArrayList<>();
			for (Map.Entry<Integer, Column> dest : destColumns.entrySet()) {
				Column column = dest.getValue();
				if (column.type == ColumnType.SOURCE_ID) {
					values.add(this.sourceID);
				} else {
					Column source = sourceColumns.get(column.sourceIdx);
					values.add(source.type == ColumnType.NUMERIC ? rs.getObject(source.name) : rs.getString(source.name));
					if (column.type == ColumnType.VARCHAR_CUSTOM) {
						addCustomRelation(dest.getKey(), rs);
					}
				}
			}
			destTemplate.update(insert, values.toArray());
			count[0]++;
		});
		processCustomRelations(dataDestination, serverDbDataSource);
		return count[0];
	}

	private static String names(Map<Integer, Column> columns) {
		return columns.values().stream().map(c -> c.name).collect(Collectors.joining(", "));
	}
}
