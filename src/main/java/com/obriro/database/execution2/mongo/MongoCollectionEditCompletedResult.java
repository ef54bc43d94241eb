/*
 * Marks an edit that completed, carrying the same removed, added and modified document lists as
 * the other edit results.
 */
package com.obriro.database.execution2.mongo;

import java.util.List;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoCollectionEditCompletedResult extends MongoCollectionEditResult {

    public MongoCollectionEditCompletedResult(
            @NotNull List<Document> removed,
            @NotNull List<Document> added,
            @NotNull List<Document> modified) {
        super(removed, added, modified);
    }
}
