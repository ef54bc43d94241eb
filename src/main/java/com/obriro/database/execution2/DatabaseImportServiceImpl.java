/*
 * Reads rows from a file through a DataImporter and inserts them into a database table, and also
 * fetches a table's column metadata so the caller can map file columns to table columns.
 * fetchColumnsMetaData runs an empty SELECT through the session manager and turns its result-set
 * metadata into ColumnMetaData. importData reads the file in chunks of BATCH_SIZE records, keeps
 * only the mapped columns, converts each value with its column's converter, and sends each chunk
 * as one multi-row INSERT, retrying row by row when that fails. Counts, conversion errors and
 * insert errors go onto a DatabaseImportResult, and progress goes to the caller's progress
 * indicator.
 */
package com.obriro.database.execution2;

import com.obriro.database.dataaccess.ArrayDataConverter;
import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.execution.ui.datagrid.importexport.DataImporter;
import com.obriro.database.execution.ui.datagrid.importexport.csv.CsvImporter;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as a project-level service; the project from the constructor is used to look up the
 * session manager and data sources.
 */
@Service(Service.Level.PROJECT)
public final class DatabaseImportServiceImpl implements DatabaseImportService {
    private static final @org.jetbrains.annotations.NotNull
    Logger LOG = Logger.getInstance(DatabaseImportServiceImpl.class);
    /**
     * Array element strings that createArrayObject stores as null; matching is exact and
     * case-sensitive, so "Null" is passed to the component converter.
     */
    private static final List<String> nullLiterals = List.of("null", "NULL", "<null>");
    /**
     * Records read before a chunk is converted and inserted, and also the number of row groups in
     * the full-size multi-row INSERT.
     */
    private final static int BATCH_SIZE = 100;
    private final @org.jetbrains.annotations.NotNull Project project;

    public DatabaseImportServiceImpl(@org.jetbrains.annotations.NotNull Project project) {

        this.project = project;
    }

