package com.obriro.database.execution;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.runmarker.ExecutionStatus;
import com.obriro.database.execution.ui.ExecutableParamsDialog;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.PsiFileUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.UiInterceptors;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static com.obriro.database.execution.ExecutionTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Runs a GIGA-SQL file from its SQL toolbar: `?` and `:name` parameters are asked for in the parameters dialog (an
 * empty value is refused), an update count and a failing statement reach the message log, and the session stays usable.
 */
class SqlFileExecutionTest {

    @Test
    void parametersUpdateCountAndFailureInTheMessageLog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the session's result panel needs a display");
        Project project = boot("sqlfile-test");
        String url = "jdbc:h2:mem:sqlfile" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        GigaDataSource ds = h2(project, url);
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());
        sessions.connect(session).get();
        LightVirtualFile file = new LightVirtualFile("p.sql", GigaSql.getGigaSqlFileType(),
                "create table p (id int, name varchar(10));\ninsert into p values (?, :name), (?, :name);\n"
                + "select * from missing;\nupdate p set id = 5 where name = :name and id = 1;\n");
        sessions.setFileAssociation(session, file);

        List<String> refusals = new ArrayList<>();
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(ExecutableParamsDialog.class, dialog -> {
            dialog.setParamsValues(List.of("1", "", "2"));
            dialog.getOKAction().actionPerformed(null);
            assertFalse(dialog.isOK());
            refusals.add(errorText(dialog.getContentPanel()));
            dialog.setParamsValues(List.of("1", "'Ann'", "2"));
            dialog.getOKAction().actionPerformed(null);
        }));
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(ExecutableParamsDialog.class, dialog -> {
            dialog.setParamsValues(List.of("'Ann'"));
            dialog.getOKAction().actionPerformed(null);
        }));
        List<ExecutableSqlStatement> statements = onEdt(() -> {
            SqlToolbar toolbar = FileEditorManager.getInstance(project).openFile(file, true)[0].getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
            var psiFile = PsiManager.getInstance(project).findFile(file);
            List<Executable> executables = toolbar.getProvider().toExecutable(psiFile, ds);
            assertEquals("insert into p values (1, 'Ann'), (2, 'Ann')", executables.get(1).getSql());
            toolbar.execute(ExecutionType.ALL_STATEMENTS, executables);
            return PsiFileUtil.collectSqlStatements(psiFile);
        });
        assertEquals(List.of("Parameter must have a value"), refusals);
        List<ExecutionStatus> expected = List.of(ExecutionStatus.COMPLETED, ExecutionStatus.COMPLETED, ExecutionStatus.FAILED, ExecutionStatus.COMPLETED);
        await("all statements ran", () -> expected.equals(statements.stream().map(s -> s.getUserData(ExecutionKeys.EXECUTION_STATUS)).toList()));
        String log = messageLog(project, session);
        assertTrue(log.contains("2 rows updated") && log.contains("Statement execution failed") && log.contains("1 rows updated"), log);
    }

    private static String errorText(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel label && label.getForeground() == java.awt.Color.RED) return label.getText();
            if (c instanceof Container inner && !errorText(inner).isEmpty()) return errorText(inner);
        }
        return "";
    }
}
