package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.UiInterceptors;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Links one file to a session from the SQL toolbar's session drop-down and another through Services > Link File(s);
 * both links are kept after the project is closed and opened again.
 */
class SessionLinkTest {

    @Test
    void filesLinkedFromToolbarAndServicesAreKeptAfterRestart() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the Services view needs a display");
        Project project = boot("link-test");
        Path dir = Files.createDirectories(Path.of(project.getBasePath()));
        GigaDataSource ds = h2(project, "jdbc:h2:mem:link" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        VirtualFile a = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("a.sql"), "select 1;"));
        Path b = Files.writeString(dir.resolve("b.sql"), "select 2;");

        onEdt(() -> {
            var editor = FileEditorManager.getInstance(project).openFile(a, true)[0];
            AnAction item = new SessionSelectDropDown(project, null).getChildren(null)[2];
            ActionManager.perform(item, SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project)
                    .add(CommonDataKeys.VIRTUAL_FILE, a).add(PlatformCoreDataKeys.FILE_EDITOR, editor).build(), null, "test");
            return null;
        });
        assertSame(session, sessions.findSessionByFile(a));

        JTree tree = onEdt(() -> find(ServiceViewManager.getInstance(project).getComponent(), JTree.class));
        ServiceViewManager.getInstance(project).select(session, DatabaseServiceContributor.class, false, false);
        await("the session selected in Services", () -> tree.getSelectionPath() != null && tree.getSelectionPath().getPathCount() == 5);
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(FileChooserDialog.class, chooser -> chooser.setChosenFiles(b.toFile())));
        onEdt(() -> {
            AnAction link = Arrays.stream(new com.obriro.database.execution.ui.service.DatabaseServiceToolbar().getChildren(null))
                    .filter(action -> "Link File(s)...".equals(action.getTemplatePresentation().getText())).findFirst().orElseThrow();
            ActionManager.perform(link, DataManager.getInstance().getDataContext(tree), null, "test");
            return null;
        });
        assertEquals(2, sessions.getFileAssociations(session).size());

        Main.closeProject(project);
        DatabaseSessionManager reopened = DatabaseSessionManager.getInstance(Main.openProject(dir));
        for (Path file : new Path[]{dir.resolve("a.sql"), b}) {
            DatabaseSession linked = reopened.findSessionByFile(LocalFileSystem.getInstance().findFileByNioFile(file));
            assertNotNull(linked, file + " is still linked");
            assertEquals(session.getId(), linked.getId());
        }
    }
}
