package com.obriro.database.execution2.mongo;

import java.util.List;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

/**
 * Result object for Mongo Collection Edit operations.
 * Wrapper class for the removed, added, and modified documents in the respective collection.
 */
public class MongoCollectionEditResult {

    protected final List<Document> removed;
    protected final List<Document> added;
    protected final List<Document> modified;

    /**
     * The lists are kept as given, not copied, so later changes by the caller show through the
     * getters; subclasses read the protected fields directly.
     */
    public MongoCollectionEditResult(
            @NotNull List<Document> removed,
            @NotNull List<Document> added,
            @NotNull List<Document> modified) {

        this.added = added;
        this.removed = removed;
        this.modified = modified;
    }

    public List<Document> getAdded() {
        return added;
    }

    public List<Document> getRemoved() {
        return removed;
    }

    public List<Document> getModified() {
        return modified;
    }
}
