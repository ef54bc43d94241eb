package com.obriro.database.psi;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Database objects as PSI (Search Everywhere, navigation): the project's DbPsiFacade wraps the data sources of the
 * data source managers, finds model objects by name, and follows the managers' add / remove events.
 */
class DbPsiFacadeTest {
    private static Project project;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("psi-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        project = Main.openProject(dir.resolve("project"));
    }

    @Test
    void facadeFindsModelObjectsOfGlobalDataSourcesByName() {
        GigaDataSource ds = GigaDataSourceFactory.createDataSource(Dbms.H2);
        ds.setName("psi " + System.nanoTime());
        ds.setGlobal(true);
        ((JdbcIntrospectionSettings) ds.getIntrospectionSettings()).setAutoStart(false);
        GenericModel model = (GenericModel) ds.getModel();
        GenericTable emp = model.getRoot().getDatabases().createOrGet("DB").getSchemas().createOrGet("PUBLIC")
                .getTables().createOrGet("EMP");
        GigaDataSourceManager manager = GigaDataSourceManager.getGlobalDataSourceManager(project);
        manager.addDataSource(ds);
        flushEdt();

        DbPsiFacade facade = DbPsiFacade.getInstance(project);
        assertInstanceOf(DbPsiFacadeImpl.class, facade);
        DbDataSource dbDataSource = facade.findDataSource(ds.getUniqueId());
        assertNotNull(dbDataSource, "the new data source is wrapped");
        assertTrue(facade.getDataSources().contains(dbDataSource));
        assertTrue(dbDataSource.getNameIndex().getObjectsByName("EMP").contains(emp));
        assertTrue(dbDataSource.getNameIndex().getObjectsByNameInsensitive("emp").toList().contains((DasObject) emp));
        assertTrue(dbDataSource.getNameIndex().getObjectsByName("emp").isEmpty());

        manager.removeDataSource(ds);
        flushEdt();
        assertNull(facade.findDataSource(ds.getUniqueId()), "a removed data source is gone");
    }

    private static void flushEdt() {
        ApplicationManager.getApplication().invokeAndWait(() -> { });
    }
}
