/*
 * Collects the outcome of a document import: a status, a map of failures keyed by index, an
 * optional critical error and two counters. Every field is changed only through setters or the
 * mutable errors map, so whoever runs the import keeps this object up to date.
 */
package com.obriro.database.execution2.mongo;

import com.intellij.openapi.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoCollectionImportResult {

    //error queue. Map<index, (document, error)>
    private final Map<Integer, Pair<Document, Exception>> errors = new HashMap<>();

    /**
     * A new result reports CREATED until setStatus replaces it.
     */
    private MongoImportStatus status = MongoImportStatus.CREATED;
    private Throwable criticalError;

    /**
     * These counters are set independently: nothing here keeps errorCount equal to the size of the
     * errors map, or addedCount in line with it.
     */
    private int addedCount;
    private int errorCount;

    public MongoCollectionImportResult() {

    }

    /**
     * Returns the live map, so callers record failures by putting entries into it directly.
     */
    public Map<Integer, Pair<Document, Exception>> getErrors() {
        return errors;
    }

    public int getAddedCount() {
        return addedCount;
    }

    public void setAddedCount(int addedCount) {
        this.addedCount = addedCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public Throwable getCriticalError() {
        return criticalError;
    }

    public void setCriticalError(Throwable criticalError) {
        this.criticalError = criticalError;
    }

    public MongoImportStatus getStatus() {
        return status;
    }

    public void setStatus(@NotNull MongoImportStatus status) {
        this.status = status;
    }

    /**
     * CREATED is only the starting value. The other four are end states chosen by the code that
     * sets the status.
     */
    public enum MongoImportStatus {
        CREATED,
        COMPLETED_SUCCESSFUL,
        COMPLETED_WITH_ERRORS,
        CANCELED,
        CRITICAL_ERROR
    }
}
