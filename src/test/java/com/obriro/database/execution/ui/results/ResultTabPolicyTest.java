package com.obriro.database.execution.ui.results;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.settings.DatabasePluginSettings;
import com.obriro.database.settings.ResultTabViewPolicy;
import com.obriro.database.settings.UseTabViewPolicy;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.PsiFileUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Where results go, by the settings: new, reused or single result tabs in the Services window, or editor tabs.
 */
class ResultTabPolicyTest {
    private Project project;
    private GigaDataSource ds;
    private DatabaseSession session;
    private SqlToolbar toolbar;
    private SessionTabbedResults tabs;

    @Test
    void resultsGoToNewReusedOrSingleTabsOrToTheEditorArea() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        project = boot("tabs-test");
        ds = h2(project, "jdbc:h2:mem:tabs" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        sessions.connect(session).get();
        LightVirtualFile file = new LightVirtualFile("r.sql", GigaSql.getGigaSqlFileType(), "select 1 as a;\nselect 2 as b;\n");
        sessions.setFileAssociation(session, file);
        toolbar = onEdt(() -> FileEditorManager.getInstance(project).openFile(file, true)[0].getUserData(ExecutionKeys.SQL_TOOLBAR_KEY));
        List<ExecutableSqlStatement> statements = onEdt(() -> PsiFileUtil.collectSqlStatements(PsiManager.getInstance(project).findFile(file)));
        tabs = onEdt(() -> find(((SessionContext) sessions.getSessionContext(session)).getResultPanel(), SessionTabbedResults.class));
        DatabasePluginSettings.State settings = DatabasePluginSettings.getInstance().getState();

        settings.resultTabViewPolicy = ResultTabViewPolicy.ALWAYS_ADD_NEW_TAB;
        run(statements.get(0), 3);
        run(statements.get(0), 4);
        settings.resultTabViewPolicy = ResultTabViewPolicy.TRY_REPLACE_EXISTING;
        run(statements.get(0), 4);
        run(statements.get(1), 5);
        settings.resultTabViewPolicy = ResultTabViewPolicy.ALWAYS_REPLACE;
        run(statements.get(1), 3);

        settings.useTabViewPolicy = UseTabViewPolicy.EDITOR_TABS;
        run(statements.get(0), 3);
        await("the result in an editor tab", () -> Arrays.stream(FileEditorManager.getInstance(project).getOpenFiles())
                .anyMatch(f -> f instanceof ResultViewFile));
    }

    /** Runs the statement and waits for the end of its execution in the message log; then counts the result tabs. */
    private void run(ExecutableSqlStatement statement, int tabCount) throws Exception {
        int done = messageLog(project, session).split("Execution with id = \\d+ completed", -1).length;
        onEdt(() -> {
            toolbar.execute(ExecutionType.CURSOR, toolbar.getProvider().toExecutable(statement, ds));
            return null;
        });
        await("execution done", () -> messageLog(project, session).split("Execution with id = \\d+ completed", -1).length > done);
        await(tabCount + " tabs", () -> tabs.getTabCount() == tabCount);
    }
}
