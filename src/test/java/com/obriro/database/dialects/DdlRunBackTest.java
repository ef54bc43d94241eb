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
        String url = "jdbc:h2:" + Files.createTempDirectory("i9h2").resolve("db") + ";AUTO_SERVER=TRUE";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, "CREATE SCHEMA I9_S", "CREATE TABLE I9_S.T (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(10))",
                "CREATE TABLE I9_S.A (ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, NAME VARCHAR(10))");
            GenericSchema schema = schema(refresh(dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class), true), "I9_S");
            run(c, "CREATE SCHEMA I9_COPY", "SET SCHEMA I9_COPY");
            runDdl(c, sql -> sql.replace("\"I9_S\".", "\"I9_COPY\"."), schema.getTables().get("T"), schema.getTables().get("A"));
            run(c, "INSERT INTO I9_COPY.T (ID, NAME) VALUES (5, 'x')", "INSERT INTO I9_COPY.T (NAME) VALUES ('y')",
                "INSERT INTO I9_COPY.A (NAME) VALUES ('y')");
            assertThrows(SQLException.class, () -> run(c, "INSERT INTO I9_COPY.A (ID, NAME) VALUES (5, 'x')"));
        }
    }

    @Test
    void postgresPartitionIsATableOfItsSchema() throws Exception {
        Map<String, String> env = env("PGHOST", "PGPORT", "PGUSER", "PGPASSWORD");
        String server = "jdbc:postgresql://" + env.get("PGHOST") + ":" + env.get("PGPORT") + "/";
        String user = env.get("PGUSER"), password = env.get("PGPASSWORD"), db = "i9_ddl_" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
            run(c, "CREATE DATABASE " + db);
        }
        try (Connection c = DriverManager.getConnection(server + db, user, password)) {
            run(c, "CREATE SCHEMA i9_s", "CREATE TABLE i9_s.events (id int, at date, PRIMARY KEY (id, at)) PARTITION BY RANGE (at)",
                "CREATE TABLE i9_s.events_2024 PARTITION OF i9_s.events FOR VALUES FROM ('2024-01-01') TO ('2025-01-01')",
                "CREATE TABLE i9_s.ser (\"Id\" serial PRIMARY KEY)");
            GenericSchema schema = schema(refresh(dataSource(Dbms.POSTGRES, server + db, user, password, org.postgresql.Driver.class), true), "i9_s");
            run(c, "CREATE SCHEMA i9_copy");
            runDdl(c, sql -> sql.replace("\"i9_s\".", "\"i9_copy\"."), schema.getTables().get("events"), schema.getTables().get("ser"));
            run(c, "INSERT INTO i9_copy.ser DEFAULT VALUES", "SELECT \"Id\" FROM i9_copy.ser");
            // a partition with keys of its own is listed as a table too: selected alone, it is created as the partition
            run(c, "DROP TABLE i9_copy.events_2024");
            runDdl(c, sql -> sql.replace("\"i9_s\".", "\"i9_copy\"."), schema.getTables().get("events_2024"));
            run(c, "INSERT INTO i9_copy.events_2024 VALUES (1, '2024-05-01')");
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
        String user = env.get("MYSQL_USER"), password = env.get("MYSQL_PASSWORD"), s = "i9_my" + System.nanoTime();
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
