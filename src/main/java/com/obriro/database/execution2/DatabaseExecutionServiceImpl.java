/*
 * Runs lists of SQL statements on a database session in the background, keeps their JDBC
 * statements and result sets open so callers can later page through rows or edit them, and
 * releases them when asked. Each execute call gets an id from a static counter and an
 * ExecutionData entry in a concurrent map, then hands the work to DatabaseSessionManager. Under a
 * per-execution lock, the execution's status moves from INITIAL to RUNNING and then to COMPLETED,
 * CANCELLED or DISPOSED, and each step is reported to a listener. Results form a Disposer tree:
 * ExecutionData owns StatementData, which owns a grouping disposable holding the OperationData
 * leaves. Disposing a leaf clears its slot in the parent's list and collects the parent once it
 * has nothing left. Fetching and editing look up an operation by its key, check it synchronously,
 * and then run on the session again.
 */
package com.obriro.database.execution2;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution2.datasetstorage.DataSetStorage;
import com.obriro.database.util.SQLWarningCollector;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance per project; as a Disposable, dispose() tears down every execution still held in
 * the map when the service goes away.
 */
@Service(Service.Level.PROJECT)
public final class DatabaseExecutionServiceImpl implements DatabaseExecutionService, Disposable {
    @NotNull
    private final Project project;
    /**
     * Maps execution id to its live state. Entries are removed by dispose(), disposeExecution and
     * beforeDisposeExecution, and lookups from cancel, fetch, modify and disposeResult throw
     * IllegalArgumentException once an id is gone.
     */
    private final ConcurrentHashMap<@NotNull Long, ExecutionData> executions;
    /**
     * Static, so ids are unique across every project's instance in the JVM; incrementAndGet makes
     * the first id 1.
     */
    private static final @NotNull AtomicLong EXECUTION_ID = new AtomicLong();
    private static final @NotNull Logger LOG = Logger.getInstance(DatabaseExecutionServiceImpl.class);

    public DatabaseExecutionServiceImpl(@NotNull Project project) {
        executions = new ConcurrentHashMap<>();
        this.project = project;
    }

    @Override
    public void dispose() {
        // Removes each entry before disposing it, so the remove in beforeDisposeExecution then
        // returns null, which its assert accepts.
        Iterator<ExecutionData> it = executions.values().iterator();
        while (it.hasNext()) {
            ExecutionData executionData = it.next();
            it.remove();
            Disposer.dispose(executionData);
        }
    }

    /**
     * Registers the execution state before scheduling, so the id returned at once is already
     * usable by cancelExecution and disposeExecution; the statements themselves run asynchronously
     * on the session.
     */
    @Override
    public @NotNull Long execute(
        @NotNull DatabaseSession session,
        @NotNull List<@NotNull String> sqls,
        @Nullable List<@NotNull DatabaseExecutionParameters> params,
        @Nullable Object userContext,
        @NotNull DatabaseExecutionListener listener
    ) {

        Long executionUniqueId = newExecutionId();
        // A copy-on-write list because the worker appends results while listeners and callers on
        // other threads may read them.
        List<DatabaseExecutionResult.StatementResult> statementResults = new CopyOnWriteArrayList<>();
        DatabaseExecutionResult executionResult = new DatabaseExecutionResult(executionUniqueId, statementResults, userContext);
        ExecutionData executionData = new ExecutionData(executionResult, session);

        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        // Makes the execution a child of the session, so disposing the session also disposes this
        // execution through beforeTreeDispose.
        sessionManager.registerChildDisposable(session, executionData);

        // Put before scheduling so that a cancel issued immediately after this method returns can
        // still find the execution.
        executions.put(executionUniqueId, executionData);

        DatabaseSessionManager
            .getInstance(project)
            .execute(
                session,
                (connectionSupplier, progressIndicator) -> {
                    // Exceptions escaping the worker are only logged; the task result is always
                    // null, and callers learn the outcome through the listener.
                    try {
                        execute(connectionSupplier, executionData, sqls, params, userContext, listener);
                    } catch (Exception e) {
                        LOG.error("SQL execution failed", e);
                    }
                    return null;
                },
                () -> cancelExecution(executionData),
                "Running SQL execution " + executionUniqueId,
                true
            );

        return executionUniqueId;
    }

    /**
     * Worker body: it starts the run only if nothing has cancelled or disposed it yet, runs the
     * statements, maps the final status, notifies the listener, and then releases whatever no
     * caller can still use.
     */
    private void execute(
        @NotNull DatabaseSessionManager.ConnectionSupplier connectionSupplier,
        @NotNull ExecutionData executionData,
        @NotNull List<@NotNull String> sqls,
        @Nullable List<@NotNull DatabaseExecutionParameters> params,
        @Nullable Object userContext,
        @NotNull DatabaseExecutionListener listener
    ) {
        DatabaseExecutionResult executionResult = executionData.result;
        Long executionUniqueId = executionResult.getExecutionUniqueId();

        // Only INITIAL may become RUNNING. If cancelExecution already set CANCELLING, no
        // statements run and onExecutionStarted is not sent, but the final mapping below still
        // turns CANCELLING into CANCELLED and sends onExecutionCancelled.
        boolean running = executionData.doLocked(() -> {
            if (executionResult.getExecutionStatus() == DatabaseExecutionStatus.INITIAL) {
                executionResult.setExecutionStatus(DatabaseExecutionStatus.RUNNING);
                return true;
            } else {
                return false;
            }
        });

        if (running) {
            listener.onExecutionStarted(executionUniqueId, userContext);
            executeStatements(connectionSupplier, executionData, sqls, params, userContext, listener);
        }

        // Final transition under the lock: RUNNING becomes COMPLETED, CANCELLING becomes
        // CANCELLED, and DISPOSED stays. Any other status at this point throws.
        DatabaseExecutionStatus status = executionData.doLocked(() -> {
            DatabaseExecutionStatus currentStatus = executionResult.getExecutionStatus();
            DatabaseExecutionStatus newStatus = switch (currentStatus) {
                case DISPOSED -> DatabaseExecutionStatus.DISPOSED;
                case RUNNING -> DatabaseExecutionStatus.COMPLETED;
                case CANCELLING -> DatabaseExecutionStatus.CANCELLED;
                default -> throw new IllegalStateException("Unexpected execution status: " + currentStatus);
            };
            if (newStatus != currentStatus) {
                executionResult.setExecutionStatus(newStatus);
            }
            return newStatus;
        });
        // Listener callbacks happen outside the lock; a disposed execution gets no completion or
        // cancellation callback.
        switch (status) {
            case COMPLETED -> {
                listener.onExecutionCompleted(executionResult);
            }
            case CANCELLED -> {
                listener.onExecutionCancelled(executionResult);
            }
            case DISPOSED -> {}
            default -> throw new IllegalStateException("Unexpected execution status: " + status);
        }

        // Runs on every path, including disposed ones, where cleanupExecution itself returns
        // without releasing anything.
        cleanupExecution(executionData);
    }

