/*
 * Project-level service that reads, edits and imports MongoDB documents over connections taken
 * from DatabaseSessionManager sessions, with the database and collection names usually read from
 * ExecutionContext keys. fetchCollectionData hands a preview read to the session manager's execute
 * and reports progress and outcome through a DatabaseExecutionListener. The other three public
 * methods block under runProcessWithProgressSynchronously, call executeSilently(...).get() and
 * return a result object. Cursor reads share fetchDocumentsFromCursor, which checks for
 * cancellation after each document. modifyCollection applies removals, then inserts, then
 * replacements, and importDocuments inserts in batches, with insertToMongo retrying a failed batch
 * one document at a time.
 */
package com.obriro.database.execution2.mongo;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution2.DatabaseExecutionListener;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.ReturnDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
final class MongoServiceImpl implements MongoService, Disposable {

  /**
   * Import sends documents in groups of this size; 120 documents go as batches of 50, 50 and 20.
   */
  private static final int INSERT_BATCH_SIZE = 50;
  /**
   * Static, so ids are shared by every instance of this service in the JVM; incrementAndGet makes
   * the first id 1.
   */
  private static final AtomicLong EXECUTION_ID = new AtomicLong();

  /**
   * Used to look up the project's DatabaseSessionManager and to own the progress dialogs.
   */
  private final Project project;

  public MongoServiceImpl(@NotNull Project project) {
    this.project = project;
  }

  @Override
  public long fetchCollectionData(
      @NotNull ExecutionContext context,
      @NotNull DatabaseExecutionListener listener) {

    // Taken before any work so the same id is returned to the caller and passed to
    // onExecutionStarted.
    var executionUniqueId = newExecutionId();

    DatabaseSession session = context.getSession();
    // The random UUID and context travel with the result to onExecutionCompleted or
    // onExecutionCancelled.
    MongoCollectionDataResult interactionResult = new MongoCollectionDataResult(
        UUID.randomUUID(), context);

    // Every exception inside this lambda is caught and sent to onExecutionFailed, so the lambda
    // itself always returns null.
    DatabaseSessionManager.getInstance(project).execute(session, (connectionSupplier, indicator) -> {

      listener.onExecutionStarted(executionUniqueId, context);

      try {
        var mongoClient = connectionSupplier.getConnection(MongoClient.class);

        String database = context.get(ExecutionContext.MONGO_DATABASE_NAME);
        // A missing database raises IllegalArgumentException and a missing collection
        // IllegalStateException; both end in onExecutionFailed with the context.
        if (database == null) {
          throw new IllegalArgumentException("No database specified");
        }
        MongoDatabase myDb = mongoClient.getDatabase(database);

        String collection = context.get(ExecutionContext.MONGO_COLLECTION_NAME);
        if (collection == null) {
          throw new IllegalStateException("No Collection Specified");
        }

        MongoCollection<Document> sample = myDb.getCollection(collection);

        // Only the first 10 documents are read for the preview, while the row total below counts
        // the whole collection.
        MongoCursor<Document> cursor = sample.find().limit(10).cursor();

        // countDocuments returns a long, narrowed to int before being stored as the total.
        int documentCount = (int) sample.countDocuments();
        interactionResult.setMaxRows(documentCount);

        // An empty collection skips the read, and completion is still reported, with no documents
        // set.
        if (documentCount > 0) {
          try {
            interactionResult.setDocuments(fetchDocumentsFromCursor(cursor, indicator));
          } catch (ProcessCanceledException ignored) {
            listener.onExecutionCancelled(interactionResult);
            return null;
          }
        }

        listener.onExecutionCompleted(interactionResult);

      } catch (Exception e) {
        listener.onExecutionFailed(e, context);
      }

      return null;
    }, () -> {

    }, "Interaction with Mongo", true);

    return executionUniqueId;
  }

