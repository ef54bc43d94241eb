package com.obriro.database.execution.runmarker;

import com.obriro.database.Icons;
import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.PsiFileUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/** A click on a statement's gutter marker runs only that statement; its marker then shows the status and the hint the time. */
class GutterRunMarkerTest {

    @Test
    void markerRunsItsStatementAndShowsStatusAndTime() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = boot("gutter-test");
        GigaDataSource ds = h2(project, "jdbc:h2:mem:gutter" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        sessions.connect(session).get();
        LightVirtualFile file = new LightVirtualFile("g.sql", GigaSql.getGigaSqlFileType(), "select 1;\nselect * from missing;\n");
        sessions.setFileAssociation(session, file);

        FileEditor editor = onEdt(() -> FileEditorManager.getInstance(project).openFile(file, true)[0]);
        List<ExecutableSqlStatement> statements = onEdt(() -> PsiFileUtil.collectSqlStatements(PsiManager.getInstance(project).findFile(file)));
        Map<String, Object> data = Map.of(CommonDataKeys.PROJECT.getName(), project, CommonDataKeys.VIRTUAL_FILE.getName(), file,
                PlatformCoreDataKeys.FILE_EDITOR.getName(), editor, CommonDataKeys.EDITOR.getName(), ((TextEditor) editor).getEditor());
        ExecutableSqlStatement ok = statements.get(0), failed = statements.get(1);
        for (ExecutableSqlStatement statement : statements) {
            onEdt(() -> {
                new ExecutableSqlStatementGutterRenderer(statement, session).getClickAction()
                        .actionPerformed(new AnActionEvent(null, data::get, "", new Presentation()));
                return null;
            });
            await("the statement ran", () -> statement.getUserData(ExecutionKeys.EXECUTION_STATUS) != null && !sessions.isBusy(session));
        }
        assertNull(failed.getUserData(ExecutionKeys.EXECUTION_TIME));
        onEdt(() -> {
            assertSame(Icons.ExecutionStatus.COMPLETED, new ExecutableSqlStatementGutterRenderer(ok, session).getIcon());
            assertSame(Icons.ExecutionStatus.FAILED, new ExecutableSqlStatementGutterRenderer(failed, session).getIcon());
            assertTrue(new ExecutableStatementHintProvider().getHint(ok, ok.getContainingFile()).matches("\\d+ ms"));
            return null;
        });
    }
}