    /**
     * Runs the SQL strings in order over one connection, fetched lazily on the first statement and
     * reused for the rest. Each statement gets a started callback, then exactly one completed or
     * failed callback unless execution was cancelled before it began.
     */
    private void executeStatements(
        @NotNull DatabaseSessionManager.ConnectionSupplier connectionSupplier,
        @NotNull ExecutionData executionData,
        @NotNull List<@NotNull String> sqls,
        @Nullable List<@NotNull DatabaseExecutionParameters> params,
        @Nullable Object userContext,
        @NotNull DatabaseExecutionListener listener
    ) {
        DatabaseExecutionResult executionResult = executionData.result;
        Long executionUniqueId = executionResult.getExecutionUniqueId();

        // Used only as a mutable holder so executeStatement can store the connection it obtained
        // and later statements reuse it.
        AtomicReference<Connection> connectionRef = new AtomicReference<>();
        for (int statementIndex = 0; statementIndex < sqls.size(); ++statementIndex) {
            DatabaseExecutionResult.StatementResultKey statementResultKey =
                new DatabaseExecutionResult.StatementResultKey(executionUniqueId, statementIndex);

            listener.onStatementStarted(statementResultKey, userContext);

            String sql = sqls.get(statementIndex);
            // When params is given it is indexed in step with sqls, so it must have at least as
            // many entries or get() throws.
            DatabaseExecutionParameters param = params != null ? params.get(statementIndex) : null;

            StatementData statementData = executeStatement(
                connectionRef,
                connectionSupplier,
                executionData,
                sql,
                param,
                statementResultKey
            );
            // The statement never reached execute(); its PreparedStatement was already closed in
            // executeStatement's finally block, and no result is recorded for it.
            if (statementData == null) {
                // Execution cancelled
                break;
            }
            // Both lists grow in the same order, so position i in each belongs to statement i;
            // requireStatement, disposeResult and checkCompletedSelection rely on this.
            executionData.statements.add(statementData);
            executionResult.getStatementResults().add(statementData.result);
            // Registration fails when the execution is already being disposed; the listener is
            // still told the outcome before the statement is dropped below.
            boolean statementRegistered = Disposer.tryRegister(executionData, statementData);
            if (statementData.result instanceof DatabaseExecutionResult.StatementCompletedResult statementCompletedResult) {
                listener.onStatementCompleted(statementCompletedResult, userContext);
            } else if (statementData.result instanceof DatabaseExecutionResult.StatementFailedResult statementFailedResult) {
                listener.onStatementFailed(statementFailedResult, userContext);
            } else {
                throw new IllegalArgumentException("Implementation error: unexpected statement result " + statementData.result);
            }
            if (!statementRegistered) {
                LOG.info(
                    "Can't register Disposable of statement %s of execution %s, dispose it instantly".formatted(
                        statementResultKey.getStatementIndex(),
                        statementResultKey.getExecutionUniqueId()
                    )
                );
                // The internal flag makes disposeStatement return right after clearing the slot,
                // skipping collection and the session-scheduled close, so the statement is closed
                // directly on this thread instead.
                statementData.setInternalDisposing();
                Disposer.dispose(statementData);
                closeSilently(statementData.statement);
            }

            // Stops after the current statement once a cancel (CANCELLING) or a disposal
            // (DISPOSED) has changed the status.
            if (executionResult.getExecutionStatus() != DatabaseExecutionStatus.RUNNING) {
                break;
            }
        }
    }