  @NotNull
  private List<Document> fetchDocumentsFromCursor(
      @NotNull MongoCursor<Document> cursor,
      @NotNull ProgressIndicator indicator) {
    // Integer.MAX_VALUE means no cap of its own; the cursor's query limit decides how many
    // documents come back.
    return fetchDocumentsFromCursor(cursor, indicator, Integer.MAX_VALUE);
  }

  @NotNull
  private List<Document> fetchDocumentsFromCursor(
      @NotNull MongoCursor<Document> cursor,
      @NotNull ProgressIndicator indicator,
      int limit) {

    List<Document> documents = new ArrayList<>();

    // Try-with-resources on the passed cursor closes it on normal end, on reaching the limit and
    // when cancellation throws.
    try (cursor) {
      // The size check runs before next, so at most limit documents are read; a limit of 0 returns
      // an empty list without reading.
      while (cursor.hasNext() && documents.size() < limit) {
        documents.add(cursor.next());
        // A cancel throws ProcessCanceledException out of this method, and the documents read so
        // far are dropped.
        indicator.checkCanceled();
      }
    }

    return documents;
  }

  @Override
  public @NotNull MongoFetchResult fetchDocuments(
      @NotNull ExecutionContext context,
      int from,
      int limit) throws Exception {
    // The calling thread waits under a progress dialog; an exception thrown in the computable is
    // rethrown to the caller as declared.
    return ProgressManager.getInstance().runProcessWithProgressSynchronously(
        (ThrowableComputable<MongoFetchResult, Exception>) () -> {

          // This indicator belongs to the progress process and is what the cursor loop checks for
          // cancellation.
          var indicator = ProgressManager.getInstance().getProgressIndicator();

          var session = context.getSession();

          return DatabaseSessionManager.getInstance(project)
              .executeSilently(session, connectionSupplier -> {
                var mongoClient = connectionSupplier.getConnection(MongoClient.class);

                String database = context.get(ExecutionContext.MONGO_DATABASE_NAME);
                if (database == null) {
                  throw new IllegalArgumentException("No database specified");
                }
                MongoDatabase myDb = mongoClient.getDatabase(database);
                String collection = context.get(ExecutionContext.MONGO_COLLECTION_NAME);
                if (collection == null) {
                  throw new IllegalStateException("No Collection Specified");
                }

                MongoCollection<Document> sample = myDb.getCollection(collection);

                Bson filter = context.get(ExecutionContext.MONGO_FILTER);
                Bson sort = context.get(ExecutionContext.MONGO_SORT);

                // Paging: with from 100 and limit 50 the query yields the 101st through 150th
                // matching documents in sort order.
                MongoCursor<Document> cursor = sample.find()
                    .filter(filter)
                    .sort(sort)
                    .skip(from)
                    .limit(limit)
                    .cursor();

                // The count uses the same filter but ignores skip and limit, so maxRows is the
                // total number of matches, not the page size.
                long maxRows = sample.countDocuments(filter);

                // When nothing matches, the cursor is not read and the result is an empty list
                // with a total of 0.
                if (maxRows > 0) {
                  List<Document> documents = fetchDocumentsFromCursor(cursor, indicator, limit);
                  return new MongoFetchResult(documents, (int) maxRows);
                }

                return new MongoFetchResult(Collections.emptyList(), 0);
              })
              .get();
        }, "Fetching Data", true, project
    );
  }

