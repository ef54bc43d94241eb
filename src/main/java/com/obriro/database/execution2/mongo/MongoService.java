package com.obriro.database.execution2.mongo;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution2.DatabaseExecutionListener;
import com.obriro.database.execution2.DatabaseSession;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

/**
 * Project service for fetching, editing and importing documents in Mongo collections.
 */
public interface MongoService {

    /**
     * Row limit for a first fetch: 10 documents.
     */
    int INITIAL_FETCH_LIMIT = 10;

    /**
     * Resolves the registered MongoServiceImpl; getService is nullable, so the inspection is
     * silenced to keep the non-null contract.
     */
    static @NotNull MongoService getInstance(@NotNull Project project) {
        //noinspection DataFlowIssue
        return project.getService(MongoServiceImpl.class);
    }

    /**
     * Fetch operation that will fetch documents from a collection.
     * @param executionContext Execution Context of the collection
     * @param executionListener instance of the listener who will wait for the fetch to complete
     * @return identifier for this fetch operation
     */
    @SuppressWarnings("UnusedReturnValue")
    long fetchCollectionData(@NotNull ExecutionContext executionContext, @NotNull DatabaseExecutionListener executionListener);

    /**
     * Synchronous fetch method to grab {@link Document} from the given {@link ExecutionContext}.
     * Unlike {@link MongoService#fetchCollectionData(ExecutionContext, DatabaseExecutionListener)}, this operation
     * returns the result directly.
     * <p></p>
     *
     * @param executionContext the given Execution Context that specifies the database/collection these documents will come from.
     * @param offset              the given offset
     * @param limit the given # of rows to fetch from the given collection.
     * @return Mongo Fetch Result object that contains the documents in the collection in the given Execution Context.
     */
    @NotNull MongoFetchResult fetchDocuments(@NotNull ExecutionContext executionContext, int offset, int limit) throws Exception;

    /**
     * Modification operation for a collection. Requires a list of removed and added, modified documents for the given collection.
     * Returns a MongoCollectionEditResult describing the edit.
     * @param removed     list of documents to be removed from this collection
     * @param added       list of documents added to the given collection
     */
    @NotNull MongoCollectionEditResult modifyCollection(@NotNull ExecutionContext executionContext, @NotNull List<Document> removed, @NotNull List<Document> added, @NotNull List<Document> modified) throws Exception;

    /**
     * Declares no checked exception, unlike fetchDocuments and modifyCollection; outcome, counts
     * and per-index errors come back in the returned result.
     */
    @NotNull MongoCollectionImportResult importDocuments(@NotNull String databaseName, @NotNull String collectionName, @NotNull List<Document> documents, @NotNull DatabaseSession databaseSession);
}
