/*
 * Checks that ProjectMapper copies a TTPROJECTS row into TT_PROJECT with the given source and
 * project ids and the active server project from TTDBS.
 */
package com.zenribex.almrp.tt

import org.junit.Test
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.jdbc.datasource.DriverManagerDataSource

import javax.sql.DataSource

class ProjectMapperTest {
    static DataSource db(String name, String... statements) {
        // DB_CLOSE_DELAY=-1 keeps each named in-memory H2 database alive between the separate
        // connections the data source opens.
        DataSource ds = new DriverManagerDataSource("jdbc:h2:mem:$name;DB_CLOSE_DELAY=-1")
        statements.each { new JdbcTemplate(ds).execute(it) }
        return ds
    }

    @Test
    void copiesTTProjectsIntoTTProjectWithTheSourceIdAndTheServerProject() {
        DataSource project = db('project', 'CREATE TABLE TTPROJECTS (PROJECTID INTEGER, TTPROJNAME VARCHAR(64), TTPROJUUID VARCHAR(64), ' +
                'TTSERVUUID VARCHAR(64), TTPROJVERS VARCHAR(16), TTSERVDBID INTEGER)',
                "INSERT INTO TTPROJECTS VALUES (3, 'Web', 'p-uuid', 's-uuid', '2016.1', 12)")
        // Two TTDBS rows share the project UUID; only the active one, 41, must be mapped.
        DataSource server = db('server', 'CREATE TABLE TTDBS (idRecord INTEGER, DbDesc VARCHAR(64), Active INTEGER, TTProjUUID VARCHAR(64))',
                "INSERT INTO TTDBS VALUES (40, 'Old web', 0, 'p-uuid'), (41, 'Web project', 1, 'p-uuid')")
        DataSource warehouse = db('warehouse', 'CREATE TABLE TT_PROJECT (SOURCE_ID BIGINT, PROJECT_ID BIGINT, TT_PROJECT_NAME VARCHAR(64), ' +
                'TT_PROJECT_UUID VARCHAR(64), TT_SERVER_UUID VARCHAR(64), TT_PROJECT_VERSION VARCHAR(16), TT_SERVER_DBID BIGINT, ' +
                'TT_SERVER_PROJECT_ID BIGINT, TT_SERVER_PROJECT_NAME VARCHAR(64))')

        assert new ProjectMapper().map(project, warehouse, server, 7L, 3L) == 1
        // The row holds source 7 and project 3, the TTPROJECTS values, then the server project id
        // and name.
        assert new JdbcTemplate(warehouse).queryForList('SELECT * FROM TT_PROJECT')*.values()*.toList() ==
                [[7, 3, 'Web', 'p-uuid', 's-uuid', '2016.1', 12, 41, 'Web project']]
    }
}
