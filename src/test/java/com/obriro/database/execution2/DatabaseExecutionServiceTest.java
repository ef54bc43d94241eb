package com.obriro.database.execution2;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Running SQL in a session: a new data source gets a default session, whose statements the execution service runs
 * one after the other, reporting each statement, and whose result rows are fetched page by page.
 */
class DatabaseExecutionServiceTest {
    private static Project project;

    @BeforeAll
    static void boot() throws Exception {
        Path dir = Files.createTempDirectory("execution-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        project = Main.openProject(dir.resolve("project"));
    }

    private static GigaDataSource h2DataSource() throws Exception {
        return JdbcIntrospectionTest.dataSource(project, Dbms.H2, "H2 execution " + System.nanoTime(),
            "jdbc:h2:mem:exec" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "", org.h2.Driver.class);
    }

    @Test
    void statementsRunInTheDefaultSessionAndRowsAreFetched() throws Exception {
        GigaDataSource ds = h2DataSource();
        DatabaseSessionManager sessions = DatabaseSessionManager.getInstance(project);
        DatabaseSession session = sessions.getDefaultSessionByDataSourceId(ds.getUniqueId());

        List<String> events = new CopyOnWriteArrayList<>();
        List<DatabaseExecutionResult.OperationResult> operations = new CopyOnWriteArrayList<>();
        CompletableFuture<DatabaseInteractionResult> done = new CompletableFuture<>();
        DatabaseExecutionService.getInstance(project).execute(session,
                List.of("CREATE TABLE t (id INT, name VARCHAR(10))", "INSERT INTO t VALUES (1, 'a'), (2, 'b'), (3, 'c')",
                        "SELECT no_such_column FROM t", "SELECT id, name FROM t ORDER BY id"),
                null, "ctx", new DatabaseExecutionListener() {
                    @Override
                    public void onStatementCompleted(DatabaseExecutionResult.StatementCompletedResult result, Object userContext) {
                        events.add(result.getKey().getStatementIndex() + " ok");
                        operations.addAll(result.getOperationResults());
                    }

                    @Override
                    public void onStatementFailed(DatabaseExecutionResult.StatementFailedResult result, Object userContext) {
                        events.add(result.getKey().getStatementIndex() + " failed");
                    }

                    @Override
                    public void onExecutionCompleted(DatabaseInteractionResult result) {
                        done.complete(result);
                    }
                });

        DatabaseInteractionResult result = done.get(60, TimeUnit.SECONDS);
        assertEquals("ctx", result.getUserContext());
        assertEquals(List.of("0 ok", "1 ok", "2 failed", "3 ok"), events, "a failing statement does not stop the next ones");
        assertEquals(3, ((DatabaseExecutionResult.UpdateOperationResult) operations.get(1)).getUpdateCount());
        var select = (DatabaseExecutionResult.SelectOperationResult) operations.get(operations.size() - 1);
        assertEquals(2, select.getColumnMetaData().size());

        DatabaseFetchResult page = DatabaseExecutionService.getInstance(project)
                .fetchResultData(select.getKey(), 2, 2, null).get(60, TimeUnit.SECONDS);
        assertEquals(List.of("2 b", "3 c"), page.getRows().stream().map(row -> Arrays.stream(row).map(String::valueOf)
                .reduce((a, b) -> a + " " + b).orElse("")).toList());
    }

    /** Each run's results hang on a disposable of their own: a rollback after disposed results keeps later runs whole. */
    @Test
    void anExecutionAfterARollbackStillReturnsItsRows() throws Exception {
        GigaDataSource ds = h2DataSource();
        DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId());
        for (var update : run(session, "CREATE TABLE r (id INT)", "INSERT INTO r VALUES (1), (2)")) {
            DatabaseExecutionService.getInstance(project).disposeResult(update.getKey());
        }
        DatabaseSessionManager.getInstance(project).rollback(session);
        var select = (DatabaseExecutionResult.SelectOperationResult) run(session, "SELECT id FROM r").get(0);
        assertEquals(2, DatabaseExecutionService.getInstance(project).fetchResultData(select.getKey(), 1, 10, null)
                .get(60, TimeUnit.SECONDS).getRows().size());
    }

    private static List<DatabaseExecutionResult.OperationResult> run(DatabaseSession session, String... sql) throws Exception {
        List<DatabaseExecutionResult.OperationResult> operations = new CopyOnWriteArrayList<>();
        CompletableFuture<DatabaseInteractionResult> done = new CompletableFuture<>();
        DatabaseExecutionService.getInstance(project).execute(session, List.of(sql), null, null, new DatabaseExecutionListener() {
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
        return operations;
    }
}