    /**
     * Prepares and runs one statement and reads every result it produces. Any SQLException,
     * including a vanished data source or a failed connection, becomes a StatementFailedResult
     * instead of propagating. Null is returned only when the execution stopped being RUNNING
     * before execute().
     */
    private @Nullable StatementData executeStatement(
        @NotNull AtomicReference<Connection> connectionRef,
        @NotNull DatabaseSessionManager.ConnectionSupplier connectionSupplier,
        @NotNull ExecutionData executionData,
        @NotNull String sql,
        @Nullable DatabaseExecutionParameters param,
        @NotNull DatabaseExecutionResult.StatementResultKey statementResultKey
    ) {
        SQLWarningCollector warningCollector = new SQLWarningCollector();
        Instant startTime = Instant.now();
        String dataSourceId = executionData.session.getDataSourceUniqueId();
        // Looked up for every statement, so a data source removed mid-run fails the following
        // statements.
        RawDataSource dataSource = DataSourceManager.findDataSource(project, dataSourceId);
        try {
            if (dataSource == null) {
                throw new SQLException("DataSource " + dataSourceId + " isn't available anymore");
            }
            Connection connection = connectionRef.get();
            if (connection == null) {
                try {
                    connection = connectionSupplier.getConnection(Connection.class);
                } catch (Exception e) {
                    // Non-SQL exceptions are wrapped so that a single SQLException handler below
                    // turns them all into a failed result.
                    throw e instanceof SQLException sqlEx ? sqlEx : new SQLException("Can't get the connection", e);
                }
                connectionRef.set(connection);
            }
            PreparedStatement statement;
            try {
                statement = findDbmsProvider(executionData).prepareDataStatement(connection, sql);
            } catch (Exception e) {
                throw e instanceof SQLException sqlEx ? sqlEx : new SQLException("prepareStatement() failed", e);
            }
            // Only a GigaDataSource's advanced settings cap the rows; a setting of zero or less
            // leaves the driver default.
            if (dataSource instanceof GigaDataSource gigaDataSource) {
                int maxRows = gigaDataSource.getAdvancedSettings().getResultSetMaxRows();
                if (maxRows > 0) {
                    try {
                        statement.setMaxRows(maxRows);
                    } catch (Exception e) {
                        throw e instanceof SQLException sqlEx ? sqlEx : new SQLException("setMaxRows() failed", e);
                    }
                }
            }
            // Tells the finally block whether to close the statement; on a normal return the
            // StatementData takes ownership and closes it later.
            boolean success = false;
            try {
                if (param != null) {
                    setupStatement(statement, param);
                }
                // Publishing currentStatement under the same lock that cancelExecution uses to set
                // CANCELLING means a cancel either comes first and this returns null, or comes
                // later and finds the statement to cancel.
                boolean running = executionData.doLocked(() -> {
                    if (executionData.result.getExecutionStatus() == DatabaseExecutionStatus.RUNNING) {
                        executionData.currentStatement = statement;
                        return true;
                    } else {
                        // Cancelled
                        return false;
                    }
                });
                if (!running) {
                    return null;
                }
                try {
                    statement.execute();
                } catch (Exception e) {
                    throw e instanceof SQLException sqlEx ? sqlEx : new SQLException("execute() failed", e);
                }
                // Warnings from execute() are collected here so a failure while reading results
                // still reports them; after the loop they are read again after a reset.
                warningCollector.collect(statement);
                List<DatabaseExecutionResult.OperationResult> operationResultList = new SmartList<>();
                List<OperationData> operationDataList = new SmartList<>();
                int resultIndex = 0;
                // Groups this statement's operations so that they can be attached to the
                // StatementData in a single step once it exists.
                Disposable operationsDisposable = Disposer.newDisposable();
                // When the driver reports no support for multiple result sets, only the first
                // result is recorded.
                boolean supportsMultipleResultSets = connection.getMetaData().supportsMultipleResultSets();
                // Each pass records the current result as an operation with the next index. For
                // example, "SELECT ...; UPDATE ..." gives pass 0 a result set; getMoreResults
                // returns false with update count 3, so it continues; pass 1 records the update
                // count 3; then getMoreResults is false and getUpdateCount is -1, which is the
                // JDBC signal that no results remain.
                while (true) {
                    DatabaseExecutionResult.OperationResultKey operationResultKey = new DatabaseExecutionResult.OperationResultKey(
                        statementResultKey, resultIndex++);
                    ResultSet resultSet = statement.getResultSet();
                    OperationData operationData;
                    if (resultSet != null) {
                        operationData = extractSelectResult(resultSet, dataSource, operationResultKey);
                    } else {
                        operationData = extractUpdateResult(statement, operationResultKey);
                    }
                    operationResultList.add(operationData.result);
                    operationDataList.add(operationData);
                    Disposer.register(operationsDisposable, operationData);
                    if (!supportsMultipleResultSets) {
                        break;
                    }
                    // KEEP_CURRENT_RESULT leaves earlier result sets open so they can still be
                    // fetched later; a driver that does not support this mode throws an
                    // SQLException, and the statement is recorded as failed.
                    if (statement.getMoreResults(Statement.KEEP_CURRENT_RESULT)) {
                        continue;
                    }
                    int updateCount = statement.getUpdateCount();
                    if (updateCount == -1) {
                        break;
                    } else {
                        continue;
                    }
                }
                warningCollector.reset();
                warningCollector.collect(statement);
                Instant finishTime = Instant.now();
                Duration executionTime = Duration.between(startTime, finishTime);
                DatabaseExecutionResult.StatementResult statementResult = new DatabaseExecutionResult.StatementCompletedResult(
                    statementResultKey,
                    List.copyOf(operationResultList),
                    executionTime,
                    warningCollector.getWarnings()
                );
                // A copy-on-write list because disposeOperation nulls slots while other threads
                // iterate with hasOperations; the constructor also points each operation back at
                // this statement.
                StatementData statementData = new StatementData(statementResult, executionData, statement, new CopyOnWriteArrayList<>(operationDataList));
                // Makes the operations children of the statement, so disposing the statement
                // disposes every one of them still alive.
                Disposer.register(statementData, operationsDisposable);
                success = true;
                return statementData;
            } finally {
                // Cleared on every path, so a later cancel does not call cancel() on a statement
                // that has finished.
                executionData.doLocked(() -> {
                    executionData.currentStatement = null;
                });
                if (!success) {
                    closeSilently(statement);
                }
            }
        } catch (SQLException e) {
            Instant finishTime = Instant.now();
            Duration executionTime = Duration.between(startTime, finishTime);
            LOG.info("SQL execution failed", e);
            DatabaseExecutionResult.StatementResult statementResult = new DatabaseExecutionResult.StatementFailedResult(
                statementResultKey,
                e,
                executionTime,
                warningCollector.getWarnings()
            );
            // With no statement and no operations, hasOperations is false, so cleanupExecution
            // disposes this failed entry once the run ends.
            return new StatementData(statementResult, executionData, null, List.of());
        }
    }

    /**
     * JDBC parameters are 1-based, so values are bound in list order from index 1, and setObject
     * leaves type mapping to the driver.
     */
    private void setupStatement(
        @NotNull PreparedStatement statement,
        @NotNull DatabaseExecutionParameters param
    ) throws SQLException {
        int paramIndex = 1;
        for (Object paramValue : param.getStatementParameters()) {
            statement.setObject(paramIndex, paramValue);
            ++paramIndex;
        }
    }

    /**
     * Records the update count of the current result. The OperationData has no result set or
     * storage, so checkCompletedSelection rejects it for fetch and edit.
     */
    private @NotNull OperationData extractUpdateResult(
        @NotNull PreparedStatement statement,
        @NotNull DatabaseExecutionResult.OperationResultKey operationResultKey
    ) throws SQLException {
        int updateCount = statement.getUpdateCount();
        DatabaseExecutionResult.UpdateOperationResult operationResult =
            new DatabaseExecutionResult.UpdateOperationResult(operationResultKey, updateCount);
        return new OperationData(operationResult, null, null);
    }

    /**
     * Keeps the ResultSet open inside OperationData and wraps it in a DataSetStorage, which later
     * fetches and edits read from; whether the result can be edited is reported by the storage.
     */
    private @NotNull OperationData extractSelectResult(
        @NotNull ResultSet resultSet,
        @NotNull RawDataSource dataSource,
        @NotNull DatabaseExecutionResult.OperationResultKey operationResultKey
    ) throws SQLException {
        Dbms dbms = dataSource.getDbms();
        DataAccessProvider dataAccessProvider = Objects.requireNonNull(DataAccessProvider.findByDbms(dbms), "No data access provider found");
        List<ColumnMetaData> columnMetaData = createColumnMetaData(resultSet, dataAccessProvider, DataFormatRegistry.forDataSource(dataSource), dataSource);
        DataSetStorage dataSetStorage = DataSetStorage.create(resultSet, dbms, columnMetaData);
        DatabaseExecutionResult.SelectOperationResult operationResult =
            new DatabaseExecutionResult.SelectOperationResult(operationResultKey, columnMetaData, dataSetStorage.isResultSetModifiable());
        return new OperationData(operationResult, resultSet, dataSetStorage);
    }

    /**
     * Builds one ColumnMetaData per column using the JDBC 1-based column numbers. A type without a
     * converter falls back to String. If even String has no converter, an IllegalStateException is
     * thrown, which is not an SQLException and so is not turned into a failed statement result.
     */
    static List<ColumnMetaData> createColumnMetaData(
        @NotNull ResultSet resultSet,
        @NotNull DataAccessProvider dataAccessProvider,
        @NotNull DataFormatRegistry formatRegistry,
        @NotNull RawDataSource dataSource
    ) throws SQLException {
        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        int columnCount = resultSetMetaData.getColumnCount();
        ArrayList<ColumnMetaData> columns = new ArrayList<>(columnCount);
        for (int column = 1; column <= columnCount; ++column) {
            Class<?> dataClass = dataAccessProvider.getDataClass(
                resultSet.getStatement().getConnection(),
                resultSetMetaData,
                column,
                dataSource
            );
            DataConverter<?> converter;
            try {
                converter = dataAccessProvider.createConverter(dataClass, dataSource, formatRegistry);
            } catch (DataConversionException e) {
                // The original class name is logged before the column is downgraded to String.
                LOG.warn("No data converter for %s".formatted(dataClass.getName()), e);
                dataClass = String.class;
                try {
                    converter = dataAccessProvider.createConverter(dataClass, dataSource, formatRegistry);
                } catch (DataConversionException e2) {
                    throw new IllegalStateException("No string pseudo-converter", e2);
                }
            }
            ColumnMetaData columnMetaData = new ColumnMetaData(resultSetMetaData, column, dataClass, converter);
            columns.add(columnMetaData);
        }
        return columns;
    }

