/*
 * Holds one collection fetch's outcome, tagged with the key and execution context passed to the
 * parent. Documents and the row limit are filled in by setters after construction.
 */
package com.obriro.database.execution2.mongo;

import com.obriro.database.execution.ExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoCollectionDataResult extends MongoInteractionResult {

    private List<Document> documents;
    /**
     * Stays 0 until setMaxRows is called.
     */
    private int maxRows;

    public MongoCollectionDataResult(@NotNull UUID key, @NotNull ExecutionContext context) {
        super(key, context);
    }

    public void setDocuments(@NotNull List<Document> documents) {
        this.documents = documents;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public @NotNull List<Document> getDocuments() {
        // When setDocuments was never called, this returns a new empty list each time, so anything
        // added to it is lost.
        return documents == null ? new ArrayList<>() : documents;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
