package com.obriro.database.datasource;

import com.dbn.connection.ConnectionHandlerImpl;
import com.dbn.connection.ConnectionId;
import com.dbn.connection.ConnectionManager;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.introspection.IntrospectionManager;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * DB Navigator present (the optional config of plugin.xml registers DbnDataSourceManager): a DBN connection to the
 * PostgreSQL test server appears as a data source once behind the licence check, connects with DBN's credentials,
 * loads its structure, follows a change of the connection, and is copied into a Giga data source.
 */
class DbnDataSourceManagerTest {
    @TempDir
    Path dir;

    @Test
    void dbnConnectionIsADataSource() throws Exception {
        String host = System.getenv("PGHOST"), port = System.getenv("PGPORT"), user = System.getenv("PGUSER"), password = System.getenv("PGPASSWORD");
        assumeTrue(host != null && port != null, "PGHOST/PGPORT are not set");
        String server = "jdbc:postgresql://" + host + ":" + port + "/";
        try (Connection c = DriverManager.getConnection(server + "postgres", user, password); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS dbn_shop WITH (FORCE)");
            st.execute("CREATE DATABASE dbn_shop");
        }
        try (Connection c = DriverManager.getConnection(server + "dbn_shop", user, password); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA dbn_s");
            st.execute("CREATE TABLE dbn_s.item (id int PRIMARY KEY)");
        }
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(Files.createDirectories(dir.resolve("project")));
        try {
            DbnDataSourceManager manager = DataSourceManager.getManagers(project).stream()
                .filter(DbnDataSourceManager.class::isInstance).map(DbnDataSourceManager.class::cast).findAny().orElseThrow();
            FakeDataSourceManagerTest.passLicenceCheck(manager, List.of());
            List<String> changes = new ArrayList<>();
            project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, new DataSourceManager.Listener() {
                @Override
                public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> m, @NotNull T ds) {
                    changes.add("added " + ds.getName());
                }

                @Override
                public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> m, @Nullable T ds, @Nullable DataSourceChangeInfo info) {
                    changes.add("changed " + ds.getName());
                }
            });

            // a DB Navigator user configures a connection
            File pgJar = new File(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            ConnectionId id = new ConnectionId("dbn-connection");
            ConnectionManager.getInstance(project).setConnection(
                new ConnectionHandlerImpl(project, id, "PG shop", server + "dbn_shop", "org.postgresql.Driver", pgJar, user, password));
            DbnDataSource ds = manager.getDataSources().getFirst();
            assertEquals(List.of("added PG shop"), changes);
            assertEquals("dbn-connection", ds.getUniqueId());
            assertSame(Dbms.POSTGRES, ds.getDbms());

            // its structure, loaded through DBN's connection
            CountDownLatch loaded = new CountDownLatch(1);
            ds.addListener(source -> loaded.countDown());
            IntrospectionManager.getInstance(project).refreshDataSource(ds, true);
            assertTrue(loaded.await(120, TimeUnit.SECONDS), "introspection did not end");
            GenericSchema schema = ((GenericModel) ds.getModel()).getRoot().getDatabases().first().getSchemas().get("dbn_s");
            assertNotNull(schema.getTables().get("item"));

            // the user renames the connection in DBN
            ConnectionManager.getInstance(project).setConnection(
                new ConnectionHandlerImpl(project, id, "PG shop renamed", server + "dbn_shop", "org.postgresql.Driver", pgJar, user, password));
            assertEquals("PG shop renamed", ds.getName());
            assertEquals("changed PG shop renamed", changes.getLast());

            // copied into a Giga data source: same URL, a driver of DBN's driver jar, DBN's credentials
            GigaJdbcDataSource copy = (GigaJdbcDataSource) GigaDataSourceManager.getGlobalDataSourceManager(project).copyDbnDataSource(ds);
            assertEquals("PG shop renamed DBN", copy.getName());
            assertEquals(server + "dbn_shop", copy.getConnectionConfig().getUrl());
            copy.closeConnection(copy.getConnection()); // with DBN's user and password, kept for the copy

            ConnectionManager.getInstance(project).removeConnection(id);
            assertTrue(manager.getDataSources().isEmpty());
        } finally {
            Main.closeProject(project);
            try (Connection c = DriverManager.getConnection(server + "postgres", user, password); Statement st = c.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS dbn_shop WITH (FORCE)");
            }
        }
    }
}
