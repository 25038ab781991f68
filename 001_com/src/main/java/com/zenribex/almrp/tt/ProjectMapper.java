/*
 * Copies project rows from the TTPROJECTS source table into the TT_PROJECT warehouse table, then
 * adds the server project ID and name from the server database. The constructor pairs source and
 * destination columns by index. addCustomRelation stores the project UUID of the row it is given,
 * overwriting any earlier value, and processCustomRelations later uses that stored UUID to look up
 * the server details and write them.
 */
package com.zenribex.almrp.tt;

import com.zenribex.almrp.ColumnType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class ProjectMapper extends TestTrackMapper {
	/**
	 * Stays null until addCustomRelation runs; a null or empty value makes processCustomRelations
	 * do nothing.
	 */
	protected String projectUuid = null;
	
	
	public ProjectMapper() {
		
		sourceTable = "TTPROJECTS";
		this.addSourceColumnInfo(0, ColumnType.NUMERIC, "PROJECTID");
		this.addSourceColumnInfo(1, ColumnType.VARCHAR, "TTPROJNAME");
		this.addSourceColumnInfo(2, ColumnType.VARCHAR, "TTPROJUUID");
		this.addSourceColumnInfo(3, ColumnType.VARCHAR, "TTSERVUUID");
		this.addSourceColumnInfo(4, ColumnType.VARCHAR, "TTPROJVERS");
		this.addSourceColumnInfo(5, ColumnType.NUMERIC, "TTSERVDBID");
		
		
		destTable = "TT_PROJECT";
		// The last argument is the source column index feeding this column, e.g. PROJECT_ID takes
		// source column 0 (PROJECTID); SOURCE_ID passes -1, as no source column supplies it.
		this.addDestColumnInfo(0, ColumnType.SOURCE_ID, "SOURCE_ID", -1);
		this.addDestColumnInfo(1, ColumnType.NUMERIC, "PROJECT_ID", 0);
		this.addDestColumnInfo(2, ColumnType.VARCHAR, "TT_PROJECT_NAME", 1);
		this.addDestColumnInfo(3, ColumnType.VARCHAR_CUSTOM, "TT_PROJECT_UUID", 2);
		this.addDestColumnInfo(4, ColumnType.VARCHAR, "TT_SERVER_UUID", 3);
		this.addDestColumnInfo(5, ColumnType.VARCHAR, "TT_PROJECT_VERSION", 4);
		this.addDestColumnInfo(6, ColumnType.NUMERIC, "TT_SERVER_DBID", 5);
		
		
	}

	/**
	 * Save the server project UUID so that we can use it to fetch the project ID and name after all of the rows 
	 * have been processed.
	 */
	
	@Override
	public void addCustomRelation(int idx, ResultSet rs) throws SQLException {
		projectUuid = rs.getString("TTPROJUUID");
	}

	/**
	 * The server project, if any, corresponding to the project UUID can be found using TestTrack's internal 
	 * tables. When found, its ID and name are written to the matching TT_PROJECT row in the warehouse.
	 */
	@Override
	public void processCustomRelations(DataSource dataDestination, DataSource serverDbDataSource) {
		// The -1 is never written, because the update runs only once foundServerProjectId is set.
		Long serverProjectId = -1L;
		boolean foundServerProjectId = false;
		String serverProjectName = null;
		
		if (projectUuid != null && projectUuid.length() > 0) {
			JdbcTemplate serverDbTemplate = new JdbcTemplate(serverDbDataSource);
			
			// Only active records match, and if several match only the first returned row is used.
			List<Map<String, Object>> results = serverDbTemplate.queryForList("SELECT idRecord, DbDesc FROM TTDBS WHERE Active = 1 AND TTProjUUID = ?", new Object[] {projectUuid});
			if (results != null && results.size() > 0) {
				Map<String, Object> row = results.get(0);
				if (row != null) {
					Object idRecordObj = row.get("idRecord");
					if (idRecordObj != null) {
						// idRecord is read as an Integer, or else cast to BigDecimal; Integer 42
						// and BigDecimal 42 both become 42L, and any other type throws
						// ClassCastException.
						if (idRecordObj instanceof Integer) {
							serverProjectId = (long) ((Integer) idRecordObj);
						}
						else {
							serverProjectId = ((BigDecimal) idRecordObj).longValue();
						}
						foundServerProjectId = true;
					}
					serverProjectName = (String) row.get("DbDesc");
				}
			}
		}
		
		// Both an ID and a name are required; otherwise the warehouse row is left unchanged.
		if (foundServerProjectId && serverProjectName != null) {
			JdbcTemplate whTemplate = new JdbcTemplate(dataDestination);
			// The row is matched on the inherited sourceID and projectID fields together with the
			// stored UUID.
			whTemplate.update("UPDATE TT_PROJECT SET TT_SERVER_PROJECT_ID = ? , TT_SERVER_PROJECT_NAME = ? WHERE SOURCE_ID = ? AND PROJECT_ID = ? AND TT_PROJECT_UUID = ?",
					new Object[] {serverProjectId, serverProjectName, sourceID, projectID, projectUuid} );
		}
	}
}