  @Override
  public @NotNull MongoCollectionEditResult modifyCollection(
      @NotNull ExecutionContext context,
      @NotNull List<Document> removed, @NotNull List<Document> added,
      @NotNull List<Document> modified) throws Exception {

    return ProgressManager.getInstance().runProcessWithProgressSynchronously(
        (ThrowableComputable<MongoCollectionEditResult, Exception>) () -> {

          var indicator = ProgressManager.getInstance().getProgressIndicator();

          var session = context.getSession();

          // Created outside the session lambda so every return path, including cancellation,
          // reports the work done so far.
          List<Document> wasRemoved = new ArrayList<>();
          List<Document> wasAdded = new ArrayList<>();
          List<Document> wasModified = new ArrayList<>();

          return DatabaseSessionManager.getInstance(project)
              .executeSilently(session, connectionSupplier -> {
                // Keys are the caller's documents; org.bson.Document compares by content, so two
                // equal documents share one entry. Only addedErrors keeps input order.
                Map<Document, Exception> removedErrors = new HashMap<>();
                Map<Document, Exception> addedErrors = new LinkedHashMap<>();
                Map<Document, Exception> modifiedErrors = new HashMap<>();
                // Separates partial failure, where some documents failed, from full success.
                boolean hasErrors = false;

                try {
                  var mongoClient = connectionSupplier.getConnection(MongoClient.class);

                  String database = context.get(ExecutionContext.MONGO_DATABASE_NAME);
                  if (database == null) {
                    throw new IllegalArgumentException("No database specified");
                  }
                  MongoDatabase myDb = mongoClient.getDatabase(database);
                  String collection = context.get(ExecutionContext.MONGO_COLLECTION_NAME);
                  if (collection == null) {
                    throw new IllegalStateException("No Collection Specified");
                  }

                  MongoCollection<Document> targetCollection = myDb.getCollection(collection);

                  // Removals run first, then inserts, then replacements; finished operations are
                  // not undone if a later one fails or is cancelled.
                  if (!removed.isEmpty()) {
                    for (Document document : removed) {
                      try {
                        // Checked before each document, so cancellation stops between operations,
                        // never inside one.
                        indicator.checkCanceled();

                        // Deletion matches exactly on _id, so a document without one is recorded
                        // as an error and the loop goes on.
                        Object id = document.get("_id");
                        if (id == null) {
                          throw new IllegalArgumentException(
                              "Document must have an '_id' : %s".formatted(
                                  document.toJson()));
                        }

                        // findOneAndDelete returns the removed document, or null when no document
                        // had that _id.
                        Document deleted = targetCollection.findOneAndDelete(
                            new Document(Map.of("_id", id)));

                        if (deleted == null) {
                          throw new IllegalStateException(
                              "Could not find the object to delete, '_id' = %s".formatted(
                                  id.toString()));
                        }

                        // Records the caller's document, not the copy the server returned.
                        wasRemoved.add(document);

                      } catch (Exception e) {
                        // The generic catch also catches ProcessCanceledException, so it must be
                        // checked first; otherwise a cancel would be logged as a per-document
                        // error and the loop would continue.
                        if (e instanceof ProcessCanceledException) {
                          return new MongoCollectionEditCanceledResult(wasRemoved, wasAdded,
                              wasModified);
                        }

                        removedErrors.put(document, e);
                        hasErrors = true;
                      }

                    }
                  }

                  if (!added.isEmpty()) {
                    for (Document document : added) {
                      try {
                        indicator.checkCanceled();

                        // The inserted id from the result is used to read the stored document
                        // back.
                        var insertOneResult = targetCollection.insertOne(document);

                        var insertedId = insertOneResult.getInsertedId();
                        if (insertedId != null) {
                          // Reading back makes wasAdded hold the server's stored form of each
                          // document.
                          var first = targetCollection.find(new Document(Map.of("_id", insertedId)))
                              .first();
                          if (first == null) {
                            throw new IllegalStateException("No documents found after insertion");
                          }
                          wasAdded.add(first);
                        } else {
                          throw new IllegalStateException("Insert result does not contain a valid _id");
                        }

                      } catch (Exception e) {
                        if (e instanceof ProcessCanceledException) {
                          return new MongoCollectionEditCanceledResult(wasRemoved, wasAdded,
                              wasModified);
                        }

                        // The error map keys each failure by the caller's original document.
                        addedErrors.put(document, e);
                        // keeps wasAdded positions aligned with the added list
                        wasAdded.add(null);
                        hasErrors = true;
                      }

                    }
                  }

                  if (!modified.isEmpty()) {
                    for (Document document : modified) {
                      try {
                        indicator.checkCanceled();

                        // Replacement also matches on _id alone, so an _id is required here too.
                        Object id = document.get("_id");
                        if (id == null) {
                          throw new IllegalArgumentException(
                              "Document must have an '_id' : %s".formatted(
                                  document.toJson()));
                        }

                        // ReturnDocument.AFTER makes findOneAndReplace return the new version,
                        // which is what wasModified holds; null means no _id matched.
                        FindOneAndReplaceOptions options = new FindOneAndReplaceOptions();
                        options.returnDocument(ReturnDocument.AFTER);
                        Document replaced = targetCollection.findOneAndReplace(
                            new Document(Map.of("_id", id)), document, options);
                        if (replaced == null) {
                          throw new IllegalStateException(
                              "Could not find the object to update, '_id' = %s".formatted(
                                  id.toString()));
                        }

                        wasModified.add(replaced);

                      } catch (Exception e) {
                        if (e instanceof ProcessCanceledException) {
                          return new MongoCollectionEditCanceledResult(wasRemoved, wasAdded,
                              wasModified);
                        }

                        modifiedErrors.put(document, e);
                        hasErrors = true;
                      }

                    }
                  }
                } catch (Exception e) {
                  // Reached by setup failures such as a missing database or collection or a failed
                  // connection; that exception becomes the last argument.
                  return new MongoCollectionEditFailedResult(wasRemoved, wasAdded, wasModified,
                      removedErrors,
                      addedErrors, modifiedErrors, e);
                }

                // Per-document failures were caught inside the loops, so this failed result
                // carries null as its overall exception.
                if (hasErrors) {
                  return new MongoCollectionEditFailedResult(wasRemoved, wasAdded, wasModified,
                      removedErrors, addedErrors, modifiedErrors, null);
                }

                return new MongoCollectionEditCompletedResult(wasRemoved, wasAdded, wasModified);

              })
              .get();
        }, "Pushing Changes to Mongo", true, project
    );
  }

