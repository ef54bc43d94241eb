package com.obriro.database.datasource;

import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.state.JdbcDataSourceState;
import com.obriro.database.toolWindow.test.ConnectionTester;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.idea.Main;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * "Test connection" as the connection dialog runs it: a throw-away state, turned into a data source whose driver
 * jar is a library file of the driver, connected with the typed user and password.
 */
class GigaJdbcDataSourceTestConnectionTest {
    private static final String AUTH_ERROR = DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.test.auth.error");
    @TempDir
    static Path config;
    private static String oldConfig;

    @BeforeAll
    static void boot() {
        oldConfig = System.setProperty("idea.config.path", config.toString());
        Main.closeApplication(); // the drivers made here are saved under this test's config folder
    }

    @AfterAll
    static void shutDown() {
        Main.closeApplication();
        if (oldConfig == null) System.clearProperty("idea.config.path");
        else System.setProperty("idea.config.path", oldConfig);
    }

    private static JdbcDataSourceState state(String url, String dbType, Class<?> driverClass) throws Exception {
        JdbcDataSourceState state = new JdbcDataSourceState();
        state.setJdbcUrl(url);
        state.setDbType(dbType);
        state.setJdbcDriver(driverClass.getName());
        state.setDriverLibPaths(List.of(Path.of(driverClass.getProtectionDomain().getCodeSource().getLocation().toURI()).toString()));
        return state;
    }

    @Test
    void h2SucceedsAndWrongPasswordGivesAuthenticationError() throws Exception {
        JdbcDataSourceState state = state("jdbc:h2:mem:tested;DB_CLOSE_DELAY=-1", "H2", org.h2.Driver.class);
        assertEquals("", ConnectionTester.test(state, "sa", "secret", ConnectionAuthentication.USER_AND_PASSWORD));
        assertEquals(AUTH_ERROR, ConnectionTester.test(state, "sa", "wrong", ConnectionAuthentication.USER_AND_PASSWORD));
    }

    @Test
    void failingStartupScriptIsReportedAsScriptError() throws Exception {
        JdbcDataSourceState state = state("jdbc:h2:mem:script", "H2", org.h2.Driver.class);
        state.setAdvancedSettings(new JdbcAdvancedSettings("CREATE TABLE probe(id INT); SELECT * FROM no_such_table", false, 60, null, 1000));
        String result = ConnectionTester.test(state, "sa", "", ConnectionAuthentication.USER_AND_PASSWORD);
        assertTrue(result.startsWith(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.test.result.script.error")), result);
        // the failed test's connection is closed: the in-memory database (and its table) is gone
        state.setAdvancedSettings(new JdbcAdvancedSettings("CREATE TABLE probe(id INT)", false, 60, null, 1000));
        assertEquals("", ConnectionTester.test(state, "sa", "", ConnectionAuthentication.USER_AND_PASSWORD));
    }

    @Test
    void testingTwiceGivesTheSameResult() throws Exception {
        // the connection of a test is closed: the in-memory database (and its table) is gone before the next test
        JdbcDataSourceState state = state("jdbc:h2:mem:twice", "H2", org.h2.Driver.class);
        state.setAdvancedSettings(new JdbcAdvancedSettings("CREATE TABLE probe(id INT)", false, 60, null, 1000));
        assertEquals("", ConnectionTester.test(state, "sa", "", ConnectionAuthentication.USER_AND_PASSWORD));
        assertEquals("", ConnectionTester.test(state, "sa", "", ConnectionAuthentication.USER_AND_PASSWORD));
    }

    @Test
    void postgresSucceedsAndWrongPasswordGivesAuthenticationError() throws Exception {
        String host = System.getenv("PGHOST");
        Assumptions.assumeTrue(host != null && !host.isEmpty(), "PGHOST is not set");
        String url = "jdbc:postgresql://%s:%s/postgres".formatted(host, System.getenv().getOrDefault("PGPORT", "5432"));
        String user = System.getenv().getOrDefault("PGUSER", "postgres");
        JdbcDataSourceState state = state(url, "POSTGRES", org.postgresql.Driver.class);
        assertEquals("", ConnectionTester.test(state, user, System.getenv("PGPASSWORD"), ConnectionAuthentication.USER_AND_PASSWORD));
        assertEquals(AUTH_ERROR, ConnectionTester.test(state, user, "wrong-password", ConnectionAuthentication.USER_AND_PASSWORD));
    }
}
