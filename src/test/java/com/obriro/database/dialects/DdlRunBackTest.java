package com.obriro.database.dialects;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.intellij.database.Dbms;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The DDL of loaded tables that use identity, partitions and MySQL types and keys, run back on the server. */
class DdlRunBackTest {

    @BeforeAll
    static void boot() throws Exception {
        JdbcIntrospectionTest.boot();
    }

    @Test
    void h2IdentityKeepsItsKind() throws Exception {
        String url = "jdbc:h2:" + Files.createTempDirectory("ddl-h2").resolve("db") + ";AUTO_SERVER=TRUE";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, "CREATE SCHEMA DDL_S", "CREATE TABLE DDL_S.T (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(10))",
                "CREATE TABLE DDL_S.A (ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, NAME VARCHAR(10))");
            GenericSchema schema = schema(refresh(dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class), true), "DDL_S");
            run(c, "CREATE SCHEMA DDL_COPY", "SET SCHEMA DDL_COPY");
            runDdl(c, sql -> sql.replace("\"DDL_S\".", "\"DDL_COPY\"."), schema.getTables().get("T"), schema.getTables().get("A"));
            run(c, "INSERT INTO DDL_COPY.T (ID, NAME) VALUES (5, 'x')", "INSERT INTO DDL_COPY.T (NAME) VALUES ('y')",
                "INSERT INTO DDL_COPY.A (NAME) VALUES ('y')");
            assertThrows(SQLException.class, () -> run(c, "INSERT INTO DDL_COPY.A (ID, NAME) VALUES (5, 'x')"));
        }
    }

    @Test
    void postgresPartitionIsATableOfItsSchema() throws Exception {
        Map<String, String> env = env("PGHOST", "PGPORT", "PGUSER", "PGPASSWORD");
        String server = "jdbc:postgresql://" + env.get("PGHOST") + ":" + env.get("PGPORT") + "/";
        String user = env.get("PGUSER"), password = env.get("PGPASSWORD"), db = "ddl_" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
            run(c, "CREATE DATABASE " + db);
        }
        try (Connection c = DriverManager.getConnection(server + db, user, password)) {
            run(c, "CREATE SCHEMA ddl_s", "CREATE TABLE ddl_s.events (id int, at date, PRIMARY KEY (id, at)) PARTITION BY RANGE (at)",
                "CREATE TABLE ddl_s.events_2024 PARTITION OF ddl_s.events FOR VALUES FROM ('2024-01-01') TO ('2025-01-01')",
                "CREATE TABLE ddl_s.ser (\"Id\" serial PRIMARY KEY)");
            GenericSchema schema = schema(refresh(dataSource(Dbms.POSTGRES, server + db, user, password, org.postgresql.Driver.class), true), "ddl_s");
            run(c, "CREATE SCHEMA ddl_copy");
            runDdl(c, sql -> sql.replace("\"ddl_s\".", "\"ddl_copy\"."), schema.getTables().get("events"), schema.getTables().get("ser"));
            run(c, "INSERT INTO ddl_copy.ser DEFAULT VALUES", "SELECT \"Id\" FROM ddl_copy.ser");
            // a partition with keys of its own is listed as a table too: selected alone, it is created as the partition
            run(c, "DROP TABLE ddl_copy.events_2024");
            runDdl(c, sql -> sql.replace("\"ddl_s\".", "\"ddl_copy\"."), schema.getTables().get("events_2024"));
            run(c, "INSERT INTO ddl_copy.events_2024 VALUES (1, '2024-05-01')");
        } finally {
            try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
                run(c, "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            }
        }
    }

    @Test
    void mariadbAutoIncrementKeyAndTypes() throws Exception {
        Map<String, String> env = env("MYSQL_HOST", "MYSQL_PORT", "MYSQL_USER", "MYSQL_PASSWORD");
        String url = "jdbc:mariadb://" + env.get("MYSQL_HOST") + ":" + env.get("MYSQL_PORT") + "/?allowMultiQueries=true";
        String user = env.get("MYSQL_USER"), password = env.get("MYSQL_PASSWORD"), s = "ddl_my" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(url, user, password)) {
            run(c, "CREATE DATABASE " + s, "CREATE TABLE " + s + ".t (id BIGINT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,"
                + " d DATE, n INT, price DECIMAL(10,2), txt TEXT, name VARCHAR(20))");
            GenericTable t = schema(refresh(dataSource(Dbms.MYSQL, url, user, password, org.mariadb.jdbc.Driver.class), true), s)
                .getTables().get("t");
            assertEquals("date", t.getColumns().get("d").getDasType().getSpecification().toLowerCase());
            run(c, "CREATE DATABASE " + s + "_copy", "USE " + s + "_copy");
            runDdl(c, sql -> sql.replace("`" + s + "`", "`" + s + "_copy`"), t);
            run(c, "INSERT INTO " + s + "_copy.t (d, name) VALUES ('2024-01-01', 'x')");
        } finally {
            try (Connection c = DriverManager.getConnection(url, user, password)) {
                run(c, "DROP DATABASE IF EXISTS " + s, "DROP DATABASE IF EXISTS " + s + "_copy");
            }
        }
    }
}
