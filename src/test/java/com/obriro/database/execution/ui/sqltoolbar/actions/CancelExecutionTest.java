package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** The toolbar's Cancel stops a long pg_sleep on PostgreSQL at once; the session then runs the next statement. */
class CancelExecutionTest {

    @Test
    void cancelStopsALongStatementAndTheSessionGoesOn() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = boot("cancel-test");
        GigaDataSource ds = postgres(project, "cancel_test");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        sessions.connect(session).get();
        LightVirtualFile file = new LightVirtualFile("c.sql", GigaSql.getGigaSqlFileType(), "select pg_sleep(60);");
        sessions.setFileAssociation(session, file);
        FileEditor editor = onEdt(() -> FileEditorManager.getInstance(project).openFile(file, true)[0]);
        SqlToolbar toolbar = editor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);

        onEdt(() -> {
            toolbar.execute(ExecutionType.CURSOR, new Executable("select pg_sleep(60)"));
            return null;
        });
        await("pg_sleep running", () -> messageLog(project, session).contains("Start execution of statement: select pg_sleep(60)"));
        long start = System.nanoTime();
        onEdt(() -> {
            ActionManager.perform(ActionManager.getInstance().getAction("CancelExecution"),
                    SimpleDataContext.builder().add(PlatformCoreDataKeys.FILE_EDITOR, editor).build(), null, "test");
            return null;
        });
        await("cancelled", () -> !sessions.isBusy(session));
        assertTrue(System.nanoTime() - start < 20_000_000_000L, "cancelled well before pg_sleep's end");
        assertTrue(messageLog(project, session).contains("Execution canceled by user"), messageLog(project, session));

        run(toolbar, "select 42 as answer");
        assertTrue(messageLog(project, session).contains("Fetched 1 rows"), "the next statement ran");
    }
}
