package com.obriro.database.execution2;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of one execution: the results of its statements, each with the results of its operations
 * (result sets and update counts), and the status of the execution.
 */
public final class DatabaseExecutionResult implements DatabaseInteractionResult {
    @NotNull
    private final Long executionUniqueId;
    @NotNull
    private final List<StatementResult> statementResults;
    @Nullable
    private final Object userContext;
    @NotNull
    private volatile DatabaseExecutionStatus executionStatus = DatabaseExecutionStatus.INITIAL;

    public DatabaseExecutionResult(@NotNull Long executionUniqueId, @NotNull List<StatementResult> statementResults,
                                   @Nullable Object userContext) {
        this.executionUniqueId = executionUniqueId;
        this.statementResults = statementResults;
        this.userContext = userContext;
    }

    @NotNull
    public Long getExecutionUniqueId() {
        return executionUniqueId;
    }

    /**
     * @return the statement results, in statement order (the list is filled while the execution runs)
     */
    @NotNull
    public List<StatementResult> getStatementResults() {
        return statementResults;
    }

    @NotNull
    public DatabaseExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(@NotNull DatabaseExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    @Override
    @NotNull
    public Object getResultKey() {
        return executionUniqueId;
    }

    @Override
    @Nullable
    public Object getUserContext() {
        return userContext;
    }

    /**
     * Identifies a statement of an execution.
     */
    public static final class StatementResultKey {
        @NotNull
        private final Long executionUniqueId;
        private final int statementIndex;

        public StatementResultKey(@NotNull Long executionUniqueId, int statementIndex) {
            this.executionUniqueId = executionUniqueId;
            this.statementIndex = statementIndex;
        }

        @NotNull
        public Long getExecutionUniqueId() {
            return executionUniqueId;
        }

        public int getStatementIndex() {
            return statementIndex;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StatementResultKey that && statementIndex == that.statementIndex
                    && executionUniqueId.equals(that.executionUniqueId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(executionUniqueId, statementIndex);
        }

        @Override
        public String toString() {
            return "execution " + executionUniqueId + " statement " + statementIndex;
        }
    }

    /**
     * Identifies an operation (a result set or an update count) of a statement.
     */
    public static final class OperationResultKey {
        @NotNull
        private final StatementResultKey statementResultKey;
        private final int resultIndex;

        public OperationResultKey(@NotNull StatementResultKey statementResultKey, int resultIndex) {
            this.statementResultKey = statementResultKey;
            this.resultIndex = resultIndex;
        }

        @NotNull
        public StatementResultKey getStatementResultKey() {
            return statementResultKey;
        }

        public int getResultIndex() {
            return resultIndex;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof OperationResultKey that && resultIndex == that.resultIndex
                    && statementResultKey.equals(that.statementResultKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(statementResultKey, resultIndex);
        }

        @Override
        public String toString() {
            return statementResultKey + " result " + resultIndex;
        }
    }

    public abstract static class StatementResult {
        @NotNull
        private final StatementResultKey key;
        private volatile boolean disposed;

        protected StatementResult(@NotNull StatementResultKey key) {
            this.key = key;
        }

        @NotNull
        public StatementResultKey getKey() {
            return key;
        }

        public void setDisposed() {
            disposed = true;
        }
    }

    public static final class StatementCompletedResult extends StatementResult {
        @NotNull
        private final List<OperationResult> operationResults;
        @NotNull
        private final Duration executionTime;
        @Nullable
        private final SQLWarning warning;

        public StatementCompletedResult(@NotNull StatementResultKey key, @NotNull List<OperationResult> operationResults,
                                        @NotNull Duration executionTime, @Nullable SQLWarning warning) {
            super(key);
            this.operationResults = operationResults;
            this.executionTime = executionTime;
            this.warning = warning;
        }

        @NotNull
        public List<OperationResult> getOperationResults() {
            return operationResults;
        }

        @NotNull
        public Duration getExecutionTime() {
            return executionTime;
        }

        @Nullable
        public SQLWarning getWarning() {
            return warning;
        }
    }

    public static final class StatementFailedResult extends StatementResult {
        @NotNull
        private final SQLException exception;
        @NotNull
        private final Duration executionTime;
        @Nullable
        private final SQLWarning warning;

        public StatementFailedResult(@NotNull StatementResultKey key, @NotNull SQLException exception,
                                     @NotNull Duration executionTime, @Nullable SQLWarning warning) {
            super(key);
            this.exception = exception;
            this.executionTime = executionTime;
            this.warning = warning;
        }

        @NotNull
        public SQLException getException() {
            return exception;
        }

        @NotNull
        public Duration getExecutionTime() {
            return executionTime;
        }

        @Nullable
        public SQLWarning getWarning() {
            return warning;
        }
    }

    public abstract static class OperationResult {
        @NotNull
        private final OperationResultKey key;
        private volatile boolean disposed;

        protected OperationResult(@NotNull OperationResultKey key) {
            this.key = key;
        }

        @NotNull
        public OperationResultKey getKey() {
            return key;
        }

        public boolean isDisposed() {
            return disposed;
        }

        public void setDisposed() {
            disposed = true;
        }
    }

    /**
     * A result set; its rows are fetched through {@link DatabaseExecutionService#fetchResultData}.
     */
    public static final class SelectOperationResult extends OperationResult {
        @NotNull
        private final List<ColumnMetaData> columnMetaData;
        private final boolean resultSetModifiable;

        public SelectOperationResult(@NotNull OperationResultKey key, @NotNull List<ColumnMetaData> columnMetaData,
                                     boolean resultSetModifiable) {
            super(key);
            this.columnMetaData = columnMetaData;
            this.resultSetModifiable = resultSetModifiable;
        }

        @NotNull
        public List<ColumnMetaData> getColumnMetaData() {
            return columnMetaData;
        }

        public boolean isResultSetModifiable() {
            return resultSetModifiable;
        }
    }

    public static final class UpdateOperationResult extends OperationResult {
        private final int updateCount;

        public UpdateOperationResult(@NotNull OperationResultKey key, int updateCount) {
            super(key);
            this.updateCount = updateCount;
        }

        public int getUpdateCount() {
            return updateCount;
        }
    }
}