  @Override
  public @NotNull MongoCollectionImportResult importDocuments(
      @NotNull String databaseName,
      @NotNull String collectionName,
      @NotNull List<Document> documents,
      @NotNull DatabaseSession session) {

    // Every exception is caught inside, so the caller always gets a result object with a status.
    return ProgressManager.getInstance().runProcessWithProgressSynchronously(
        (ThrowableComputable<MongoCollectionImportResult, RuntimeException>) () -> {

          var outerIndicator = ProgressManager.getInstance().getProgressIndicator();
          MongoCollectionImportResult importResult = new MongoCollectionImportResult();

          try {
            return DatabaseSessionManager.getInstance(project)
                .executeSilently(session, connectionSupplier -> {

                      var mongoClient = connectionSupplier.getConnection(MongoClient.class);
                      MongoDatabase myDb = mongoClient.getDatabase(databaseName);

                      MongoCollection<Document> targetCollection = myDb.getCollection(
                          collectionName);
                      Iterator<Document> iterator = documents.iterator();

                      List<Document> batchList = new ArrayList<>();
                      // With an empty list the loop never runs and the status below becomes
                      // COMPLETED_SUCCESSFUL.
                      int needToImportSize = documents.size();
                      int totalImported = 0;
                      int docNumber = 0;
                      while (iterator.hasNext()) {
                        batchList.add(iterator.next());
                        docNumber++;

                        // Flushes when the batch is full or the last document was added; for 120
                        // documents flushes happen at docNumber 50, 100 and 120.
                        if (batchList.size() == INSERT_BATCH_SIZE || !iterator.hasNext()) {
                          // docNumber is the 1-based position of the batch's last document, which
                          // insertToMongo uses to number failures.
                          insertToMongo(targetCollection, batchList, importResult, docNumber);
                          // Counts documents processed, failed ones included, so the fraction
                          // shows progress, not successes; after two of three batches it is
                          // 100/120.
                          totalImported += batchList.size();
                          batchList.clear();

                          if (totalImported > 0) {
                            outerIndicator.setFraction((double) totalImported / needToImportSize);
                          }

                          // Cancellation is checked only between batches; a batch already sent
                          // finishes, and its documents stay inserted.
                          outerIndicator.checkCanceled();
                          outerIndicator.setText(
                              "Imported " + totalImported + " rows from " + needToImportSize);
                        }
                      }

                      // insertToMongo sets COMPLETED_WITH_ERRORS when any document failed; this
                      // check keeps that status from being overwritten.
                      if (importResult.getStatus()
                          != MongoCollectionImportResult.MongoImportStatus.COMPLETED_WITH_ERRORS) {
                        importResult.setStatus(
                            MongoCollectionImportResult.MongoImportStatus.COMPLETED_SUCCESSFUL);
                      }

                      return importResult;

                    }
                )
                .get();

          } catch (ProcessCanceledException canceledException) {
            // Added and error counts gathered before the cancel stay on the result.
            importResult.setStatus(MongoCollectionImportResult.MongoImportStatus.CANCELED);
            return importResult;

          } catch (Exception ex) {
            // Other failures, such as a lost connection, keep the counts so far and store the
            // exception.
            importResult.setStatus(MongoCollectionImportResult.MongoImportStatus.CRITICAL_ERROR);
            importResult.setCriticalError(ex);
            return importResult;
          }

        }, "Import Documents into Mongo", true, project
    );
  }

