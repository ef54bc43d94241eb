package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Connect, auto-commit off, rollback, several executions, commit, auto-commit on and disconnect on PostgreSQL through
 * the SQL toolbar's actions; the database shows only what was committed.
 */
class TransactionActionsTest {

    @Test
    void rollbackDropsCommitKeepsAndExecutionsGoOnAfterARollback() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = boot("tx-test");
        GigaDataSource ds = postgres(project, "tx_test");
        String url = ((BasicConnectionConfig) ds.getConnectionConfig()).getUrl();
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        LightVirtualFile file = new LightVirtualFile("t.sql", GigaSql.getGigaSqlFileType(), "select 1;");
        sessions.setFileAssociation(session, file);
        FileEditor editor = onEdt(() -> FileEditorManager.getInstance(project).openFile(file, true)[0]);
        SqlToolbar toolbar = editor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
        DataContext data = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(PlatformCoreDataKeys.FILE_EDITOR, editor)
                .add(ExecutionKeys.SESSION_CONNECT_OPERATIONS, toolbar).build();

        perform("ConnectDatabaseToggle", data);
        await("connected", session::isConnected);
        run(toolbar, "create table t (id int)");
        perform("DatabaseAutoCommit", data);
        await("auto-commit off", () -> !session.getConfig().getAutoCommit());
        run(toolbar, "insert into t values (1), (2)");
        perform("DatabaseRollback", data);
        run(toolbar, "insert into t values (3)");
        run(toolbar, "insert into t values (4)");
        assertEquals("", ids(url), "nothing committed yet");
        perform("DatabaseCommit", data);
        await("committed", () -> !sessions.isBusy(session));
        assertEquals("3 4", ids(url));
        perform("DatabaseAutoCommit", data);
        await("auto-commit on", () -> session.getConfig().getAutoCommit());
        run(toolbar, "insert into t values (5)");
        assertEquals("3 4 5", ids(url), messageLog(project, session));

        TestDialogManager.setTestDialog(TestDialog.OK);
        perform("ConnectDatabaseToggle", data);
        TestDialogManager.setTestDialog(TestDialog.DEFAULT);
        await("disconnected", () -> !session.isConnected());
    }

    /** Performs the action once it is enabled: the toolbar's actions are off while the session is busy, even briefly. */
    private static void perform(String actionId, DataContext data) throws Exception {
        AnAction action = ActionManager.getInstance().getAction(actionId);
        await(actionId, () -> {
            AnActionEvent e = AnActionEvent.createFromAnAction(action, null, "test", data);
            action.update(e);
            boolean enabled = e.getPresentation().isEnabled();
            if (enabled) action.actionPerformed(e);
            return enabled;
        });
    }

    private static String ids(String url) throws Exception {
        StringBuilder ids = new StringBuilder();
        try (Connection c = DriverManager.getConnection(url, System.getenv("PGUSER"), System.getenv("PGPASSWORD"));
             ResultSet rs = c.createStatement().executeQuery("select id from t order by id")) {
            while (rs.next()) ids.append(ids.isEmpty() ? "" : " ").append(rs.getInt(1));
        }
        return ids.toString();
    }
}
