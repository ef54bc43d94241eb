package com.obriro.database.execution.ui.datagrid;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.comands.model.TrySetStringCommand;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution2.*;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A SELECT result paged into the grid's model (J1), edited there and pushed back to the table (J3). */
class DataGridTest {

    @Test
    void gridShowsRowsAndPushesAnEditedCell() throws Exception {
        Path dir = Files.createTempDirectory("datagrid-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        GigaDataSource ds = JdbcIntrospectionTest.dataSource(project, Dbms.H2, "H2 grid",
            "jdbc:h2:mem:grid" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "sa", org.h2.Driver.class);
        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());

        String select = "SELECT id, name FROM t ORDER BY id";
        ExecutionContext context = new ExecutionContext(project, new LightVirtualFile("q.sql", null, select), session,
                ExecutionType.SELECTED, new Executable(select));
        // editing results is a full-mode feature: the test gives the state the licence check would give
        context.putUserData(ExecutionContext.RESULT_SET_UPDATABLE, true);
        List<DatabaseExecutionResult.OperationResult> operations = new CopyOnWriteArrayList<>();
        CompletableFuture<Object> done = new CompletableFuture<>();
        DatabaseExecutionService.getInstance(project).execute(session,
                List.of("CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(10))", "INSERT INTO t VALUES (1, 'a'), (2, 'b'), (3, 'c')", select),
                null, context, new DatabaseExecutionListener() {
                    @Override
                    public void onStatementCompleted(DatabaseExecutionResult.StatementCompletedResult result, Object userContext) {
                        operations.addAll(result.getOperationResults());
                    }

                    @Override
                    public void onExecutionCompleted(DatabaseInteractionResult result) {
                        done.complete(result);
                    }
                });
        done.get(60, TimeUnit.SECONDS);
        var result = (DatabaseExecutionResult.SelectOperationResult) operations.getLast();

        // the grid's model (the table itself needs a screen: it sizes its columns by the screen width)
        DataTableModel model = new DataTableModel(result, context, new DataGridCommandExecutor());
        SwingUtilities.invokeAndWait(model::refetch);
        waitFor(() -> model.getRowCount() == 3);
        assertEquals("b", model.getValueAt(1, 1).toString());

        SwingUtilities.invokeAndWait(() -> {
            new TrySetStringCommand(model.getValueAt(1, 1), "bb", false).run();
            assertTrue(model.hasModified());
            model.pushChanges();
        });
        waitFor(() -> !model.hasModified() && model.getRowCount() == 3 && "bb".equals(String.valueOf(model.getValueAt(1, 1))));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        boolean[] ok = new boolean[1];
        for (int i = 0; i < 300 && !ok[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
        }
        assertTrue(ok[0], "condition not reached in 30 s");
    }
}
