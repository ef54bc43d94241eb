package com.obriro.database.dialects.clickhouse;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.dialects.LicensedDbmsTest;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.intellij.database.Dbms;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * ClickHouse (CLICKHOUSE_HOST, CLICKHOUSE_PORT: the stand-in server that .ci/databases.sh starts) from behind the
 * licence check, with the driver of defaultDrivers.xml, on a MergeTree table, a view and a materialized view.
 */
class ClickHouseTest {

    private static String url;

    @BeforeAll
    static void boot() throws Exception {
        // the preset repository: the one this build's jars come from (<repository>/com/clickhouse/clickhouse-jdbc/<version>/<jar>)
        Path jar = Path.of(LicensedDbmsTest.jar(com.clickhouse.jdbc.Driver.class));
        System.setProperty("com.obriro.database.maven.repository.url", jar.getParent().getParent().getParent().getParent().getParent().toUri().toString());
        LicensedDbmsTest.bootInFullMode();
        Map<String, String> env = env("CLICKHOUSE_HOST", "CLICKHOUSE_PORT");
        url = "jdbc:clickhouse://" + env.get("CLICKHOUSE_HOST") + ":" + env.get("CLICKHOUSE_PORT");
        try (Connection c = DriverManager.getConnection(url, "default", "")) {
            run(c, "DROP DATABASE IF EXISTS ch_shop", "DROP DATABASE IF EXISTS ch_copy", "CREATE DATABASE ch_shop",
                "CREATE TABLE ch_shop.orders (id UInt32, customer String, amount Decimal(10, 2), at DateTime DEFAULT now())"
                + " ENGINE = MergeTree ORDER BY (id, customer) PRIMARY KEY id",
                "CREATE VIEW ch_shop.big_orders AS SELECT id, amount FROM ch_shop.orders WHERE amount > 10",
                "CREATE MATERIALIZED VIEW ch_shop.totals ENGINE = SummingMergeTree ORDER BY customer"
                + " AS SELECT customer, sum(amount) AS total FROM ch_shop.orders GROUP BY customer",
                "INSERT INTO ch_shop.orders (id, customer, amount) VALUES (1, 'a', 5), (2, 'b', 20), (3, 'a', 30)");
        }
    }

    /** A data source with the default driver, its artifacts (defaultDrivers.xml) downloaded from the build's Maven repository. */
    private static GigaJdbcDataSource dataSource() throws Exception {
        GigaJdbcDataSource ds = JdbcIntrospectionTest.dataSource(Dbms.CLICKHOUSE, url, "default", "", com.clickhouse.jdbc.Driver.class);
        DatabaseDriver driver = DatabaseDriverManager.getInstance().getDriver("default-clickhouse").orElseThrow();
        for (Artifact artifact : driver.getLibrary().getArtifacts()) {
            artifact.download(null, null);
        }
        DatabaseDriverManager.getInstance().markArtifacts(driver.getId());
        ((BasicConnectionConfig) ds.getConnectionConfig()).setDriver(driver);
        // the test's databases only (the system ones take long under an emulated server)
        ds.getIntrospectionSettings().setSchemaPattern(Pattern.compile("ch_.*"));
        return ds;
    }

    @Test
    void structureLoadsAndItsDdlRunsOnAFreshDatabase() throws Exception {
        GenericSchema schema = schema(refresh(dataSource(), true), "ch_shop");
        GenericTable orders = schema.getTables().get("orders");
        assertEquals(List.of("id UInt32", "customer String", "amount Decimal(10,2)", "at DateTime"),
                     orders.getColumns().jbi().map(col -> col.getName() + " " + col.getDasType().getSpecification()).toList());
        assertEquals("now()", orders.getColumns().get("at").getDefaultExpression());
        assertEquals(List.of("id"), orders.getKeys().jbi().find(k -> k.isPrimary()).getColumnNames());
        assertTrue(orders.getExtraDdl().startsWith("ENGINE = MergeTree PRIMARY KEY id\nORDER BY (id, customer)"), orders.getExtraDdl());
        assertTrue(schema.getViews().get("big_orders").getSource().contains("FROM ch_shop.orders WHERE amount > 10"));
        assertTrue(schema.getViews().get("totals").getSource().startsWith("CREATE MATERIALIZED VIEW ch_shop.totals"));

        try (Connection c = DriverManager.getConnection(url, "default", "")) {
            run(c, "CREATE DATABASE ch_copy");
            runDdl(c, sql -> sql.replace("ch_shop", "ch_copy"), orders, schema.getViews().get("big_orders"), schema.getViews().get("totals"));
            run(c, "INSERT INTO ch_copy.orders (id, customer, amount) VALUES (1, 'a', 5), (2, 'a', 30)");
        }
        GenericSchema copy = schema(refresh(dataSource(), true), "ch_copy");
        assertEquals(orders.getExtraDdl(), copy.getTables().get("orders").getExtraDdl());
    }

    @Test
    void queryRowsInTheGrid() throws Exception {
        DataTableModel grid = runInFile("ExecuteAtCursor", "SELECT customer, sum(amount) AS total FROM ch_shop.orders GROUP BY customer ORDER BY customer");
        await("the rows", () -> grid.getRowCount() == 2 && "a".equals(grid.getValueAt(0, 0).toString()));
        assertEquals("35.00", onEdt(() -> grid.getValueAt(0, 1).toString()));
    }

    @Test
    void explainPlan() throws Exception {
        DataTableModel plan = runInFile("ExplainAtCursor", "SELECT id FROM ch_shop.orders WHERE amount > 10");
        await("the plan", () -> IntStream.range(0, plan.getRowCount()).anyMatch(i -> "ReadFromMergeTree (ch_shop.orders)".equals(plan.getValueAt(i, 0).toString())));
    }

    /** Runs the action on a GIGA-SQL file of that one statement, linked to a session; gives the model of the grid shown. */
    private static DataTableModel runInFile(String actionId, String sql) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(dataSource().getUniqueId());
        DataGrid grid = runToGrid(project, session, openSqlFile(project, session, sql + ";\n"), actionId);
        return onEdt(() -> grid.getTable().getModel());
    }
}
