package com.obriro.database.datasource;

import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.repos.Repository;
import com.obriro.database.toolWindow.repos.RepositoryManager;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A global data source, its driver and a user repository survive closing the project and restarting the application;
 * the project-level list stays empty under the licence check.
 */
class GlobalDataSourcePersistenceTest {
    @TempDir
    Path dir;

    @Test
    void globalDataSourceDriverAndRepositorySurviveRestart() throws Exception {
        String oldConfig = System.setProperty("idea.config.path", dir.resolve("config").toString());
        Main.closeApplication(); // start from this test's config folder
        Path projectDir = Files.createDirectories(dir.resolve("project"));
        String h2Jar = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();

        Project project = Main.openProject(projectDir);
        GigaDataSourceManager global = GigaDataSourceManager.getGlobalDataSourceManager(project);
        GigaDataSourceManager local = GigaDataSourceManager.getProjectDataSourceManager(project);
        DatabaseDriver driver = DatabaseDriverManager.getInstance().findDriver(null, List.of(h2Jar), "org.h2.Driver", "H2", false);
        GigaJdbcDataSource dataSource = new GigaJdbcDataSource();
        dataSource.setName("H2 local");
        dataSource.setGlobal(true);
        dataSource.setDbType(Dbms.H2);
        BasicConnectionConfig config = (BasicConnectionConfig) dataSource.getConnectionConfig();
        config.setUrl("jdbc:h2:mem:persisted");
        config.setDriver(driver);
        GigaDataSourceManagerHelper.addDataSource(dataSource, local, global);
        Repository repository = new Repository();
        repository.setName("User defined");
        repository.setUrl("http://127.0.0.1:9/maven");
        repository.setEnvironment(Set.of(UserEnvironmentType.USER));
        RepositoryManager.getInstance().addRepository(repository);
        assertEquals(List.of(dataSource), global.getDataSources());

        Main.closeApplication();
        project = Main.openProject(projectDir);
        try {
            List<GigaDataSource> sources = GigaDataSourceManager.getGlobalDataSourceManager(project).getDataSources();
            assertEquals(1, sources.size());
            GigaDataSource restored = sources.getFirst();
            assertEquals("H2 local", restored.getName());
            assertEquals(dataSource.getUniqueId(), restored.getUniqueId());
            assertTrue(restored.isGlobal());
            assertSame(Dbms.H2, restored.getDbms());
            BasicConnectionConfig restoredConfig = (BasicConnectionConfig) restored.getConnectionConfig();
            assertEquals("jdbc:h2:mem:persisted", restoredConfig.getUrl());
            DatabaseDriver restoredDriver = restoredConfig.getDriver();
            assertNotNull(restoredDriver);
            assertEquals(driver.getId(), restoredDriver.getId());
            assertEquals("org.h2.Driver", restoredDriver.getDriverClassName());
            assertEquals(List.of(h2Jar), restoredDriver.getLibrary().getArtifacts().stream().map(Artifact::getPath).toList());
            assertTrue(restoredDriver.isReady());
            assertTrue(GigaDataSourceManager.getProjectDataSourceManager(project).getDataSources().isEmpty());
            assertTrue(RepositoryManager.getInstance().getUserRepositories().stream()
                    .anyMatch(r -> r.getId().equals(repository.getId()) && "http://127.0.0.1:9/maven".equals(r.getUrl())));
        } finally {
            Main.closeApplication();
            if (oldConfig == null) System.clearProperty("idea.config.path");
            else System.setProperty("idea.config.path", oldConfig);
        }
    }

    @Test
    void storedProjectDataSourcesAreKeptWhileTheLicenceHidesThem() throws Exception {
        String oldConfig = System.setProperty("idea.config.path", dir.resolve("config").toString());
        Main.closeApplication();
        Path projectDir = dir.resolve("stored");
        Path stored = Files.createDirectories(projectDir.resolve(".idea")).resolve("dataSources.xml");
        Files.writeString(stored, """
                <project><component name="ProjectDataSources"><dataSources>
                  <data-source name="Kept" uuid="kept-1"><jdbc-url>jdbc:h2:mem:kept</jdbc-url><dbtype>H2</dbtype></data-source>
                  <data-source name="Pro" uuid="pro-1"><jdbc-url>jdbc:clickhouse://ch:8123/db</jdbc-url><dbtype>CLICKHOUSE</dbtype></data-source>
                  <future-source name="Unknown"/>
                </dataSources></component></project>""");
        Project project = Main.openProject(projectDir);
        try {
            assertTrue(GigaDataSourceManager.getProjectDataSourceManager(project).getDataSources().isEmpty());
        } finally {
            Main.closeApplication();
            if (oldConfig == null) System.clearProperty("idea.config.path");
            else System.setProperty("idea.config.path", oldConfig);
        }
        String saved = Files.readString(stored);
        assertTrue(saved.startsWith("<?xml"), "the state was written back: " + saved);
        assertTrue(saved.contains("uuid=\"kept-1\"") && saved.contains("jdbc:h2:mem:kept"), saved);
        assertTrue(saved.contains("uuid=\"pro-1\"") && saved.contains("<future-source"), saved);
    }
}