    /**
     * An unknown or already-removed id throws IllegalArgumentException from getExecutionData.
     */
    @Override
    public void cancelExecution(@NotNull Long executionUniqueId) {
        cancelExecution(getExecutionData(executionUniqueId));
    }

    /**
     * INITIAL and RUNNING both become CANCELLING, but only RUNNING needs a JDBC cancel, because an
     * INITIAL run never opens a statement and the worker's start check skips it. Repeated calls
     * see CANCELLING and do nothing.
     */
    private void cancelExecution(ExecutionData executionData) {
        boolean running = executionData.doLocked(() -> {
            DatabaseExecutionStatus status = executionData.result.getExecutionStatus();
            // If statements aren't started completely yet, the next one won't be started (see executeStatements())
            if (status == DatabaseExecutionStatus.INITIAL || status == DatabaseExecutionStatus.RUNNING) {
                executionData.result.setExecutionStatus(DatabaseExecutionStatus.CANCELLING);
            }
            return status == DatabaseExecutionStatus.RUNNING;
        });
        if (running) {
            runCancelTask(executionData);
        }
    }

    /**
     * Cancels on a separate background task, non-cancellable itself, so the caller is not blocked
     * by the driver. A plain EmptyProgressIndicator replaces the visible indicator once the
     * project is disposed.
     */
    private void runCancelTask(ExecutionData executionData) {
        Task.Backgroundable task = new Task.Backgroundable(project,
            "Cancelling SQL execution " + executionData.result.getExecutionUniqueId(), false) {

            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                doCancelExecution(executionData);
            }
        };
        ProgressIndicator progressIndicator;
        if (project.isDisposed()) {
            progressIndicator = new EmptyProgressIndicator();
        } else {
            progressIndicator = new BackgroundableProcessIndicator(task);
        }
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);
    }

    /**
     * currentStatement is null between statements or after the last one; in that case the loop in
     * executeStatements stops on its status check instead. cancel() is called after the lock is
     * released, so a slow driver does not hold it.
     */
    private void doCancelExecution(ExecutionData executionData) {
        Statement currentStatement = executionData.doLocked(() -> executionData.currentStatement);
        if (currentStatement != null) {
            try {
                currentStatement.cancel();
            } catch (SQLFeatureNotSupportedException e) {
                LOG.info("SQL statement cancellation is not supported by the JDBC driver", e);
            } catch (SQLException e) {
                LOG.warn("SQL statement cancellation failed on execution %s (statement: %s)"
                    .formatted(executionData.result.getExecutionUniqueId(), currentStatement), e);
            }
        }
    }

    /**
     * Removing first makes a second call a no-op. Disposer then runs beforeTreeDispose, which
     * marks the execution DISPOSED, then disposes its statements and operations.
     */
    @Override
    public void disposeExecution(@NotNull Long executionUniqueId) {
        ExecutionData executionData = executions.remove(executionUniqueId);
        if (executionData == null) {
            // Executed and collected already -> it's ok
            return;
        }
        Disposer.dispose(executionData);
    }

    /**
     * Also reached when Disposer disposes the execution by another route, such as session disposal
     * or gcExecution, so the map entry is removed here as well. The status becomes DISPOSED
     * whatever it was; a RUNNING execution also gets its current statement cancelled, and the
     * worker then ends without a listener callback.
     */
    private void beforeDisposeExecution(ExecutionData executionData) {
        ExecutionData removed = executions.remove(executionData.result.getExecutionUniqueId());
        assert removed == null || removed == executionData;
        boolean running = executionData.doLocked(() -> {
            DatabaseExecutionStatus status = executionData.result.getExecutionStatus();
            executionData.result.setExecutionStatus(DatabaseExecutionStatus.DISPOSED);
            return status == DatabaseExecutionStatus.RUNNING;
        });
        if (running) {
            runCancelTask(executionData);
        }
    }

    /**
     * If any statement still has operations, the execution stays alive and only statements with
     * none, which are the failed ones, are disposed. Otherwise the whole execution is disposed and
     * leaves the map. For example, an empty SQL list or a run where every statement failed ends
     * with the execution removed, so later lookups by its id throw.
     */
    private void cleanupExecution(ExecutionData executionData) {
        List<Disposable> disposables = executionData.doLocked(() -> {
            if (executionData.result.getExecutionStatus() == DatabaseExecutionStatus.DISPOSED) {
                return List.of();
            }
            boolean statementsRemaining = false;
            ArrayList<Disposable> statementsToCollect = new ArrayList<>();
            for (StatementData statementData : executionData.statements) {
                if (statementData != null) {
                    if (statementData.hasOperations()) {
                        statementsRemaining = true;
                    } else {
                        statementsToCollect.add(statementData);
                    }
                }
            }
            return statementsRemaining ? statementsToCollect : List.of(executionData);
        });
        // Disposal happens after the lock is released; disposing a statement here also calls
        // gcExecution, which takes the lock again.
        disposables.forEach(Disposer::dispose);
    }

    /**
     * An execution can be collected only when it is not RUNNING and every statement slot has been
     * nulled by disposal.
     */
    private void gcExecution(ExecutionData executionData) {
        boolean canBeCollected = executionData.doLocked(() -> {
            if (executionData.result.getExecutionStatus() == DatabaseExecutionStatus.RUNNING) {
                return false;
            }
            for (StatementData statementData : executionData.statements) {
                if (statementData != null) {
                    return false;
                }
            }
            return true;
        });
        if (canBeCollected) {
            Disposer.dispose(executionData);
        }
    }

    /**
     * Disposes one operation by key. An unknown execution throws, an already disposed statement or
     * operation is ignored, and an index outside the lists throws from List.get.
     */
    @Override
    public void disposeResult(DatabaseExecutionResult.OperationResultKey resultKey) {
        Long executionUniqueId = resultKey.getStatementResultKey().getExecutionUniqueId();
        ExecutionData executionData = getExecutionData(executionUniqueId);

        int statementIndex = resultKey.getStatementResultKey().getStatementIndex();
        StatementData statementData = executionData.statements.get(statementIndex);
        if (statementData != null) {
            int resultIndex = resultKey.getResultIndex();
            OperationData operationData = statementData.operations.get(resultIndex);
            if (operationData != null) {
                Disposer.dispose(operationData);
            }
        }
    }

    /**
     * Nulls the slot instead of removing it, so the indices of the other statements stay valid.
     * Collection of the parent is skipped while the parent itself is tearing down, because it is
     * already being disposed.
     */
    private void disposeStatement(StatementData statementData, boolean isInternalDisposing) {
        ExecutionData executionData = statementData.executionData;
        statementData.result.setDisposed();
        executionData.statements.set(statementData.result.getKey().getStatementIndex(), null);

        if (isInternalDisposing) {
            return;
        }
        // Skip collection while the ExecutionData is being disposed
        if (!executionData.isDisposing) {
            gcExecution(executionData);
        }
        // The close is scheduled through the session's executeSilently instead of being done on
        // the calling thread; JDBC also closes any result sets this statement still has open.
        DatabaseSessionManager
            .getInstance(project)
            .executeSilently(executionData.session, connectionSupplier -> {
                closeSilently(statementData.statement);
                return null;
            });
    }

    /**
     * Returns true when it disposed the statement. The lock keeps a statement from being collected
     * while its execution is still RUNNING and may be adding to it.
     */
    private boolean gcStatement(StatementData statementData) {
        ExecutionData executionData = statementData.executionData;
        boolean canBeCollected = executionData.doLocked(() -> {
                if (executionData.result.getExecutionStatus() == DatabaseExecutionStatus.RUNNING) {
                    return false;
                }
                return !statementData.hasOperations();
            });
        if (canBeCollected) {
            Disposer.dispose(statementData);
        }
        return canBeCollected;
    }

    /**
     * Disposing the last operation can cascade: gcStatement disposes the statement, whose
     * disposeStatement may call gcExecution and dispose the whole execution.
     */
    private void disposeOperation(OperationData operationData) {
        StatementData statementData = operationData.statementData;
        operationData.result.setDisposed();
        statementData.operations.set(operationData.result.getKey().getResultIndex(), null);
        // Closing a JDBC Statement closes its open ResultSets, so a statement that is being
        // disposed, or was just collected, needs no separate close here.
        if (statementData.isDisposing || gcStatement(statementData)) {
            // Will be closed upon disposition of the statement
            return;
        }
        if (operationData.resultSet == null) {
            // Update result
            return;
        }
        DatabaseSessionManager
            .getInstance(project)
            .executeSilently(statementData.executionData.session, connectionSupplier -> {
                closeSilently(operationData.resultSet);
                return null;
            });
    }

    /**
     * Validation runs on the caller's thread: the execution must exist, the statement must be
     * completed, the result must be a selection, the rows must be valid, and neither slot may be
     * disposed; otherwise IllegalArgumentException or IllegalStateException is thrown. The fetch
     * itself runs on the session, and the Future yields null when it was cancelled.
     */
    @Override
    public @NotNull Future<DatabaseFetchResult> fetchResultData(
        @NotNull DatabaseExecutionResult.OperationResultKey resultKey,
        int firstRow,
        int numRows,
        @Nullable DatabaseFetchListener listener
    ) {
        Long executionUniqueId = resultKey.getStatementResultKey().getExecutionUniqueId();
        ExecutionData executionData = getExecutionData(executionUniqueId);

        checkCompletedSelection(resultKey, executionData);

        int statementIndex = resultKey.getStatementResultKey().getStatementIndex();
        int resultIndex = resultKey.getResultIndex();

        // A negative firstRow asks for the last rows. For example, (-1, 50) is accepted and
        // fetches the last 50 rows, and (10, -1) is accepted and reads unlimited rows from row 10,
        // while (-1, -1), (5, 0) and (5, -2) are rejected.
        if ((firstRow < 0 && numRows < 0) || numRows == 0 || (firstRow > 0 && numRows < -1)) {
            // -1 means unlimited numRows
            throw new IllegalArgumentException(
                "Invalid rows of result " + resultIndex +
                    " of statement " + statementIndex +
                    " of execution " + executionUniqueId +
                    " requested: firstRow=" + firstRow +
                    ", numRows=" + numRows
            );
        }
        OperationData operationData = executionData.requireStatement(statementIndex).requireOperation(resultIndex);

        DatabaseExecutionResult executionResult = executionData.result;

        DataAccessProvider provider = findDbmsProvider(executionData);
        // Failures reach the optional listener instead of the Future: an SQLException calls
        // onFetchFailed, and a null fetch result calls onFetchCancelled.
        Future future = DatabaseSessionManager
            .getInstance(project)
            .execute(executionData.session, (connectionSupplier, progressIndicator) -> {
                DatabaseFetchResult fetchResult = null;
                try {
                    fetchResult = fetchData(operationData, firstRow, numRows, provider, progressIndicator);
                    if (fetchResult != null) {
                        DatabaseExecutionResult.OperationResult operation = operationData.result;
                        if (operation instanceof DatabaseExecutionResult.SelectOperationResult selectOperationResult) {
                            if (listener != null) {
                                listener.onFetchCompleted(fetchResult, selectOperationResult, executionResult.getUserContext());
                            }
                        } else {
                            throw new IllegalStateException(
                                "Result of fetching data should always be of type DatabaseExecutionResult.SelectOperationResult but was: " + operationData.result.getClass()
                            );
                        }
                    } else {
                        if (listener != null) {
                            listener.onFetchCancelled(operationData.result.getKey(), executionResult.getUserContext());
                        }
                    }
                } catch (SQLException e) {
                    LOG.info("Fetch failed", e);
                    if (listener != null) {
                        listener.onFetchFailed(resultKey, e, executionResult.getUserContext());
                    }
                }
                return fetchResult;
            }, null, "Fetching SQL query data", true);
        return future;
    }

    /**
     * Throws NullPointerException with a message when the data source no longer exists or has no
     * data access provider for its DBMS.
     */
    private @NotNull DataAccessProvider findDbmsProvider(ExecutionData executionData) {
        String dataSourceUniqueId = executionData.session.getDataSourceUniqueId();
        RawDataSource dataSource = Objects.requireNonNull(DataSourceManager.findDataSource(project, dataSourceUniqueId), "No data source found");
        return Objects.requireNonNull(DataAccessProvider.findByDbms(dataSource.getDbms()), "No data access provider found");
    }

    /**
     * Returns null when the indicator is already cancelled or when the storage stops early because
     * the handler returned true. The handler gets the running row count; for numRows 200 and count
     * 50 it sets the fraction to 0.25 and the text to "Row 50 of 200", and with a negative numRows
     * it switches to indeterminate progress.
     */
    private DatabaseFetchResult fetchData(
        @NotNull OperationData operationData,
        int firstRow,
        int numRows,
        @NotNull DataAccessProvider provider,
        @NotNull ProgressIndicator progressIndicator
    ) throws SQLException {
        Instant startTime = Instant.now();

        if (progressIndicator.isCanceled()) return null;
        progressIndicator.setIndeterminate(false);
        Function<Integer, Boolean> cancelAwareProgressHandler = count -> {
            if (progressIndicator.isCanceled()) return true;
            if (numRows < 0) {
                // Fetch count unknown
                progressIndicator.setIndeterminate(true);
                progressIndicator.setText2("Row " + count + "...");
            } else {
                progressIndicator.setFraction((double) count / numRows);
                progressIndicator.setText2("Row " + count + " of " + numRows);
            }
            return false;
        };

        DataSetStorage storage = operationData.requireDataSetStorage();
        List<Object[]> result;
        if (firstRow < 0) {
            result = storage.getLastRows(numRows, cancelAwareProgressHandler);
        } else {
            result = storage.getRows(firstRow, numRows, cancelAwareProgressHandler);
        }
        if (result == null) return null;

        SQLWarning warnings = storage.getWarnings();
        int totalRowCount = storage.getTotalRowCount();
        boolean allRowsFetched = storage.isAllRowsFetchedFromResultSet();
        Duration fetchTime = Duration.between(startTime, Instant.now());
        // A negative firstRow is what selects getLastRows above, and the result reports it as a
        // last-page request.
        boolean lastPageRequested = firstRow < 0;
        return new DatabaseFetchResult(operationData.result.getKey(), result, lastPageRequested, totalRowCount, allRowsFetched, fetchTime, warnings);
    }

    /**
     * Needs a JDBC data source and an editable selection, checked synchronously on the caller's
     * thread. The edit runs on the session, and the listener gets exactly one of completed, failed
     * or cancelled.
     */
    @Override
    public void modifyResultData(
        @NotNull DatabaseExecutionResult.OperationResultKey resultKey,
        @NotNull List<DatabaseEditRow> rows,
        @NotNull DatabaseEditListener listener
    ) {
        Long executionUniqueId = resultKey.getStatementResultKey().getExecutionUniqueId();
        ExecutionData executionData = getExecutionData(executionUniqueId);

        String dataSourceId = executionData.session.getDataSourceUniqueId();
        JdbcDataSource dataSource = Objects.requireNonNull(
            ObjectUtils.tryCast(DataSourceManager.findDataSource(project, dataSourceId), JdbcDataSource.class),
            "Data source is not a JDBC data source"
        );

        checkCompletedSelection(resultKey, executionData);

        int statementIndex = resultKey.getStatementResultKey().getStatementIndex();
        int resultIndex = resultKey.getResultIndex();

        OperationData operationData = executionData.requireStatement(statementIndex).requireOperation(resultIndex);

        DatabaseExecutionResult executionResult = executionData.result;

        DataAccessProvider provider = findDbmsProvider(executionData);
        DatabaseSessionManager.getInstance(project).execute(
            executionData.session,
            (connectionSupplier, progressIndicator) -> {
                DatabaseEditResult result = editResultSet(rows, operationData, provider, dataSource, progressIndicator);
                switch (result) {
                    case DatabaseEditCompletedResult completedResult ->
                        listener.onEditCompleted(completedResult, executionResult.getUserContext());
                    case DatabaseEditFailedResult failedResult ->
                        listener.onEditFailed(failedResult, executionResult.getUserContext());
                    case DatabaseEditCancelledResult cancelledResult ->
                        listener.onEditCancelled(cancelledResult, executionResult.getUserContext());
                    default -> throw new IllegalArgumentException("Unexpected result: " + result);
                }
                // Runs after the listener callback on every outcome, using the deleted and
                // inserted counts from a partial result too, so the storage's row count matches
                // what the database actually applied.
                operationData
                    .requireDataSetStorage()
                    .onResultSetRowsUpdated(
                        result.getDeleted().size(),
                        result.getInserted().size()
                    );
                return null;
            },
            null,
            "Modifying table data",
            true
        );
    }

    /**
     * Applies all deletes, then all updates, then all inserts. Row indices in the rows list are
     * positions from before any deletion, so each delete shifts later rows up by one. For example,
     * deleting 5 and then 3 leaves deletedIndices at [3, 5]; an update of 7 then gets offset 2 and
     * touches row 5, and an update of 3 gets a negative offset and is skipped.
     */
    private @NotNull DatabaseEditResult editResultSet(
        @NotNull List<DatabaseEditRow> rows,
        @NotNull OperationData operationData,
        @NotNull DataAccessProvider provider,
        @NotNull JdbcDataSource dataSource,
        @NotNull ProgressIndicator progressIndicator
    ) {
        ResultSet resultSet = operationData.requireResultSet();

        DatabaseExecutionResult.SelectOperationResult operationResult =
            (DatabaseExecutionResult.SelectOperationResult) operationData.result;
        List<ColumnMetaData> metaDataList = operationResult.getColumnMetaData();

        HashMap<Integer, Integer> indexMap = new HashMap<>();
        ArrayList<Integer> deletedIndices = new ArrayList<>(rows.size());
        ArrayList<DatabaseEditRow> deleted = new ArrayList<>(rows.size());
        ArrayList<DatabaseEditRow> updated = new ArrayList<>(rows.size());
        ArrayList<DatabaseEditRow> inserted = new ArrayList<>(rows.size());
        SQLWarningCollector warningCollector = new SQLWarningCollector();
        Instant startTime = Instant.now();
        // Holds the original index of the row in progress so a failed or cancelled result can name
        // where it stopped; it is reset to 0 on success.
        int currentRowIndex = 0;
        try {
            for (DatabaseEditRow row : rows) {
                progressIndicator.checkCanceled();
                if (!DatabaseEditRow.EditType.DELETE.is(row)) continue;
                int rowIndex = row.getRowIndex();
                int offset = getIndexOffset(rowIndex, deletedIndices);
                if (offset < 0) continue;
                int newRowIndex = rowIndex - offset;
                indexMap.put(rowIndex, newRowIndex);
                currentRowIndex = rowIndex;
                deleteRow(resultSet, newRowIndex, warningCollector);
                deleted.add(row);
                // Inserting at the offset, which is the binary-search insertion point, keeps the
                // list sorted for later searches.
                deletedIndices.add(offset, rowIndex); // ASC order
            }
            for (DatabaseEditRow row : rows) {
                progressIndicator.checkCanceled();
                if (!DatabaseEditRow.EditType.UPDATE.is(row)) continue;
                int rowIndex = row.getRowIndex();
                int offset = getIndexOffset(rowIndex, deletedIndices);
                if (offset < 0) continue;
                int newRowIndex = rowIndex - offset;
                indexMap.put(rowIndex, newRowIndex);
                currentRowIndex = rowIndex;
                updateRow(dataSource, resultSet, metaDataList, row, newRowIndex, provider, warningCollector);
                updated.add(row);
            }
            for (DatabaseEditRow row : rows) {
                progressIndicator.checkCanceled();
                if (!DatabaseEditRow.EditType.INSERT.is(row)) continue;
                currentRowIndex = row.getRowIndex();
                insertRow(dataSource, resultSet, metaDataList, row, provider, warningCollector);
                inserted.add(row);
            }
            currentRowIndex = 0;
            Duration editTime = Duration.between(startTime, Instant.now());
            return new DatabaseEditCompletedResult(
                operationData.result.getKey(),
                deleted,
                updated,
                inserted,
                indexMap,
                editTime,
                warningCollector.getWarnings()
            );
        } catch (SQLException | CancellationException e) {
            // On failure or cancellation, unprocessed deletes and updates still get their shifted
            // index, so the caller has a mapping for every surviving row it named.
            for (DatabaseEditRow row : rows) {
                if (!DatabaseEditRow.EditType.INSERT.is(row)) {
                    int rowIndex = row.getRowIndex();
                    if (!indexMap.containsKey(rowIndex)) {
                        int offset = getIndexOffset(rowIndex, deletedIndices);
                        if (offset >= 0) {
                            int newRowIndex = rowIndex - offset;
                            /* Record mappings of rows that weren't processed yet */
                            indexMap.put(rowIndex, newRowIndex);
                        }
                    }
                }
            }
            Duration editTime = Duration.between(startTime, Instant.now());
            if (e instanceof CancellationException) {
                return new DatabaseEditCancelledResult(
                    operationData.result.getKey(),
                    deleted,
                    updated,
                    inserted,
                    indexMap,
                    currentRowIndex,
                    editTime,
                    warningCollector.getWarnings()
                );
            } else {
                return new DatabaseEditFailedResult(
                    operationData.result.getKey(),
                    deleted,
                    updated,
                    inserted,
                    indexMap,
                    currentRowIndex,
                    editTime,
                    warningCollector.getWarnings(),
                    e
                );
            }
        }
    }

    /**
     * Collections.binarySearch returns the index k when the value is found and -(insertion point)
     * - 1 when it is not. The result is therefore the count of smaller deleted indices when the
     * row is still present (for [3, 5] and 4, the search returns -2, giving 1), and -(k + 1),
     * which is negative, when the row itself was already deleted.
     */
    private int getIndexOffset(int rowIndex, ArrayList<Integer> deletedIndices) {
        return -(1 + Collections.binarySearch(deletedIndices, rowIndex));
    }

    /**
     * Writes the cells into the insert row and saves it, then returns the cursor to the current
     * row. The row is refreshed afterwards except on MySQL. On any failure it tries to leave the
     * insert row before rethrowing as an SQLException.
     */
    private void insertRow(
        @NotNull JdbcDataSource dataSource,
        @NotNull ResultSet resultSet,
        @NotNull List<ColumnMetaData> metaDataList,
        @NotNull DatabaseEditRow row,
        @NotNull DataAccessProvider provider,
        @NotNull SQLWarningCollector warningCollector
    ) throws SQLException {
        try {
            resultSet.moveToInsertRow();
            fillRow(dataSource, resultSet, metaDataList, row, provider);
            resultSet.insertRow();
            warningCollector.collect(resultSet);
            resultSet.moveToCurrentRow();
            if (dataSource.getDbms() != Dbms.MYSQL) {
                resultSet.refreshRow();
            }
        } catch (Exception e) {
            LOG.info("Row insert failed", e);
            try {
                resultSet.moveToCurrentRow();
            } catch (SQLException e2) {
                LOG.warn("moveToCurrentRow() failed after insert failed", e2);
            }
            throw e instanceof SQLException sqlEx ? sqlEx : new SQLException("Row insert failed ", e);
        }
    }

    /**
     * rowIndex goes straight to ResultSet.absolute, so it is a JDBC 1-based row number after the
     * delete shift. On failure, cancelRowUpdates discards the column changes already written
     * before the SQLException is rethrown.
     */
    private void updateRow(
        @NotNull JdbcDataSource dataSource,
        @NotNull ResultSet resultSet,
        @NotNull List<ColumnMetaData> metaDataList,
        @NotNull DatabaseEditRow row,
        int rowIndex,
        @NotNull DataAccessProvider provider,
        @NotNull SQLWarningCollector warningCollector
    ) throws SQLException {
        try {
            resultSet.absolute(rowIndex);
            fillRow(dataSource, resultSet, metaDataList, row, provider);
            resultSet.updateRow();
            warningCollector.collect(resultSet);
            if (dataSource.getDbms() != Dbms.MYSQL) {
                resultSet.refreshRow();
            }
        } catch (Exception e) {
            LOG.info("Row update failed", e);
            try {
                resultSet.cancelRowUpdates();
            } catch (SQLException e2) {
                LOG.warn("cancelRowUpdates() failed after update failed", e2);
            }
            throw e instanceof SQLException sqlEx ? sqlEx : new SQLException("Row update failed ", e);
        }
    }

    /**
     * Positions the cursor with absolute() and deletes the row. Warnings are kept, and non-SQL
     * failures are wrapped as SQLException.
     */
    private void deleteRow(
        @NotNull ResultSet resultSet,
        int rowIndex,
        @NotNull SQLWarningCollector warningCollector
    ) throws SQLException {
        try {
            resultSet.absolute(rowIndex);
            resultSet.deleteRow();
            warningCollector.collect(resultSet);
        } catch (Exception e) {
            LOG.info("Row delete failed", e);
            throw e instanceof SQLException ? (SQLException) e : new SQLException("Row delete failed ", e);
        }
    }

    /**
     * Only the cells listed in the row are written. Cell column indices are JDBC 1-based while
     * metaDataList is 0-based, hence the minus one.
     */
    private void fillRow(
        @NotNull JdbcDataSource dataSource,
        @NotNull ResultSet resultSet,
        @NotNull List<ColumnMetaData> metaDataList,
        @NotNull DatabaseEditRow row,
        @NotNull DataAccessProvider provider
    ) throws SQLException {
        for (DatabaseEditCell<?> cell : Objects.requireNonNull(row.getCells(), "Unexpected: null cells list")) {
            int columnIndex = cell.getColumnIndex();
            provider.updateDataObject(dataSource, resultSet, metaDataList.get(columnIndex - 1), columnIndex, cell.getValue());
        }
    }

    /**
     * Checks the result lists, not the disposable slots, so a disposed operation still passes here
     * and is caught later by requireStatement or requireOperation. A failed statement or a
     * non-select result throws IllegalArgumentException, and an index outside the lists throws
     * from List.get.
     */
    private void checkCompletedSelection(
        @NotNull DatabaseExecutionResult.OperationResultKey resultKey,
        @NotNull ExecutionData executionData
    ) {
        Long executionUniqueId = resultKey.getStatementResultKey().getExecutionUniqueId();
        int statementIndex = resultKey.getStatementResultKey().getStatementIndex();
        int resultIndex = resultKey.getResultIndex();

        DatabaseExecutionResult executionResult = executionData.result;
        DatabaseExecutionResult.StatementResult statementResult = executionResult.getStatementResults().get(statementIndex);
        if (statementResult instanceof DatabaseExecutionResult.StatementCompletedResult statementCompletedResult) {
            DatabaseExecutionResult.OperationResult operationResult =
                statementCompletedResult.getOperationResults().get(resultIndex);
            if (!(operationResult instanceof DatabaseExecutionResult.SelectOperationResult)) {
                throw new IllegalArgumentException(
                    "Result " + resultIndex +
                        " of statement " + statementIndex +
                        " of execution " + executionUniqueId +
                        " isn't a selection"
                );
            }
        } else {
            throw new IllegalArgumentException("Statement " + statementIndex + " of execution " + executionUniqueId +" not completed");
        }
    }

    /**
     * Every public entry point that takes an execution id goes through this lookup, so a disposed
     * or collected execution always fails with IllegalArgumentException.
     */
    private @NotNull ExecutionData getExecutionData(Long executionUniqueId) {
        ExecutionData executionData = executions.get(executionUniqueId);
        if (executionData == null) {
            throw new IllegalArgumentException("Execution not found: " + executionUniqueId);
        }
        return executionData;
    }

    private @NotNull Long newExecutionId() {
        return EXECUTION_ID.incrementAndGet();
    }

    /**
     * A null value is accepted and close failures are swallowed; it is used for both statements
     * and result sets.
     */
    private static void closeSilently(@Nullable AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Ignore close failures
            }
        }
    }

    /**
     * Lets doLocked return a value computed under the lock and declare whatever checked exception
     * the action throws.
     */
    @FunctionalInterface
    private interface CallableAction<T, EX extends Exception> {
        T call() throws EX;
    }

    /**
     * Disposable.Default supplies an empty dispose; the work happens in beforeTreeDispose, which
     * runs before the child statements are disposed. The lock guards the execution status and
     * currentStatement together.
     */
    private class ExecutionData implements Disposable.Default, Disposable.Parent {
        @NotNull
        private final DatabaseExecutionResult result;
        @NotNull
        private final DatabaseSession session;
        /**
         * Slot i belongs to statement i; a null slot means that statement was disposed, and the
         * slot is never removed.
         */
        @NotNull
        private final List<@Nullable StatementData> statements;
        @NotNull
        private final Lock lock;
        /**
         * Set before the children are disposed, so disposeStatement skips gcExecution, which would
         * otherwise try to dispose this execution again from inside its own disposal.
         */
        private boolean isDisposing;
        /**
         * The statement whose execute() may be running; it is set and cleared under the lock, and
         * doCancelExecution reads it there too.
         */
        private Statement currentStatement;

        ExecutionData(@NotNull DatabaseExecutionResult result, @NotNull DatabaseSession session) {
            this.statements = new CopyOnWriteArrayList<>();
            this.lock = new ReentrantLock();
            this.isDisposing = false;
            this.result = result;
            this.session = session;
        }

        /**
         * Variant for actions without a result, used to clear currentStatement.
         */
        void doLocked(Runnable r) {
            lock.lock();
            try {
                r.run();
            } finally {
                lock.unlock();
            }
        }

        <T, EX extends Exception> T doLocked(CallableAction<T, EX> c) throws EX {
            lock.lock();
            try {
                return c.call();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Throws IllegalStateException for a disposed statement; an index beyond the list throws
         * from List.get.
         */
        @NotNull StatementData requireStatement(int statementIndex) {
            StatementData statementData = statements.get(statementIndex);
            if (statementData == null) {
                throw new IllegalStateException("Statement disposed already: " + statementIndex);
            }
            return statementData;
        }

        /**
         * Runs before the child statements are disposed, so they see isDisposing already set.
         */
        @Override
        public void beforeTreeDispose() {
            isDisposing = true;
            beforeDisposeExecution(this);
        }
    }

    /**
     * Owns the PreparedStatement, which is null for failed statements, and the operation slots.
     * isDisposing lets disposeOperation skip gcStatement while the statement itself is tearing
     * down, and isInternalDisposing makes disposeStatement skip collection and the session close.
     */
    private class StatementData implements Disposable.Parent {
        @NotNull
        private final DatabaseExecutionResult.StatementResult result;
        @NotNull
        private final ExecutionData executionData;
        @Nullable
        private final PreparedStatement statement;
        @NotNull
        private final List<@Nullable OperationData> operations;
        private boolean isDisposing;
        private boolean isInternalDisposing;

        /**
         * Sets each operation's back reference before the list is stored, so every OperationData
         * knows its statement once it is constructed.
         */
        StatementData(
            @NotNull DatabaseExecutionResult.StatementResult result,
            @NotNull ExecutionData executionData,
            @Nullable PreparedStatement statement,
            @NotNull List<@NotNull OperationData> operations
        ) {
            this.isDisposing = false;
            this.isInternalDisposing = false;
            this.result = result;
            this.executionData = executionData;
            this.statement = statement;
            for (OperationData operationData : operations) {
                operationData.statementData = this;
            }
            this.operations = operations;
        }

        /**
         * Disposer calls this after the child operations are disposed.
         */
        @Override
        public void dispose() {
            disposeStatement(this, isInternalDisposing);
        }

        @Override
        public void beforeTreeDispose() {
            isDisposing = true;
        }

        void setInternalDisposing() {
            isInternalDisposing = true;
        }

        /**
         * Throws IllegalStateException for a disposed operation; an index beyond the list throws
         * from List.get.
         */
        @NotNull OperationData requireOperation(int operationIndex) {
            OperationData operationData = operations.get(operationIndex);
            if (operationData == null) {
                throw new IllegalStateException("Operation disposed already: " + operationIndex);
            }
            return operationData;
        }

        /**
         * Update-count results are operations too, so any completed statement has operations until
         * each of them is disposed.
         */
        boolean hasOperations() {
            for (OperationData op : operations) {
                if (op != null) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Leaf of the disposal tree. The result set and storage are null for update results, and
     * statementData stays null until a StatementData constructor assigns it.
     */
    private class OperationData implements Disposable {
        @NotNull
        private final DatabaseExecutionResult.OperationResult result;
        @Nullable
        private final ResultSet resultSet;
        @Nullable
        private final DataSetStorage dataSetStorage;
        private StatementData statementData;

        OperationData(@NotNull DatabaseExecutionResult.OperationResult result, @Nullable ResultSet resultSet, @Nullable DataSetStorage dataSetStorage) {
            this.result = result;
            this.resultSet = resultSet;
            this.dataSetStorage = dataSetStorage;
        }

        @NotNull ResultSet requireResultSet() {
            return Objects.requireNonNull(resultSet, "Implementation error: null ResultSet in " + result.getKey());
        }

        @NotNull DataSetStorage requireDataSetStorage() {
            return Objects.requireNonNull(dataSetStorage, "Implementation error: null DataSetStorage in " + result.getKey());
        }

        /**
         * Disposal only records the change and, when needed, closes the result set through the
         * outer service.
         */
        @Override
        public void dispose() {
            disposeOperation(this);
        }
    }
}
