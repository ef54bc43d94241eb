package com.obriro.database.execution2;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs SQL statements in a session and serves their results: fetching pages of rows and pushing row changes.
 */
public interface DatabaseExecutionService {

    @NotNull
    static DatabaseExecutionService getInstance(@NotNull Project project) {
        return project.getService(DatabaseExecutionServiceImpl.class);
    }

    /**
     * Starts the execution of the statements in the session.
     *
     * @param params the parameters of each statement, or null
     * @return the id of the execution
     */
    @NotNull
    Long execute(@NotNull DatabaseSession session, @NotNull List<@NotNull String> sqls,
                 @Nullable List<@NotNull DatabaseExecutionParameters> params, @Nullable Object userContext,
                 @NotNull DatabaseExecutionListener listener);

    void cancelExecution(@NotNull Long executionUniqueId);

    void disposeExecution(@NotNull Long executionUniqueId);

    void disposeResult(DatabaseExecutionResult.OperationResultKey resultKey);

    /**
     * Fetches rows of a select result.
     *
     * @param firstRow the 1-based first row, negative for the last page
     * @param numRows the number of rows, -1 for all
     */
    @NotNull
    Future<DatabaseFetchResult> fetchResultData(@NotNull DatabaseExecutionResult.OperationResultKey resultKey,
                                                int firstRow, int numRows, @Nullable DatabaseFetchListener listener);

    void modifyResultData(@NotNull DatabaseExecutionResult.OperationResultKey resultKey, @NotNull List<DatabaseEditRow> rows,
                          @NotNull DatabaseEditListener listener);
}
