package com.obriro.database.execution.ui.sqltoolbar;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ExecutableSqlProvider;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ProjectEventListener;
import com.obriro.database.execution.runmarker.ExecutionStatus;
import com.obriro.database.execution.ui.sqltoolbar.actions.SessionSelectAction;
import com.obriro.database.execution.ui.sqltoolbar.actions.SessionSelectItem;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.PsiFileUtil;
import com.intellij.database.Dbms;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Runs the statements of a GIGA-SQL file from its SQL toolbar (the editor notification of the opened file) in the
 * session linked with the file; each statement gets its execution status, shown beside it with its execution time.
 */
class SqlToolbarExecutionTest {

    @Test
    void allStatementsOfAFileRunInItsSession() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = openProject();
        GigaDataSource ds = h2DataSource(project);
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        sessions.connect(session).get();
        String text = "create table t (a int, b varchar(10));\n-- two rows; one comment\ninsert into t values (1, 'x;'), (2, 'y');\nselect * from missing;\n";
        LightVirtualFile file = new LightVirtualFile("q.sql", GigaSql.getGigaSqlFileType(), text);
        sessions.setFileAssociation(session, file);

        AtomicReference<List<ExecutableSqlStatement>> statements = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            SqlToolbar toolbar = FileEditorManager.getInstance(project).openFile(file, true)[0].getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
            assertNotNull(toolbar);
            assertSame(session, toolbar.getSession());
            assertInstanceOf(ExecutableSqlProvider.class, toolbar.getProvider());
            var psiFile = PsiManager.getInstance(project).findFile(file);
            statements.set(PsiFileUtil.collectSqlStatements(psiFile));
            toolbar.execute(ExecutionType.ALL_STATEMENTS, toolbar.getProvider().toExecutable(psiFile, ds));
        });
        assertEquals(3, statements.get().size());
        List<ExecutionStatus> expected = List.of(ExecutionStatus.COMPLETED, ExecutionStatus.COMPLETED, ExecutionStatus.FAILED);
        for (int i = 0; i < 100 && !expected.equals(statuses(statements.get())); i++) Thread.sleep(100);
        assertEquals(expected, statuses(statements.get()));
        SwingUtilities.invokeAndWait(() -> {
            // the editor's gutter: the plugin's annotator marks each statement, its hint provider gives the execution time
            TextEditor editor = (TextEditor) FileEditorManager.getInstance(project).getEditors(file)[0];
            JComponent gutter = (JComponent) ((JScrollPane) editor.getEditor().getComponent()).getRowHeader().getView();
            assertTrue(gutter.getToolTipText(new MouseEvent(gutter, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)).startsWith("Click to run"));
            assertTrue(gutter.getToolTipText(new MouseEvent(gutter, MouseEvent.MOUSE_MOVED, 0, 0, 40, 5, 0, false)).matches("\\d+ ms"));
        });
    }

    /**
     * The file is linked to a session from the toolbar's drop-down, then Ctrl+Enter or the toolbar's Execute runs the
     * statement at the caret: both find the file, its editors and toolbar in the editor tab's data context.
     */
    @Test
    void aFileLinkedFromTheDropDownRunsTheStatementAtTheCaret() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = openProject();
        GigaDataSource ds = h2DataSource(project);
        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());
        LightVirtualFile file = new LightVirtualFile("c.sql", GigaSql.getGigaSqlFileType(), "create table c (a int);\nselect * from c;\n");

        AtomicReference<List<ExecutableSqlStatement>> statements = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            TextEditor editor = (TextEditor) FileEditorManager.getInstance(project).openFile(file, true)[0];
            JComponent inTab = editor.getEditor().getContentComponent();
            DataContext context = DataManager.getInstance().getDataContext(inTab);
            AnAction item = Arrays.stream(new SessionSelectAction() {
                AnAction[] items() {
                    return createPopupActionGroup(inTab, context).getChildren(null);
                }
            }.items()).filter(a -> a instanceof SessionSelectItem && a.getTemplatePresentation().getText().startsWith(ds.getName()))
                    .findFirst().orElseThrow();
            item.actionPerformed(AnActionEvent.createFromAnAction(item, null, "test", context));
            assertSame(session, editor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY).getSession());

            editor.getEditor().getCaretModel().moveToOffset(3);
            statements.set(PsiFileUtil.collectSqlStatements(PsiManager.getInstance(project).findFile(file)));
            AnAction action = ActionManager.getInstance().getAction("ExecuteAtCursor");
            action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "test", context));
        });
        List<ExecutionStatus> expected = Arrays.asList(ExecutionStatus.COMPLETED, null);
        for (int i = 0; i < 100 && !expected.equals(statuses(statements.get())); i++) Thread.sleep(100);
        assertEquals(expected, statuses(statements.get()));
    }

    private static Project openProject() throws Exception {
        Path dir = Files.createTempDirectory("sqltoolbar-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        ProjectEventListener.getInstance(project);
        return project;
    }

    private static GigaDataSource h2DataSource(Project project) throws Exception {
        return JdbcIntrospectionTest.dataSource(project, Dbms.H2, "H2 toolbar " + System.nanoTime(),
            "jdbc:h2:mem:toolbar" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "pw", org.h2.Driver.class);
    }

    private static List<ExecutionStatus> statuses(List<ExecutableSqlStatement> statements) throws Exception {
        AtomicReference<List<ExecutionStatus>> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> result.set(statements.stream().map(s -> s.getUserData(ExecutionKeys.EXECUTION_STATUS)).toList()));
        return result.get();
    }
}
