package com.obriro.database.dialects.trino;

import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.dialects.LicensedDbmsTest;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.execution.ExecutionTestSupport;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.Dbms;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Trino from behind the licence check, through its default driver, on the memory catalog of the server that
 * .ci/servers.sh starts (TRINO_HOST, TRINO_PORT): the structure loads, a query's rows and the explain plans show.
 */
class TrinoTest {

    @Test
    void structureRowsAndExplainPlans() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Map<String, String> env = env("TRINO_HOST", "TRINO_PORT");
        LicensedDbmsTest.fullMode();
        Project project = JdbcIntrospectionTest.project = ExecutionTestSupport.boot("trino-test");
        String url = "jdbc:trino://" + env.get("TRINO_HOST") + ":" + env.get("TRINO_PORT") + "/memory";
        try (Connection c = DriverManager.getConnection(url, "test", null)) {
            run(c, "DROP SCHEMA IF EXISTS sample CASCADE", "CREATE SCHEMA sample",
                "CREATE TABLE sample.item (id bigint, name varchar(20), price decimal(10, 2), at timestamp(3) with time zone, at0 timestamp(0) with time zone)",
                "INSERT INTO sample.item VALUES (1, 'a', 1.5, TIMESTAMP '2026-01-02 03:04:05.678 UTC', TIMESTAMP '2026-01-02 03:04:05 UTC'),"
                + " (2, 'b', 2, NULL, NULL), (3, 'c', 3, NULL, NULL)",
                "CREATE VIEW sample.item_v AS SELECT id, name FROM sample.item");
        }
        GigaJdbcDataSource ds = dataSource(project, Dbms.TRINO, "Trino", url, "test", "", io.trino.jdbc.TrinoDriver.class);
        GenericSchema schema = schema(refresh(ds, true), "sample");
        assertEquals(List.of("bigint", "varchar(20)", "decimal(10,2)", "timestamp(3) with time zone", "timestamp(0) with time zone"),
                     schema.getTables().get("item").getColumns().jbi().map(col -> col.getDasType().getSpecification()).toList());
        assertEquals(List.of("id", "name"), schema.getViews().get("item_v").getColumns().jbi().map(col -> col.getName()).toList());

        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());
        Map<String, Object> data = openSqlFile(project, session, "select * from sample.item order by id;\n");
        DataGrid grid = runToGrid(project, session, data, "ExecuteAtCursor");
        assertEquals(3, grid.getTable().getRowCount());
        assertEquals(List.of("1", "a", "1.50", "02.01.2026 03:04:05.678000+00:00", "02.01.2026 03:04:05.000000+00:00"),
                     onEdt(() -> IntStream.range(0, 5).mapToObj(i -> String.valueOf(grid.getTable().getValueAt(0, i))).toList()));
        runToGrid(project, session, data, "ExplainAtCursor", "-Analyze", "-Verbose");
        runToGrid(project, session, data, "ExplainAtCursor", "Analyze", "-Verbose");
        runToGrid(project, session, data, "ExplainAtCursor", "Analyze", "Verbose");
        String log = messageLog(project, session);
        assertTrue(log.contains("EXPLAIN select") && log.contains("EXPLAIN ANALYZE select") && log.contains("EXPLAIN ANALYZE VERBOSE select"), log);
    }
}
