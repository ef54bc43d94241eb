/*
 * Immutable pair of fetched documents and the row limit that goes with them.
 */
package com.obriro.database.execution2.mongo;

import java.util.List;

import org.bson.Document;

public record MongoFetchResult(List<Document> documents, int maxRows) {}
