package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.explain.ExplainView;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Explain at cursor and of the selection on PostgreSQL: Analyze with the Tree output gives the plan tree, a plain
 * explain with Raw output gives the plan text in a grid.
 */
class ExplainActionsTest {

    @Test
    void explainAnalyzeTreeAtCursorAndPlainRawOfSelection() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = boot("explain-test");
        GigaDataSource ds = postgres(project, "explain_test");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        sessions.connect(session).get();
        String text = "select g from generate_series(1, 3) g;\nselect 2 as two;\n";
        LightVirtualFile file = new LightVirtualFile("e.sql", GigaSql.getGigaSqlFileType(), text);
        sessions.setFileAssociation(session, file);
        FileEditor editor = onEdt(() -> FileEditorManager.getInstance(project).openFile(file, true)[0]);
        Map<String, Object> data = Map.of(CommonDataKeys.PROJECT.getName(), project, CommonDataKeys.VIRTUAL_FILE.getName(), file,
                PlatformCoreDataKeys.FILE_EDITOR.getName(), editor);

        runAction(data, "ExplainAtCursor", "Analyze", "Tree");
        SessionTabbedResults tabs = onEdt(() -> find(((SessionContext) sessions.getSessionContext(session)).getResultPanel(), SessionTabbedResults.class));
        await("the plan tree", () -> tabs.getTabCount() == 3 && tabs.getComponentAt(2) instanceof ExplainView view
                && view.getTable() != null && ((javax.swing.JTable) view.getTable()).getRowCount() > 0);
        onEdt(() -> {
            ((TextEditor) editor).getEditor().getSelectionModel().setSelection(text.indexOf("select 2"), text.length() - 2);
            return null;
        });
        runAction(data, "ExplainSelected", "-Analyze", "Raw");
        await("the plan text", () -> tabs.getTabCount() == 4 && tabs.getComponentAt(3) instanceof DataGrid);
        String log = messageLog(project, session);
        assertTrue(log.contains("EXPLAIN (ANALYZE, FORMAT JSON) select g from generate_series(1, 3) g") && log.contains("EXPLAIN select 2 as two"), log);
    }
}
