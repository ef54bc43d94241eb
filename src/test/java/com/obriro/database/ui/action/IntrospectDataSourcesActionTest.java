package com.obriro.database.ui.action;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverLibrary;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.intellij.database.Dbms;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Tools > Introspect Data Sources as the main menu offers it: the action that plugin.xml adds to the Tools group
 * loads the structure of the data sources set to introspect automatically, with a table created after they were added.
 */
class IntrospectDataSourcesActionTest {

    @Test
    void toolsMenuActionLoadsTableCreatedLater() throws Exception {
        Path dir = Files.createTempDirectory("tools-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        String url = "jdbc:h2:" + dir.resolve("db") + ";AUTO_SERVER=TRUE";
        String jar = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        DatabaseDriver driver = new DatabaseDriver(new DatabaseDriverLibrary(List.of(jar), false), org.h2.Driver.class.getName());
        driver.setDbType(Dbms.H2.getName());
        DatabaseDriverManager.getInstance().addDriver(driver);
        DatabaseDriverManager.getInstance().markArtifacts(driver.getId());
        GigaDataSource ds = GigaDataSourceFactory.createDataSource(Dbms.H2);
        ds.setName("tools");
        ds.setGlobal(true);
        ((BasicConnectionConfig) ds.getConnectionConfig()).setUrl(url);
        ((BasicConnectionConfig) ds.getConnectionConfig()).setDriver(driver);
        DatabaseCredentialManager.getInstance().storePassword(ds.getUniqueId(), "sa", "sa", true);
        GigaDataSourceManager.getGlobalDataSourceManager(project).addDataSource(ds);
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            c.createStatement().execute("CREATE TABLE LATER (ID INT PRIMARY KEY)");
        }

        ((JdbcIntrospectionSettings) ds.getIntrospectionSettings()).setAutoStart(true);
        AnAction action = Arrays.stream(((ActionGroup) ActionManager.getInstance().getAction("ToolsMenu")).getChildren(null))
                .filter(a -> a instanceof IntrospectDataSourcesAction).findFirst().orElseThrow();
        CountDownLatch updated = new CountDownLatch(1);
        ds.addListener(source -> updated.countDown());
        ActionManager.perform(action, DataManager.getInstance().getDataContext(null), null, "MainMenu");
        assertTrue(updated.await(60, TimeUnit.SECONDS), "introspection did not end");
        for (int i = 0; i < 600 && ds.getModel().getLockOwner() != null; i++) Thread.sleep(100);
        assertNotNull(((GenericModel) ds.getModel()).getRoot().getDatabases().first().getSchemas().get("PUBLIC").getTables().get("LATER"));
    }
}
