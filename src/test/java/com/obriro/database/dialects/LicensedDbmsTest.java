package com.obriro.database.dialects;

import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.util.DdlUtil;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;
import org.apache.ignite.calcite.CalciteQueryEngineConfiguration;
import org.apache.ignite.configuration.ClientConnectorConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.configuration.SqlConfiguration;
import org.apache.ignite.spi.communication.tcp.TcpCommunicationSpi;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The DBMSs outside the free list (Ignite, Greenplum; ClickHouse, Hive, Spark and Trino in their own packages), from behind the licence check: the test sets
 * the full work mode that DbmsSupport would read from a licence, then goes the way of JdbcIntrospectionTest.
 */
public class LicensedDbmsTest {

    @BeforeAll
    public static void bootInFullMode() throws Exception {
        fullMode();
        JdbcIntrospectionTest.boot();
    }

    /** Sets the full work mode that DbmsSupport would read from a licence. */
    public static void fullMode() throws Exception {
        Field fullMode = DbmsSupport.class.getDeclaredField("fullMode");
        fullMode.setAccessible(true);
        fullMode.set(null, true);
    }

    // ---------------------------------------------------------------- Ignite: an embedded node on loopback, free ports

    @Test
    void ignite() throws Exception {
        IgniteConfiguration cfg = new IgniteConfiguration().setIgniteInstanceName("licensed").setLocalHost("127.0.0.1")
            .setWorkDirectory(Files.createTempDirectory("ignite").toString())
            .setDiscoverySpi(new TcpDiscoverySpi().setLocalPort(freePort()).setIpFinder(new TcpDiscoveryVmIpFinder(true)))
            .setCommunicationSpi(new TcpCommunicationSpi().setLocalPort(freePort()))
            .setClientConnectorConfiguration(new ClientConnectorConfiguration().setPort(freePort()))
            .setSqlConfiguration(new SqlConfiguration().setQueryEnginesConfiguration(new CalciteQueryEngineConfiguration().setDefault(true)));
        try (Ignite ignite = Ignition.start(cfg)) {
            String url = "jdbc:ignite:thin://127.0.0.1:" + ignite.configuration().getClientConnectorConfiguration().getPort();
            try (Connection c = DriverManager.getConnection(url)) {
                run(c, "CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(50) NOT NULL)",
                    "CREATE TABLE EMP (ID INT, DEPT_ID INT, SALARY DECIMAL(10, 2), PRIMARY KEY (ID, DEPT_ID)) WITH \"template=partitioned,backups=1\"",
                    "CREATE INDEX EMP_SALARY_IDX ON EMP (SALARY)");
                GigaJdbcDataSource ds = dataSource(Dbms.IGNITE, url, "", "", org.apache.ignite.IgniteJdbcThinDriver.class);
                GenericModel model = refresh(ds, true);
                assertSame(Dbms.IGNITE, model.getRoot().getDbms());
                GenericSchema schema = schema(model, "PUBLIC");
                GenericTable emp = schema.getTables().get("EMP");
                assertEquals(List.of("ID", "DEPT_ID", "SALARY"), emp.getColumns().jbi().map(col -> col.getName()).toList());
                assertEquals(List.of("ID", "DEPT_ID"), emp.getKeys().jbi().find(k -> k.isPrimary()).getColumnNames());
                assertNotNull(emp.getIndices().get("EMP_SALARY_IDX"));
                assertTrue(DdlUtil.createDdL(emp).contains("backups=1"), DdlUtil.createDdL(emp));

                // the DDL of the loaded tables builds them and their index again
                run(c, "DROP TABLE EMP", "DROP TABLE DEPT");
                for (GenericTable table : List.of(schema.getTables().get("DEPT"), emp)) {
                    run(c, DdlUtil.createDdL(table).split(";\\s*\n")); // one statement at a time
                }
                assertNotNull(schema(refresh(ds, true), "PUBLIC").getTables().get("EMP").getIndices().get("EMP_SALARY_IDX"));
            }
        }
    }

    public static String jar(Class<?> type) throws Exception {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---------------------------------------------------------------- Greenplum on the PostgreSQL server

    @Test
    void greenplumOnPostgres() throws Exception {
        Map<String, String> env = env("PGHOST", "PGPORT", "PGUSER", "PGPASSWORD");
        String server = "jdbc:postgresql://" + env.get("PGHOST") + ":" + env.get("PGPORT") + "/";
        String user = env.get("PGUSER"), password = env.get("PGPASSWORD");
        try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
            run(c, "DROP DATABASE IF EXISTS licensed_gp WITH (FORCE)", "CREATE DATABASE licensed_gp");
        }
        try (Connection c = DriverManager.getConnection(server + "licensed_gp", user, password)) {
            run(c, "CREATE SCHEMA licensed_s", "CREATE TABLE licensed_s.item (id serial PRIMARY KEY, name varchar(20) NOT NULL)",
                "CREATE INDEX item_name_idx ON licensed_s.item (name)", "CREATE VIEW licensed_s.item_v AS SELECT id FROM licensed_s.item");
            GigaJdbcDataSource ds = dataSource(Dbms.GREENPLUM, server + "licensed_gp", user, password, org.postgresql.Driver.class);
            GenericModel model = refresh(ds, true);
            assertSame(Dbms.GREENPLUM, model.getRoot().getDbms());
            GenericSchema schema = schema(model, "licensed_s");
            GenericTable item = schema.getTables().get("item");
            assertNotNull(item.getIndices().get("item_name_idx"));
            // not a Greenplum server (no gp_segment_configuration): no DISTRIBUTED BY clause
            assertFalse(DdlUtil.createDdL(item).contains("DISTRIBUTED"), DdlUtil.createDdL(item));

            run(c, "CREATE SCHEMA licensed_copy", "SET search_path TO licensed_copy");
            // the serial column's default draws on its sequence, whose DDL is run first
            runDdl(c, sql -> sql.replace("\"licensed_s\".", "\"licensed_copy\".").replace("licensed_s.", "licensed_copy."),
                   schema.getSequences().get("item_id_seq"), item, schema.getViews().get("item_v"));
            run(c, "INSERT INTO licensed_copy.item (name) VALUES ('x')");
        } finally {
            try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
                run(c, "DROP DATABASE IF EXISTS licensed_gp WITH (FORCE)");
            }
        }
    }
}
