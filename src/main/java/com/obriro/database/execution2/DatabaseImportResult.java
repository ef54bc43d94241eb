/*
 * Gathers the outcome of importing one file: counters for rows read, converted and inserted,
 * per-line maps of conversion and insertion errors, and a status with an optional critical
 * exception. An import routine updates the counters and error maps while it runs, calls onCancel
 * or onCriticalError when those happen, and calls onFinish at the end. onFinish only turns CREATED
 * into COMPLETED, so a cancel or critical error recorded earlier is kept. getSummaryString and
 * getConsoleOutput render the gathered data as text.
 */
package com.obriro.database.execution2;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DatabaseImportResult {
    private final String filePath;
    /**
     * Keyed by file line number, so a second error on the same line replaces the first and size()
     * counts distinct lines.
     */
    private final Map<Integer, Exception> convertErrors;
    private final Map<Integer, Exception> insertErrors;
    private int readRows;
    private int convertedRows;
    private int insertedRows;
    private ImportResultStatus status;
    private Exception criticalException;

    public DatabaseImportResult(@NotNull VirtualFile file) {
        this.convertErrors = new HashMap<>();
        this.insertErrors = new HashMap<>();
        this.readRows = 0;
        this.convertedRows = 0;
        this.insertedRows = 0;
        this.status = ImportResultStatus.CREATED;
        this.criticalException = null;
        // Only the path string is kept; the VirtualFile itself is not held.
        this.filePath = file.getPath();
    }

    public String getFilePath() {
        return filePath;
    }

    public int getReadRows() {
        return readRows;
    }

    public int getConvertedRowsCount() {
        return convertedRows;
    }

    public Map<Integer, Exception> getConvertErrors() {
        return convertErrors;
    }

    public Map<Integer, Exception> getInsertErrors() {
        return insertErrors;
    }

    /**
     * Adds val rather than one, so a batch of rows can be counted in one call, e.g. 50 then 30
     * gives 80.
     */
    public void incReadRowCount(int val) {
        readRows += val;
    }

    public void incConvertedRowCount(int val) {
        convertedRows += val;
    }

    public void incInsertedRowCount(int val) {
        insertedRows += val;
    }

    public void addConvertErrorRows(int fileLineNumber, @NotNull Exception e) {
        convertErrors.put(fileLineNumber, e);
    }

    public void addInsertErrorRow(int fileLineNumber, @NotNull Exception e) {
        insertErrors.put(fileLineNumber, e);
    }

    /**
     * Overwrites any earlier status, including CRITICAL_ERROR, and a later onFinish leaves
     * CANCELLED unchanged.
     */
    public void onCancel() {
        this.status = ImportResultStatus.CANCELLED;
    }

    /**
     * getConsoleOutput calls getMessage on this exception, so it must be non-null if that output
     * is produced.
     */
    public void onCriticalError(Exception exception) {
        this.status = ImportResultStatus.CRITICAL_ERROR;
        this.criticalException = exception;
    }

    /**
     * Only CREATED becomes COMPLETED; for example, after onCancel the status stays CANCELLED.
     */
    public void onFinish() {
        if (this.status == ImportResultStatus.CREATED) {
            this.status = ImportResultStatus.COMPLETED;
        }
    }

    public Exception getCriticalException() {
        return this.criticalException;
    }

    public ImportResultStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the status without touching criticalException; setting CRITICAL_ERROR here leaves the
     * exception as it was, and getConsoleOutput relies on it.
     */
    public void setStatus(ImportResultStatus status) {
        this.status = status;
    }

    public enum ImportResultStatus {
        CREATED,
        CANCELLED,
        CRITICAL_ERROR,
        COMPLETED
    }

    /**
     * Error counts are the number of distinct failing lines, not attempts; the status and error
     * details are left out.
     */
    public String getSummaryString() {
        return "Rows read from file: " + readRows + "\n" +
                "\n" +
                "Rows converted successfully: " + convertedRows + "\n" +
                "Rows converted with errors: " + convertErrors.size() + "\n" +
                "\n" +
                "Rows inserted successfully: " + insertedRows + "\n" +
                "Rows inserted with errors: " + insertErrors.size() + "\n";
    }

    public String getConsoleOutput() {
        StringBuilder result = new StringBuilder();

        result.append("Import result info:\n");
        result.append("Source file: ").append(this.filePath).append("\n");
        result.append("Status: ").append(this.status).append("\n");
        result.append("\n");

        // For a critical error the counters and error lists are skipped and only the exception
        // message is printed.
        if (this.status != ImportResultStatus.CRITICAL_ERROR) {
            if (!convertErrors.isEmpty()) {
                result.append("Convert errors: ").append("\n");
                printErrors(result, convertErrors);
            }

            if (!insertErrors.isEmpty()) {
                result.append("Insert errors: ").append("\n");
                printErrors(result, insertErrors);
            }

            result.append("Rows read from file: ").append(readRows).append("\n");
            result.append("\n");

            result.append("Rows converted successfully: ").append(convertedRows).append("\n");
            result.append("Rows converted with errors: ").append(convertErrors.size()).append("\n");
            result.append("\n");

            result.append("Rows inserted successfully: ").append(insertedRows).append("\n");
            result.append("Rows insert with errors: ").append(insertErrors.size()).append("\n");
        } else {
            result.append("Critical error: ").append(this.criticalException.getMessage()).append("\n");
        }

        return result.toString();
    }

    private void printErrors(StringBuilder result, Map<Integer, Exception> convertErrors) {
        convertErrors.forEach((fileLineNumber, throwable) -> {
            result.append("\t").append("File line: ").append(fileLineNumber).append(" - ").append(throwable.getClass().getSimpleName()).append(" - ").append(throwable.getMessage()).append("\n");
        });

        result.append("\n");
    }
}
