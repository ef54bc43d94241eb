package com.obriro.database.console;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.util.GigaSql;
import com.intellij.idea.Main;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A new SQL console is a GIGA-SQL file (the plugin's file type overrider) that opens with the SQL toolbar, and
 * the text typed into it is there after a restart (open documents are saved on exit).
 */
class DatabaseConsoleServiceTest {
    @Test
    void aNewConsoleIsGigaSqlAndKeepsItsTextAfterARestart(@TempDir Path dir) throws Exception {
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        VirtualFile[] file = new VirtualFile[1];
        SwingUtilities.invokeAndWait(() -> {
            file[0] = DatabaseConsoleService.getInstance(project).openConsole(DatabaseConsoleService.DEFAULT_CONSOLE_FILE_NAME, true, null);
            assertSame(GigaSql.getGigaSqlFileType(), FileTypeRegistry.getInstance().getFileTypeByFile(file[0]));
            assertNotNull(FileEditorManager.getInstance(project).getEditors(file[0])[0].getUserData(ExecutionKeys.SQL_TOOLBAR_KEY));
            FileDocumentManager.getInstance().getDocument(file[0]).setText("select 1;");
        });
        Main.closeApplication();

        Project reopened = Main.openProject(dir.resolve("project"));
        try {
            assertEquals(List.of(file[0].getName()), DatabaseConsoleService.getInstance(reopened).getExistingConsoles());
            assertEquals("select 1;", Files.readString(file[0].toNioPath()));
        } finally {
            Main.closeApplication();
        }
    }
}
