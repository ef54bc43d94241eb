/*
 * Immutable carrier for one page of rows fetched for a result identified by an OperationResultKey,
 * along with the fetch duration, an optional SQL warning and paging flags. The constructor is
 * package-private, so only classes in this package create it. Each getter returns the stored
 * reference as it is.
 */
package com.obriro.database.execution2;

import java.sql.SQLWarning;
import java.time.Duration;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseFetchResult {
    @NotNull private final DatabaseExecutionResult.OperationResultKey resultKey;
    @NotNull private final List<@NotNull Object[]> rows;
    @NotNull private final Duration fetchTime;
    @Nullable private final SQLWarning warning;
    private final boolean lastPageRequested;
    private final int totalCount;
    private final boolean allRowsFetched;

    /**
     * Parameter order differs from field order: the three paging values sit between rows and
     * fetchTime, so callers must pass them in that position.
     */
    DatabaseFetchResult(
        @NotNull DatabaseExecutionResult.OperationResultKey resultKey,
        @NotNull List<@NotNull Object[]> rows,
        boolean lastPageRequested,
        int totalCount,
        boolean allRowsFetched,
        @NotNull Duration fetchTime,
        @Nullable SQLWarning warning
    ) {
        this.resultKey = resultKey;
        this.rows = rows;
        this.fetchTime = fetchTime;
        this.warning = warning;
        this.lastPageRequested = lastPageRequested;
        this.totalCount = totalCount;
        this.allRowsFetched = allRowsFetched;
    }

    @NotNull
    public DatabaseExecutionResult.OperationResultKey getResultKey() {
        return resultKey;
    }

    /**
     * The same list instance given to the constructor, so later changes to that list show through
     * here.
     */
    @NotNull
    public List<@NotNull Object[]> getRows() {
        return rows;
    }

    @NotNull
    public Duration getFetchTime() {
        return fetchTime;
    }

    @Nullable
    public SQLWarning getWarning() {
        return warning;
    }

    public boolean isLastPageRequested() {
        return lastPageRequested;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isAllRowsFetched() {
        return allRowsFetched;
    }
}
