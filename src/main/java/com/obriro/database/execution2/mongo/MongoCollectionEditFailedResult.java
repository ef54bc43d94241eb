/*
 * Describes an edit that failed. It keeps the requested removed, added and modified lists, a map
 * of per-document errors for each of those three groups, and an optional error that stopped the
 * whole edit. The maps are stored as given, and each getter returns that same map.
 */
package com.obriro.database.execution2.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoCollectionEditFailedResult extends MongoCollectionEditResult {

    /**
     * Each map links a failed document to the exception raised for it, one map per kind of change.
     */
    private final Map<Document, Exception> removedErrorDocs;
    private final Map<Document, Exception> addedErrorDocs;
    private final Map<Document, Exception> modifiedErrorDocs;

    /**
     * Null when no single error aborted the edit, since the constructor accepts null here.
     */
    private final Exception criticalError;

    public MongoCollectionEditFailedResult(
            @NotNull List<Document> removed, @NotNull List<Document> added, @NotNull List<Document> modified,
            @NotNull Map<Document, Exception> removedErrorDocs,
            @NotNull Map<Document, Exception> addedErrorDocs,
            @NotNull Map<Document, Exception> modifiedErrorDocs,
            @Nullable Exception criticalError) {
        super(removed, added, modified);
        this.removedErrorDocs = removedErrorDocs;
        this.addedErrorDocs = addedErrorDocs;
        this.modifiedErrorDocs = modifiedErrorDocs;

        this.criticalError = criticalError;
    }

    public @NotNull Map<Document, Exception> getRemovedErrorDocs() {
        return removedErrorDocs;
    }

    public @NotNull Map<Document, Exception> getAddedErrorDocs() {
        return addedErrorDocs;
    }

    public @NotNull Map<Document, Exception> getModifiedErrorDocs() {
        return modifiedErrorDocs;
    }

    @SuppressWarnings("unused")
    public @NotNull List<Document> getAllErrorDocs() {
        // Joins the keys of the three maps in the order removed, added, modified. A document that
        // is a key in more than one map appears once for each map. The order within each group is
        // whatever the map's key set yields.
        final List<Document> allDocs = new ArrayList<>();
        allDocs.addAll(removedErrorDocs.keySet());
        allDocs.addAll(addedErrorDocs.keySet());
        allDocs.addAll(modifiedErrorDocs.keySet());
        return allDocs;
    }

    public Exception getCriticalError() {
        return criticalError;
    }
}