    @Override
    public List<ColumnMetaData> fetchColumnsMetaData(@org.jetbrains.annotations.NotNull DatabaseSession session,
                                                     @Nullable String catalog,
                                                     @org.jetbrains.annotations.NotNull String schema,
                                                     @org.jetbrains.annotations.NotNull String table,
                                                     @org.jetbrains.annotations.NotNull DataFormatRegistry formatRegistry
    ) throws SQLException {

        // The callback runs through the session manager with the session's connection; the
        // returned future is awaited below.
        var fetchTask = DatabaseSessionManager.getInstance(project).execute(
                session,
                (connectionSupplier, progressIndicator) -> {
                    // The data source is resolved when the task runs, from the session's unique
                    // id.
                    var dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
                    if (dataSource == null)
                        throw new IllegalStateException("Data source not found");

                    var dialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());

                    // WHERE 1 = 0 returns no rows, so executing this only exposes column metadata;
                    // the catalog prefix is omitted when catalog is null, and every name is quoted
                    // by the dialect.
                    var sql = "SELECT * FROM " + (catalog == null ? "" : dialect.escapeAndQuoteName(catalog) + ".")
                            + dialect.escapeAndQuoteName(schema) + "." + dialect.escapeAndQuoteName(table) + " WHERE 1 = 0";

                    var connection = connectionSupplier.getConnection(Connection.class);
                    try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
                        preparedStatement.execute();
                        // Converters for each column are chosen from formatRegistry inside
                        // extractColumnMetaData.
                        return extractColumnMetaData(preparedStatement.getResultSet(), dataSource, formatRegistry);
                    }

                }, null, "Fetch table columns metadata", false
        );

        // Blocking wait; a SQLException cause is rethrown unchanged so callers see the driver's
        // error, while interruption or any other cause becomes a new SQLException carrying only
        // the message.
        try {
            return fetchTask.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof ExecutionException) {
                // вытаскиваем реальную причину
                var cause = e.getCause();
                if (cause instanceof SQLException sqlCause) {
                    throw sqlCause;
                }
            }
            throw new SQLException(e.getMessage());
        }
    }

    @Override
    public DatabaseImportResult importData(@org.jetbrains.annotations.NotNull DatabaseSession session,
                                           @Nullable String catalog,
                                           @org.jetbrains.annotations.NotNull String schema,
                                           @org.jetbrains.annotations.NotNull String table,
                                           @org.jetbrains.annotations.NotNull Map<@org.jetbrains.annotations.NotNull ColumnMetaData, @org.jetbrains.annotations.NotNull Integer> mapping,
                                           @org.jetbrains.annotations.NotNull DataImporter importer,
                                           @org.jetbrains.annotations.NotNull VirtualFile file) throws SQLException {

        // Taken on the calling thread before the task starts, because the loop reports fraction,
        // text and cancellation to this indicator; it is used without a null check, so importData
        // expects to be called under a progress indicator.
        var outerIndicator = ProgressManager.getInstance().getProgressIndicator();

        // Failures inside the callback are recorded on importResult rather than thrown, so the
        // catch after get() mainly sees failures of the task itself.
        var importTask = DatabaseSessionManager.getInstance(project).executeSilently(
                session,
                connectionSupplier -> {
                    var importResult = new DatabaseImportResult(file);
                    var dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
                    // Declared outside the try so the finally block can close whichever statements
                    // were opened; batchStatementSize is the number of row groups the current
                    // batch statement was prepared for.
                    PreparedStatement batchStatement = null;
                    int batchStatementSize = 0;
                    PreparedStatement oneLineStatement = null;

                    if (dataSource == null) {
                        importResult.onCriticalError(new IllegalStateException("Data source not found"));
                        return importResult;
                    }

                    var provider = DataAccessProvider.findByDbms(dataSource.getDbms());
                    if (provider == null) {
                        importResult.onCriticalError(new IllegalStateException("No data access provider found"));
                        return importResult;
                    }

                    var databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
                    try {
                        var iterator = importer.getIterator(file, null);
                        // Values and keys come from the same map, so position k of
                        // selectedColumnsIndex (a file column) pairs with position k of
                        // selectedColumnMetaData (a target column).
                        var selectedColumnsIndex = mapping.values().stream().toList();
                        var selectedColumnMetaData = mapping.keySet().stream().toList();
                        var batchRows = new ArrayList<String[]>();
                        int fileRowIndex = 0;

                        // When the CSV format does not skip the header itself, the first record is
                        // consumed here so it is not imported as data.
                        if (importer instanceof CsvImporter csvImporter) {
                            var csvFormat = csvImporter.getCsvFormat(null);
                            if (!csvFormat.getSkipHeaderRecord() && iterator.hasNext())
                                iterator.next();
                        }

                        var connection = connectionSupplier.getConnection(Connection.class);
                        // Quoted names in mapping order, shared by both INSERT statements so
                        // placeholder positions line up with selectedColumnMetaData.
                        var columnNames = selectedColumnMetaData.stream()
                                .map(m -> databaseDialect.escapeAndQuoteName(m.getColumnName()))
                                .toList();

                        // Prepared once and reused by every row-by-row fallback in
                        // insertToDatabase.
                        oneLineStatement = createOneLineStatement(connection, catalog, schema, table, databaseDialect, columnNames);
                        // Used only for progress; -1 when counting fails, which turns off the
                        // fraction update below.
                        var fileRowsCount = fetchFileRowsCount(file, importer);
                        var totalImported = 0;
                        while (iterator.hasNext()) {
                            var next = iterator.next();
                            batchRows.add(next);
                            // Counts records read after any skipped header; convertToObjects
                            // derives each row's index from it.
                            fileRowIndex++;

                            // A chunk is flushed at 100 records or at the last record, so the
                            // final chunk can be shorter; 250 records give chunks of 100, 100 and
                            // 50.
                            if (batchRows.size() == BATCH_SIZE || !iterator.hasNext()) {
                                importResult.incReadRowCount(batchRows.size());

                                // Keeps only the mapped file columns, in mapping order.
                                var cropped = cropData(batchRows.toArray(String[][]::new), selectedColumnsIndex);

                                // Rows that fail conversion are recorded and dropped, so
                                // dataToImport can be shorter than the chunk.
                                var dataToImport = convertToObjects(cropped, selectedColumnMetaData, fileRowIndex, provider, databaseDialect, importResult);
                                if (!dataToImport.isEmpty()) {
                                    // The multi-row statement must have exactly one placeholder
                                    // group per row; a short list gets a statement sized to it,
                                    // and a full list reuses the 100-row statement, rebuilding it
                                    // only after a short one. Example: 3 conversion failures in a
                                    // full chunk give a 97-row statement, and the next full chunk
                                    // rebuilds the 100-row one.
                                    if (dataToImport.size() < BATCH_SIZE) {
                                        if (batchStatement != null) {
                                            batchStatement.close();
                                        }
                                        batchStatement = createBatchStatement(connection, catalog, schema, table, databaseDialect, columnNames, dataToImport.size());
                                        batchStatementSize = dataToImport.size();
                                    } else if (batchStatement == null || batchStatementSize != BATCH_SIZE) {
                                        if (batchStatement != null) {
                                            batchStatement.close();
                                        }
                                        batchStatement = createBatchStatement(connection, catalog, schema, table, databaseDialect, columnNames, BATCH_SIZE);
                                        batchStatementSize = BATCH_SIZE;
                                    }

                                    // insertToDatabase adds inserted counts and per-row insert
                                    // errors to importResult itself.
                                    insertToDatabase(connection, batchStatement, oneLineStatement, selectedColumnMetaData, dataToImport, provider, importResult);
                                    totalImported += dataToImport.size();

                                }
                                batchRows.clear();

                                // Fraction is rows passed to insert over counted file lines; 200
                                // of 1000 gives 0.2, and rows dropped by conversion never advance
                                // it.
                                if (fileRowsCount > 0){
                                    outerIndicator.setFraction(((double) totalImported / fileRowsCount));
                                }

                                // Cancellation is checked only between chunks, so a chunk in
                                // progress is always finished first.
                                outerIndicator.checkCanceled();
                                // The text reports records read, not rows inserted.
                                outerIndicator.setText("Imported " +  fileRowIndex + " rows from " + fileRowsCount);
                            }
                        }
                    } catch (ProcessCanceledException e) {
                        // This clause must stay before the generic Exception clause, which would
                        // otherwise record a cancellation as a critical error.
                        importResult.onCancel();
                    } catch (Exception e) {
                        // Any other failure, such as an iterator read error or a statement that
                        // cannot be prepared, ends the import and is stored on the result.
                        importResult.onCriticalError(e);
                    } finally {
                        // Close failures are ignored so the result is still finished and returned.
                        if (oneLineStatement != null) {
                            try {
                                oneLineStatement.close();
                            } catch (SQLException ignore) {
                            }
                        }
                        if (batchStatement != null) {
                            try {
                                batchStatement.close();
                            } catch (SQLException ignore) {
                            }
                        }
                    }
                    // Reached after cancellation and critical errors too, since both are caught
                    // above.
                    importResult.onFinish();
                    return importResult;
                }
        );

        // Same unwrapping as in fetchColumnsMetaData.
        try {
            return importTask.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof ExecutionException) {
                // вытаскиваем реальную причину
                var cause = e.getCause();
                if (cause instanceof SQLException sqlCause) {
                    throw sqlCause;
                }
            }
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Counts lines for progress only, so any exception yields -1 instead of failing the import.
     * CSV files are read with a Scanner and other files with a BufferedReader, both counting one
     * per line; a header line is counted too, so a header plus 3 records gives 4.
     */
    private int fetchFileRowsCount(@org.jetbrains.annotations.NotNull VirtualFile file, @org.jetbrains.annotations.NotNull DataImporter importer) {
        var result = 0;
        if (importer instanceof CsvImporter csv) {
            var format = csv.getCsvFormat(null);
            var lineSeparator = format.getRecordSeparator();
            try (var scanner = new Scanner(new FileInputStream(file.toNioPath().toString()))) {
                scanner.useDelimiter(lineSeparator);
                while (scanner.hasNextLine()) {
                    scanner.nextLine();
                    result++;
                }
                return result;
            } catch (Exception ignored) {
            }

            return -1;

        } else {
            try (var reader = new BufferedReader(new FileReader(file.toNioPath().toString()))) {
                while (reader.readLine() != null) {
                    result++;
                }
                return result;
            } catch (Exception ignored) {
            }

            return -1;
        }
    }

    private @org.jetbrains.annotations.NotNull PreparedStatement createOneLineStatement(@org.jetbrains.annotations.NotNull Connection connection,
                                                                                       @Nullable String catalog,
                                                                                       @org.jetbrains.annotations.NotNull String schema,
                                                                                       @org.jetbrains.annotations.NotNull String table,
                                                                                       @org.jetbrains.annotations.NotNull DatabaseDialect dialect,
                                                                                       List<String> columnNames) throws SQLException {

        // The first placeholder is written literally and ", ?" is added once per remaining column:
        // three columns give VALUES (?, ?, ?). At least one column is required, because repeat
        // with -1 throws IllegalArgumentException.
        String insertOneSql = "INSERT INTO " + (catalog == null ? "" : dialect.escapeAndQuoteName(catalog) + ".")
                + dialect.escapeAndQuoteName(schema) + "." + dialect.escapeAndQuoteName(table)
                + " (" + String.join(", ", columnNames) + ") VALUES (?"
                + ", ?".repeat(columnNames.size() - 1)     // <-- важно: -1
                + ")";

        return connection.prepareStatement(insertOneSql);
    }

    private @org.jetbrains.annotations.NotNull PreparedStatement createBatchStatement(@org.jetbrains.annotations.NotNull Connection connection,
                                                                                     @Nullable String catalog,
                                                                                     @org.jetbrains.annotations.NotNull String schema,
                                                                                     @org.jetbrains.annotations.NotNull String table,
                                                                                     @org.jetbrains.annotations.NotNull DatabaseDialect dialect,
                                                                                     @org.jetbrains.annotations.NotNull List<String> columnNames, int batchSize) throws SQLException {

        // One placeholder group per row, each followed by ", ", and the last separator is cut off
        // below; 2 columns with batchSize 3 give VALUES (?, ?), (?, ?), (?, ?), so the statement
        // has columns times batchSize parameters.
        String insertBatchSql = "INSERT INTO " + (catalog == null ? "" : dialect.escapeAndQuoteName(catalog) + ".")
                + dialect.escapeAndQuoteName(schema) + "." + dialect.escapeAndQuoteName(table)
                + " (" + String.join(", ", columnNames) + ") VALUES "
                + ("(?" + ", ?".repeat(columnNames.size() - 1) + "), ").repeat(batchSize);
        insertBatchSql = insertBatchSql.substring(0, insertBatchSql.length() - 2);
        return connection.prepareStatement(insertBatchSql);
    }

    @Override
    public @org.jetbrains.annotations.NotNull ColumnMetaData[] replaceColumnFormats(@org.jetbrains.annotations.NotNull ColumnMetaData[] oldMetaData, @org.jetbrains.annotations.NotNull RawDataSource dataSource, @org.jetbrains.annotations.NotNull DataFormatRegistry registry) {

        // All or nothing: without a provider, or if any converter cannot be created, the original
        // array is returned, so a partly updated array never reaches the caller.
        var dataAccessProvider = DataAccessProvider.findByDbms(dataSource.getDbms());
        if (dataAccessProvider == null) return oldMetaData;
        ColumnMetaData[] newMetaData = new ColumnMetaData[oldMetaData.length];

        for (int i = 0; i < oldMetaData.length; i++) {
            try {
                final var metaData = oldMetaData[i];
                DataConverter<?> converter = dataAccessProvider.createConverter(metaData.getDataClass(), dataSource, registry);
                ColumnMetaData newColumnMetaData = metaData.withConverter(converter);
                newMetaData[i] = newColumnMetaData;
            } catch (DataConversionException e) {
                LOG.warn("Can not create new converter");
                return oldMetaData;
            }
        }
        return newMetaData;
    }

    /**
     * The last element of each row is its file row index, so the column loops stop at row.length -
     * 1. Batch parameters are numbered row by row: with 3 columns row 0 uses 1 to 3, row 1 uses 4
     * to 6, and row 2, column 1 gets 3 * 2 + 1 + 1 = 8.
     */
    private void insertToDatabase(@org.jetbrains.annotations.NotNull Connection connection,
                                  @org.jetbrains.annotations.NotNull PreparedStatement batchStatement,
                                  @org.jetbrains.annotations.NotNull PreparedStatement oneLineStatement,
                                  @org.jetbrains.annotations.NotNull List<ColumnMetaData> columnMetaData,
                                  @org.jetbrains.annotations.NotNull List<Object[]> dataToImport,
                                  @org.jetbrains.annotations.NotNull DataAccessProvider provider,
                                  @org.jetbrains.annotations.NotNull DatabaseImportResult importResult
    ) {
        // сначала пытаемся пакетно вставить записи
        try {
            for (var j = 0; j < dataToImport.size(); j++) {
                var row = dataToImport.get(j);
                for (int i = 0; i < row.length - 1; i++) {
                    var columnObject = provider.wrapDataObject(connection, row[i], columnMetaData.get(i));
                    batchStatement.setObject((row.length - 1) * j + i + 1, columnObject);
                }
            }
            batchStatement.execute();
            // The update count of the single multi-row statement is added in one step.
            importResult.incInsertedRowCount(batchStatement.getUpdateCount());
        } catch (SQLException e) {
            // On batch failure every row of the chunk is retried on its own, so a bad row only
            // loses itself and is recorded with its file row index.
            LOG.warn("Batch import failed: " + e.getMessage(), e);

            for (var row : dataToImport) {
                try {
                    for (int i = 0; i < row.length - 1; i++) {
                        var columnObject = provider.wrapDataObject(connection, row[i], columnMetaData.get(i));
                        oneLineStatement.setObject(i + 1, columnObject);
                    }
                    oneLineStatement.execute();
                    importResult.incInsertedRowCount(oneLineStatement.getUpdateCount());
                } catch (SQLException ex) {
                    // convertToObjects stored the index as a boxed Integer, so this cast unboxes
                    // it.
                    int fileRowIndex = (int) row[row.length - 1];
                    importResult.addInsertErrorRow(fileRowIndex, ex);
                }
            }
        }
    }

    /**
     * iteratorIndex is the record count at the end of the chunk, so the first row's index is
     * iteratorIndex minus the chunk length; for the second full chunk, 200 - 100 gives 100,
     * counted from zero after any header. A row is dropped at its first failing column and the
     * rest of its columns are not converted.
     */
    private @org.jetbrains.annotations.NotNull List<Object[]> convertToObjects(@org.jetbrains.annotations.NotNull String[][] cropped,
                                                                               @org.jetbrains.annotations.NotNull List<@org.jetbrains.annotations.NotNull ColumnMetaData> selectedColumnMetaData,
                                                                               int iteratorIndex,
                                                                               @org.jetbrains.annotations.NotNull DataAccessProvider provider,
                                                                               @org.jetbrains.annotations.NotNull DatabaseDialect databaseDialect,
                                                                               @org.jetbrains.annotations.NotNull DatabaseImportResult importResult
    ) {
        var result = new ArrayList<Object[]>();
        var fileRowIndex = iteratorIndex - cropped.length;

        for (int i = 0; i < cropped.length; i++) {
            String[] row = cropped[i];
            // One extra slot holds the row's file index, read back by insertToDatabase.
            Object[] swap = new Object[row.length + 1];
            boolean hasError = false;

            for (int j = 0; j < row.length; j++) {
                ColumnMetaData columnMetaData = selectedColumnMetaData.get(j);
                String strValue = row[j];

                try {
                    DataConverter<?> converter = columnMetaData.getConverter();
                    // Array columns are parsed into elements and then turned into a database array
                    // by the provider; other columns go straight through fromString.
                    if (converter instanceof ArrayDataConverter arrayDataConverter) {
                        Object[] arrayObject = createArrayObject(
                                arrayDataConverter,
                                columnMetaData.getDataClass().getComponentType(),
                                databaseDialect,
                                strValue
                        );
                        swap[j] = provider.transformToDatabaseArray(arrayObject);
                    } else {
                        swap[j] = converter.fromString(strValue);
                    }
                } catch (DataConversionException e) {
                    // j is the position within the mapped columns, not the column's position in
                    // the file.
                    importResult.addConvertErrorRows(
                            fileRowIndex + i,
                            new DataConversionException(e.getMessage() +
                                    " (CSV column index: " + j +
                                    ", SQL column name: '" + columnMetaData.getColumnName() + "')")
                    );
                    hasError = true;
                    break;
                }
            }

            if (!hasError) {
                swap[row.length] = (fileRowIndex + i);
                result.add(swap);
            }
        }

        // Only rows that converted completely are counted.
        importResult.incConvertedRowCount(result.size());
        return result;
    }

    /**
     * Null input gives null. The value must be wrapped in [], {} or (); the outer pair is
     * stripped, and an empty inside gives a zero-length array. Otherwise it is split on the
     * dialect's separator, used as a regular expression, and each part is converted with the
     * component converter. With a comma separator, "{1,2,NULL}" gives [1, 2, null]; parts are not
     * trimmed, and a value without the brackets throws, which convertToObjects records as a
     * conversion error.
     */
    private <T> T[] createArrayObject(@org.jetbrains.annotations.NotNull ArrayDataConverter<T> converter,
                                      @org.jetbrains.annotations.NotNull Class<T> componentType,
                                      @org.jetbrains.annotations.NotNull DatabaseDialect databaseDialect,
                                      @Nullable String strValue) throws DataConversionException {
        if (strValue == null)
            return null;

        if ((strValue.startsWith("[") && strValue.endsWith("]")) ||
                (strValue.startsWith("{") && strValue.endsWith("}")) ||
                (strValue.startsWith("(") && strValue.endsWith(")"))) {

            String arrayStr = strValue.substring(1, strValue.length() - 1);
            if (arrayStr.isEmpty()) {
                return ArrayUtils.newInstance(componentType, 0);
            }

            // Разбиваем по разделителю элементов массива, заданному диалектом
            String[] parts = arrayStr.split(databaseDialect.getArraySeparator());
            T[] newArray = ArrayUtils.newInstance(componentType, parts.length);

            DataConverter<T> componentConverter = converter.getComponentConverter();

            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                newArray[i] = nullLiterals.contains(part) ? null : componentConverter.fromString(part);
            }
            return newArray;
        } else {
            throw new DataConversionException("Invalid array format");
        }
    }

    /**
     * Picks the mapped file columns from each row in mapping order: indices [2, 0] turn ["a", "b",
     * "c"] into ["c", "a"]. An index past a row's end throws, which importData records as a
     * critical error.
     */
    private String[][] cropData(String[][] data, List<Integer> selectedColumnsIndex) {
        var cropped = new String[data.length][selectedColumnsIndex.size()];
        for (int i = 0; i < data.length; i++) {
            var row = new String[selectedColumnsIndex.size()];
            var dataRow = data[i];
            for (int j = 0; j < row.length; j++)
                row[j] = dataRow[selectedColumnsIndex.get(j)];

            cropped[i] = row;
        }
        return cropped;
    }

    private @org.jetbrains.annotations.NotNull List<@org.jetbrains.annotations.NotNull ColumnMetaData> extractColumnMetaData(@org.jetbrains.annotations.NotNull ResultSet resultSet,
                                                                                                                             @org.jetbrains.annotations.NotNull RawDataSource dataSource,
                                                                                                                             @org.jetbrains.annotations.NotNull DataFormatRegistry formatRegistry
    ) throws SQLException {
        var dbms = dataSource.getDbms();
        // Fails with a NullPointerException carrying this message when the DBMS has no provider;
        // column building is then delegated to DatabaseExecutionServiceImpl.createColumnMetaData.
        var dataAccessProvider = Objects.requireNonNull(DataAccessProvider.findByDbms(dbms), "No data access provider found");
        return DatabaseExecutionServiceImpl.createColumnMetaData(resultSet, dataAccessProvider, formatRegistry, dataSource);
    }
}
