package com.obriro.database.dialects.hive;

import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.dialects.LicensedDbmsTest;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.execution.ExecutionTestSupport;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.intellij.database.Dbms;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Hive and Spark from behind the licence check, through their default driver, on the HiveServer2 that .ci/servers.sh
 * starts (HIVE_HOST, HIVE_PORT; no Spark Thrift server is served, and it speaks the same protocol): the structure loads,
 * a query's rows and the explain plan show. Spark's own functions list (`show all functions from`) is refused by Hive.
 */
class HiveSparkTest {

    @Test
    void structureRowsAndExplainPlan() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Map<String, String> env = env("HIVE_HOST", "HIVE_PORT");
        LicensedDbmsTest.fullMode();
        Project project = JdbcIntrospectionTest.project = ExecutionTestSupport.boot("hive-test");
        String url = "jdbc:hive2://" + env.get("HIVE_HOST") + ":" + env.get("HIVE_PORT") + "/default;auth=noSasl";
        try (Connection c = DriverManager.getConnection(url, "test", "")) {
            run(c, "DROP DATABASE IF EXISTS sample CASCADE", "CREATE DATABASE sample",
                "CREATE TABLE sample.item (id int, name string, price decimal(10, 2))",
                "INSERT INTO sample.item VALUES (1, 'a', 1.5), (2, 'b', 2), (3, 'c', 3), (NULL, 'd', 4)",
                "CREATE VIEW sample.item_v AS SELECT id, name FROM sample.item");
        }
        for (Dbms dbms : List.of(Dbms.HIVE, Dbms.SPARK)) {
            GigaJdbcDataSource ds = dataSource(project, dbms, dbms.getDisplayName(), url, "test", "", org.apache.hive.jdbc.HiveDriver.class);
            GenericModel model = refresh(ds, true);
            assertFalse(((IntrospectionErrorAware) model.getRoot()).hasIntrospectionError(), dbms.getName());
            GenericSchema schema = schema(model, "sample");
            assertEquals(List.of("INT(10)", "STRING(max)", "DECIMAL(10,2)"),
                         schema.getTables().get("item").getColumns().jbi().map(col -> col.getDasType().getSpecification()).toList());
            assertEquals(List.of("id", "name"), schema.getViews().get("item_v").getColumns().jbi().map(col -> col.getName()).toList());
            assertTrue(schema.getRoutines().isEmpty());

            DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());
            Map<String, Object> data = openSqlFile(project, session, "select * from sample.item order by id;\n");
            DataGrid grid = runToGrid(project, session, data, "ExecuteAtCursor");
            assertEquals(4, grid.getTable().getRowCount());
            assertEquals("<null>", onEdt(() -> String.valueOf(grid.getTable().getValueAt(3, 0)))); // not 0
            // Hive offers Analyze, Spark no options
            runToGrid(project, session, data, "ExplainAtCursor", dbms == Dbms.HIVE ? new String[]{"Analyze"} : new String[0]);
            String log = messageLog(project, session);
            assertTrue(log.contains(dbms == Dbms.HIVE ? "EXPLAIN ANALYZE select" : "EXPLAIN select"), log);
        }
    }
}