  private void insertToMongo(
      @NotNull MongoCollection<Document> targetCollection,
      @NotNull List<Document> batchList,
      @NotNull MongoCollectionImportResult result,
      int maxDocNumber) {

    // Index in the batch where the one-at-a-time retry begins.
    int start = 0;
    try {
      targetCollection.insertMany(batchList);
      // On full success the whole batch counts as added and no retry runs.
      result.setAddedCount(result.getAddedCount() + batchList.size());
      return;
    } catch (MongoBulkWriteException bulkException) {
      // ordered insert: documents before the first write error were inserted
      if (!bulkException.getWriteErrors().isEmpty()) {
        // Documents before the first write error were inserted and are counted; the retry starts
        // at the failing one. An error at index 7 counts 7 and retries 7 through 49 of a
        // 50-document batch.
        start = bulkException.getWriteErrors().get(0).getIndex();
        result.setAddedCount(result.getAddedCount() + start);
      }
    } catch (Exception ignored) {

    }

    // the batch failed: insert one by one to find the failing documents
    int firstDocNumber = maxDocNumber - batchList.size() + 1;
    // firstDocNumber is the 1-based position of the batch's first document; with maxDocNumber 100
    // and 50 documents it is 51. Without a bulk write error index, start is 0 and the whole batch
    // is retried.
    for (int i = start; i < batchList.size(); i++) {
      Document document = batchList.get(i);
      try {
        targetCollection.insertOne(document);
        result.setAddedCount(result.getAddedCount() + 1);
      } catch (Exception e) {

        result.setErrorCount(result.getErrorCount() + 1);
        result.setStatus(MongoCollectionImportResult.MongoImportStatus.COMPLETED_WITH_ERRORS);
        // Errors are keyed by the document's 1-based position in the full import list; index 7 of
        // the batch above is key 58.
        result.getErrors().put(firstDocNumber + i, new Pair<>(document, e));
      }
    }
  }

  /**
   * The only field is the project reference, so nothing is released here.
   */
  @Override
  public void dispose() {

  }

  /**
   * Returns a boxed Long, which fetchCollectionData unboxes into its long return value.
   */
  private @NotNull Long newExecutionId() {
    return EXECUTION_ID.incrementAndGet();
  }
}
