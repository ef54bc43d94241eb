package com.obriro.database.execution;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.UiInterceptors;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Boots the program for a test and adds global H2 and PostgreSQL data sources, as the execution tests need them. */
public final class ExecutionTestSupport {
    private ExecutionTestSupport() {
    }

    public static Project boot(String name) throws Exception {
        Path dir = Files.createTempDirectory(name);
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        ProjectEventListener.getInstance(project);
        return project;
    }

    public static GigaDataSource h2(Project project, String url) throws Exception {
        return dataSource(project, Dbms.H2, url, "sa", "", org.h2.Driver.class);
    }

    /** A PostgreSQL data source on a fresh database {@code db} (skipped when PGHOST is not set). */
    public static GigaDataSource postgres(Project project, String db) throws Exception {
        assumeTrue(System.getenv("PGHOST") != null, "PostgreSQL is not configured");
        String server = "jdbc:postgresql://" + System.getenv("PGHOST") + ":" + System.getenv("PGPORT") + "/";
        try (Connection c = DriverManager.getConnection(server + "postgres", System.getenv("PGUSER"), System.getenv("PGPASSWORD"));
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            s.execute("CREATE DATABASE " + db);
        }
        return dataSource(project, Dbms.POSTGRES, server + db, System.getenv("PGUSER"), System.getenv("PGPASSWORD"), org.postgresql.Driver.class);
    }

    private static GigaDataSource dataSource(Project project, Dbms dbms, String url, String user, String password, Class<? extends java.sql.Driver> driverClass) throws Exception {
        return JdbcIntrospectionTest.dataSource(project, dbms, dbms.getName() + " " + System.nanoTime(), url, user, password, driverClass);
    }

    public static String messageLog(Project project, DatabaseSession session) throws Exception {
        return onEdt(() -> ((SessionContext) DatabaseSessionManager.getInstance(project).getSessionContext(session))
                .getResultPanel().getConsole().getEditor().getDocument().getText());
    }

    public static <T> T onEdt(Callable<T> callable) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) return callable.call();
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        //noinspection unchecked
        return (T) result[0];
    }

    /** Waits up to 20 s for the condition (checked on the Swing thread). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        boolean met = onEdt(condition); // not asked again: a session is idle between its tasks only
        for (int i = 0; i < 200 && !met; i++, met = onEdt(condition)) Thread.sleep(100);
        assertTrue(met, what);
    }

    /** Runs the SQL from the toolbar once it takes it (it ignores a run while the session is busy) and waits for its end. */
    public static void run(SqlToolbar toolbar, String sql) throws Exception {
        await("run " + sql, () -> {
            toolbar.execute(ExecutionType.CURSOR, List.of(new Executable(sql, sql)));
            return toolbar.isBusy();
        });
        await(sql, () -> !toolbar.isBusy());
    }

    /**
     * Runs the plugin.xml action in the data context, answering its options dialog (when choices are given) by setting the
     * named check boxes and radio buttons ("-": cleared).
     */
    public static void runAction(Map<String, Object> data, String actionId, String... choices) throws Exception {
        if (choices.length > 0) UiInterceptors.register(new UiInterceptors.UiInterceptor<>(DialogWrapper.class, dialog -> {
            for (String choice : choices) {
                AbstractButton button = find(dialog.getContentPanel(), AbstractButton.class, b -> choice.replace("-", "").equals(b.getText()));
                if (button.isSelected() == choice.startsWith("-")) button.doClick();
            }
            dialog.getOKAction().actionPerformed(null);
        }));
        onEdt(() -> {
            ActionManager.getInstance().getAction(actionId).actionPerformed(new AnActionEvent(null, data::get, "", new Presentation()));
            return null;
        });
    }

    /** Opens a GIGA-SQL file of the text in the editor, linked to the session (connected first); gives the editor's data context. */
    public static Map<String, Object> openSqlFile(Project project, DatabaseSession session, String text) throws Exception {
        DatabaseSessionManager.getInstance(project).connect(session).get();
        LightVirtualFile file = new LightVirtualFile("q.sql", GigaSql.getGigaSqlFileType(), text);
        DatabaseSessionManager.getInstance(project).setFileAssociation(session, file);
        FileEditor editor = onEdt(() -> FileEditorManager.getInstance(project).openFile(file, true)[0]);
        return Map.of(CommonDataKeys.PROJECT.getName(), project, CommonDataKeys.VIRTUAL_FILE.getName(), file,
                      PlatformCoreDataKeys.FILE_EDITOR.getName(), editor);
    }

    /** Runs the action as runAction does and waits for a new result tab of the session: a grid with rows, which it gives. */
    public static DataGrid runToGrid(Project project, DatabaseSession session, Map<String, Object> data, String actionId,
                                     String... choices) throws Exception {
        SessionTabbedResults tabs = onEdt(() -> find(((SessionContext) DatabaseSessionManager.getInstance(project).getSessionContext(session))
                .getResultPanel(), SessionTabbedResults.class));
        int count = onEdt(tabs::getTabCount);
        runAction(data, actionId, choices);
        await(actionId + " shows a grid with rows", () -> tabs.getTabCount() > count
                && tabs.getComponentAt(tabs.getTabCount() - 1) instanceof DataGrid grid && grid.getTable().getRowCount() > 0);
        return onEdt(() -> (DataGrid) tabs.getComponentAt(tabs.getTabCount() - 1));
    }
}
