package com.obriro.database;

import com.obriro.database.execution.ProjectEventListener;
import com.obriro.database.execution.ProjectEventListenerImpl;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.database.introspection.IntrospectionManagerImpl;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Opens a project as the launcher does: plugin.xml read, startup activities run, services bound by plugin.xml.
 */
class ProjectStartupTest {
    @Test
    void openingAProjectRunsTheStartupAndBindsPluginXmlServices(@TempDir Path dir) {
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        try {
            assertNotNull(DatabaseColors.DATATABLE_BACKGROUND, "ProjectStartup initialised the colours");
            IntrospectionManager manager = IntrospectionManager.getInstance(project);
            assertInstanceOf(IntrospectionManagerImpl.class, manager);
            assertSame(manager, project.getService(IntrospectionManager.class), "one instance per project");
            assertInstanceOf(ProjectEventListenerImpl.class, ProjectEventListener.getInstance(project));
        } finally {
            Main.closeProject(project);
        }
        assertTrue(project.isDisposed());
        assertNull(project.getService(IntrospectionManager.class), "no services after closing");
    }
}
