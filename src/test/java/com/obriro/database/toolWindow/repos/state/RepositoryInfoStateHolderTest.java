package com.obriro.database.toolWindow.repos.state;

import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.UserEnvironmentType;
import com.obriro.database.toolWindow.auth.ConnectionAuthentication;
import com.obriro.database.toolWindow.repos.Repository;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The repository settings survive a restart: saved on exit under the config folder, loaded by the next application.
 */
class RepositoryInfoStateHolderTest {
    @Test
    void stateRoundTripsThroughTheConfigFolder(@TempDir Path dir) {
        System.setProperty("idea.config.path", dir.toString());
        Main.closeApplication();
        RepositoryInfoStateHolder holder = ApplicationManager.getApplication().getService(RepositoryInfoStateHolder.class);
        Repository repo = new Repository();
        repo.setName("Company");
        repo.setUrl("https://repo.example.com/maven2");
        repo.setAuthentication(ConnectionAuthentication.USER_AND_PASSWORD);
        repo.setEnvironment(EnumSet.of(UserEnvironmentType.INT));
        holder.addRepository(repo);
        holder.flushAuthStrategy(Map.of(repo.getId(), SavePasswordStrategy.TILL_RESTART));
        holder.getCustomisedRepositorySettings().setDefaultRepositoryId(repo.getId());

        Main.closeApplication();
        assertTrue(Files.exists(dir.resolve("options/databaseRepositories.xml")));
        CustomisedRepositorySettings loaded =
                ApplicationManager.getApplication().getService(RepositoryInfoStateHolder.class).getCustomisedRepositorySettings();

        assertEquals(repo.getId(), loaded.getDefaultRepositoryId());
        assertEquals(Map.of(repo.getId(), SavePasswordStrategy.TILL_RESTART), loaded.getAuthInfoSavingStrategy());
        List<Repository> repos = loaded.getRepositories().getRepositories();
        assertEquals(1, repos.size());
        Repository back = repos.getFirst();
        assertEquals(repo.getId(), back.getId());
        assertEquals("Company", back.getName());
        assertEquals("https://repo.example.com/maven2", back.getUrl());
        assertEquals(ConnectionAuthentication.USER_AND_PASSWORD, back.getAuthentication());
        assertEquals(EnumSet.of(UserEnvironmentType.INT), back.getEnvironment());
    }
}
