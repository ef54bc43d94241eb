/*
 * Reads a MongoDB server's databases, collections and a sample of documents into the IDE's
 * database model. introspect lists the databases and picks them either by the schema pattern (full
 * run) or by the per-schema mode map (partial run). In deep mode it then lists each picked
 * database's collections and samples the first SAMPLE_SIZE documents of each one by _id. The
 * sampled keys, including nested document and array keys joined with dots, become MongoFieldInfo
 * entries and then a column tree. Model elements are marked sync pending before each pass and
 * reset when found again, so elements still pending afterwards can be removed. Mongo command
 * errors are recorded on the affected model element instead of being thrown.
 */
package com.obriro.database.dialects.mongo.introspection;

import com.obriro.database.datasource.GigaMongoDataSource;
import com.obriro.database.datasource.MongoDataSource;
import com.obriro.database.datasource.MongoIntrospectionSettings;
import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoCollectionField;
import com.obriro.database.dialects.mongo.model.MongoDatabase;
import com.obriro.database.dialects.mongo.model.MongoModel;
import com.obriro.database.dialects.mongo.model.impl.MongoModelImpl;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.introspection.IntrospectionUtil;
import com.obriro.database.introspection.Introspector;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.ui.treeview.DbStructureTreeService;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.ListCollectionsIterable;
import com.mongodb.client.MongoClient;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoIntrospector implements Introspector<MongoClient, MongoDataSource, MongoModel, MongoIntrospector.IntrospectionContext> {

    private final static Logger LOG = Logger.getInstance(MongoIntrospector.class);
    private static final String SAMPLE_SIZE_PROPERTY = "com.obriro.database.introspection.mongo.sample-size";
    /**
     * A system property of that name overrides the default of 50 documents sampled per collection;
     * a missing or unparsable value falls back to 50.
     */
    private final static int SAMPLE_SIZE = Integer.getInteger(SAMPLE_SIZE_PROPERTY, 50);

    /**
     * Adds the Mongo introspection settings to the generic context; createContext fills them with
     * a clone of the data source's settings.
     */
    public static class IntrospectionContext extends com.obriro.database.introspection.IntrospectionContext<MongoClient, MongoDataSource> {
        @NotNull
        private final MongoIntrospectionSettings introspectionSettings;

        public IntrospectionContext(@NotNull MongoClient connection, @NotNull MongoDataSource dataSource, @NotNull Project project, @NotNull MongoIntrospectionSettings introspectionSettings) {
            super(connection, dataSource, project);
            this.introspectionSettings = introspectionSettings;
        }

        @NotNull
        public MongoIntrospectionSettings getIntrospectionSettings() {
            return introspectionSettings;
        }

        @Override
        public String toString() {
            return "MongoIntrospector.IntrospectionContext{" +
                    "super=" + super.toString() +
                    ", introspectionSettings=" + introspectionSettings +
                    '}';
        }
    }

    /**
     * @return Which type is actually supported by introspector.
     */
    @Override
    public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        return EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS);
    }

    /**
     * Returns the data source's current Mongo model if there is one, otherwise a new model, with the DBMS of its
     * root set to Mongo.
     */
    @Override
    @NotNull
    public MongoModel initialize(@NotNull MongoDataSource dataSource) {
        final DasModel currentModel = dataSource.getModel();
        if (currentModel instanceof MongoModel) {
            var model = (MongoModel) currentModel;
            model.getRoot().setDbms(Dbms.MONGO);
            return model;
        }
        var model = MongoModelImpl.META.newModel();
        model.getRoot().setDbms(Dbms.MONGO);
        return model;
    }

    /**
     * Creates the introspection context with a copy of the data source's introspection settings.
     */
    @Override
    @NotNull
    public IntrospectionContext createContext(
            @NotNull MongoClient connection,
            @NotNull MongoDataSource dataSource,
            @NotNull Project project)
    {
        // The cast requires the data source to be a GigaMongoDataSource; any other implementation
        // fails here with a ClassCastException.
        return new IntrospectionContext(connection, dataSource, project, ((GigaMongoDataSource)dataSource).getIntrospectionSettings().clone());
    }


    @Override
    public void introspect(@NotNull IntrospectionContext context, @NotNull MongoModel model) {
        var modelPath = ObjectPathUtil.pathToRoot(model.getRoot());
        final var introspectModeMap = IntrospectionUtil.getIntrospectionModeMap(modelPath, ObjectKind.SCHEMA, context);
        // A null mode map means a full run. Otherwise the map's keys name the schemas to touch,
        // and a TRUE value also marks a schema for possible removal.
        final boolean isFull = introspectModeMap == null;

        final var modelDbs = model.getRoot().getSchemas();

        // Marking schemas pending lets removeSyncPendingChildren at the end drop any not met
        // again. In a partial run only TRUE-mapped schemas are marked, so the others can never be
        // removed here.
        if (isFull) {
            for (var modelSchema : modelDbs) {
                modelSchema.setSyncPending(true);
            }
        } else {
            for (var modelSchema : modelDbs) {
                if (Boolean.TRUE.equals(introspectModeMap.get(modelSchema.getName()))) {
                    modelSchema.setSyncPending(true);
                }
            }
        }

        List<Document> databases;
        var mongoClient = context.getConnection();
        try {
            databases = mongoClient.listDatabases().into(new ArrayList<>());
        } catch (MongoException ex) {
            model.getRoot().setIntrospectionError(ex);
            model.getRoot().getSchemas().clear();
            LOG.warn("MONGO:: Could not list databases. Introspection interrupted!", ex);
            NotificationGroupManager.getInstance()
                    .getNotificationGroup("Database Introspection")
                    .createNotification("Error while connecting to Mongo<br>%s".formatted(StringUtil.escapeXmlEntities(ex.getMessage())), NotificationType.ERROR)
                    .notify(context.getProject());
            // The tree's empty text is UI state, so its update is queued onto the event dispatch
            // thread instead of being done on the introspection thread.
            ApplicationManager.getApplication().invokeLater(() -> {
                var dbStructureTreeService = DbStructureTreeService.getInstance(context.getProject());
                var dataSourceId = context.getDataSource().getUniqueId();
                dbStructureTreeService.updateEmptyText(dataSourceId);
            });
            return;
        }

        var mongoDatabasesToProceed = new ArrayList<MongoDatabase>();
        var filterPattern = context.getIntrospectionSettings().getSchemaPattern();
        for (var database : databases) {
            // Each listDatabases entry carries the database name in its "name" field, which is
            // used to open the database.
            var db = mongoClient.getDatabase(database.getString("name"));
            var dbName = db.getName();

            var introspectionMode = isFull ? null : introspectModeMap.get(dbName);

            // && binds tighter than ||. A full run keeps databases matching the schema pattern,
            // and a partial run keeps any database present in the map, FALSE included. For
            // example, a partial map {shop=FALSE} still processes shop.
            if (isFull && IntrospectionUtil.isSuitableForIntrospection(filterPattern, dbName) || !isFull && introspectionMode != null) {
                var modelDb = modelDbs.get(dbName);
                boolean existing = modelDb != null;
                if (!existing) {
                    modelDb = modelDbs.createOrGet(dbName);
                }
                // A new schema, or one whose mode is TRUE or full, has its old error cleared. An
                // existing schema mapped to FALSE keeps its previous error.
                if (!existing || !Boolean.FALSE.equals(introspectionMode)) {
                    modelDb.clearIntrospectionError();
                }
                mongoDatabasesToProceed.add(modelDb);
                modelDb.setIntrospectionState(IntrospectionState.PENDING);
            }
        }

        // Both the model family and the work list are sorted by display name, so schemas appear
        // and are processed alphabetically.
        modelDbs.sort(Comparator.comparing(BasicElement::getDisplayName));
        mongoDatabasesToProceed.sort(Comparator.comparing(BasicElement::getDisplayName));

        for (var modelDb : mongoDatabasesToProceed) {

            // Only deep mode reads collections. Otherwise each database is just reset and marked
            // complete, and its existing collections stay as they were.
            if (context.isDeepMode()) {
                modelDb.setIntrospectionState(IntrospectionState.RUNNING);

                try {
                    introspectDatabase(modelDb, mongoClient.getDatabase(modelDb.getName()));
                } catch (MongoCommandException ex) {
                    modelDb.setIntrospectionError(ex);
                    LOG.warn("MONGO:: Could not introspect database " + modelDb.getName(), ex);
                }
            }

            // Resetting the flag keeps this schema from being removed below, even if its
            // introspection failed.
            modelDb.resetSyncPending();
            modelDb.setIntrospectionState(IntrospectionState.COMPLETE);
        }
        // remove deleted databases
        model.getRoot().getSchemas().removeSyncPendingChildren();
    }

    /**
     * Marks every known collection pending, then creates or reuses one model collection per listed
     * name and fills it in. Collections still pending afterwards are then removed.
     */
    private void introspectDatabase(MongoDatabase modelDb, com.mongodb.client.MongoDatabase mongoDatabase) {
        modelDb.getCollections().markChildrenSyncPending();
        try {
            var collections = mongoDatabase.listCollections();
            collections.forEach(col -> {
                var collectionName = col.getString("name");
                var collection = modelDb.getCollections().createOrGet(collectionName);
                introspectCollection(collectionName, collection, mongoDatabase);
            });
        } catch (MongoCommandException ex) {
            modelDb.setIntrospectionError(ex);
            modelDb.getCollections().clear();
            LOG.warn(ex);
        }
        modelDb.getCollections().removeSyncPendingChildren();
        modelDb.getCollections().sort(Comparator.comparing(BasicElement::getDisplayName));
        modelDb.setIntrospectionTimestamp(Instant.now());
        modelDb.resetSyncPending();
    }

    private void introspectCollection(String collectionName, MongoCollection modelCollection, com.mongodb.client.MongoDatabase db) {
        modelCollection.setRealName(collectionName);

        // The pipeline sorts by _id ascending and keeps the first SAMPLE_SIZE documents. It then
        // groups them into one result whose allFields holds each document as $objectToArray pairs.
        // For example, {_id: 1, a: {b: 2}} becomes [{k: "_id", v: 1}, {k: "a", v: {b: 2}}].
        List<Document> pipeline = Arrays.asList(
                new Document("$sort", new Document("_id", 1)),
                new Document("$limit", SAMPLE_SIZE),
                new Document("$group",
                        new Document("_id", null)
                                .append("allFields",  // array of arrays of key-value pairs, one per sampled document
                                        new Document("$push",
                                                new Document("$objectToArray", "$$ROOT")))));

        var fieldNames = new ArrayList<String>();
        var fieldInfoMap = new TreeMap<String, MongoFieldInfo>();
        var collection = db.getCollection(collectionName);
        try {
            var result = collection.aggregate(pipeline);
            // Grouping on a null _id yields at most one result document. An empty collection
            // yields none, so no fields are recorded.
            for (var doc : result) {
                @SuppressWarnings("unchecked")
                var allFields = (List<List<Document>>) doc.get("allFields");
                for (var arr : allFields) {
                    for (var item : arr) {
                        String key = item.getString("k");
                        if (!fieldNames.contains(key)) {
                            fieldNames.add(key);
                        }
                        var value = item.get("v");
                        // Top-level keys use the one-argument MongoFieldInfo constructor. Nested
                        // paths use the constructor that takes both the dotted path and the key's
                        // own name.
                        fieldInfoMap.computeIfAbsent(key, MongoFieldInfo::new).analyzeValue(value);
                        // Array elements are walked so that documents inside them add fields under
                        // the array's key, at any array depth. For example, tags: [{x: 1}] yields
                        // tags.x.
                        if (value instanceof List) {
                            var mongoFieldInfo = fieldInfoMap.computeIfAbsent(key, MongoFieldInfo::new);
                            mongoFieldInfo.analyzeValue((List<?>) value);
                            introspectInnerList((List<?>) value, key, fieldNames, fieldInfoMap);
                        }
                        // A nested document adds dotted paths recursively. For example, a: {b: 2}
                        // yields a.b.
                        if (value instanceof Document) {
                            var innerDoc = (Document) value;
                            introspectInnerDocument(innerDoc, key, fieldNames, fieldInfoMap);
                        }
                    }
                }
            }
        } catch (MongoCommandException ex) {
            modelCollection.setIntrospectionError(ex);
            modelCollection.getColumns().clear();
            LOG.warn("While introspecting collection '" + collectionName + "':", ex);
            return;
        }

        var collectionColumns = modelCollection.getColumns();
        if (!collectionColumns.isEmpty()) {
            // The code calls this deque a stack, but add appends at the tail and pop takes from
            // the head, so levels are visited breadth-first. The order does not matter, because
            // each family is only marked pending.
            Deque<PositionedNamedFamily<? extends MongoCollectionField>> stack = new ArrayDeque<>();
            stack.add(collectionColumns);
            while (!stack.isEmpty()) {
                var columns = stack.pop();
                columns.markChildrenSyncPending();
                for (var mongoCollectionField : columns) {
                    if (!mongoCollectionField.getColumns().isEmpty()) {
                        stack.add(mongoCollectionField.getColumns());
                    }
                }
            }
        }

        // The TreeMap yields keys in sorted order, so a parent path such as "a" comes before
        // "a.b". A parent therefore gets its own type before any child path reaches it.
        for (var value : fieldInfoMap.values()) {
            String[] names = value.getNames();
            MongoCollectionField field = null;
            // The names are walked as a path: the first finds or creates a top-level column, and
            // each later one finds or creates a sub-column of the previous field. Only newly
            // created fields take this entry's type and names; an existing field keeps its earlier
            // type.
            for (String name : names) {
                if (field == null) {
                    field = modelCollection.getColumns().get(name);
                    if (field == null) {
                        field = modelCollection.getColumns().createOrGet(name);
                        field.setDasType(MongoTypesHelper.createDasType(value));
                        field.setRealName(name);
                        field.setOwnName(value.getName());
                    }
                } else {
                    MongoCollectionField subfield = field.getColumns().get(name);
                    if (subfield == null) {
                        field = field.getColumns().createOrGet(name);
                        field.setDasType(MongoTypesHelper.createDasType(value));
                        field.setRealName(name);
                        field.setOwnName(value.getName());
                    } else {
                        field = subfield;
                    }
                }
                // Every field along the path is reset, so any column still pending afterwards was
                // not seen in this sample.
                field.resetSyncPending();
            }
        }

        // Only the top-level column family is pruned here.
        modelCollection.getColumns().removeSyncPendingChildren();
        modelCollection.resetSyncPending();
    }

    /**
     * Recursively records every key of a nested document under its dotted path, analyzing each
     * value. Arrays and documents found inside are walked further with the extended path.
     */
    private void introspectInnerDocument(Document innerDoc, String key, List<String> fieldNames, Map<String, MongoFieldInfo> fieldInfoMap) {
        for (var currentKey : innerDoc.keySet()) {
            String kk = key + "." + currentKey;
            if (!fieldNames.contains(kk)) {
                fieldNames.add(kk);
            }
            var value = innerDoc.get(currentKey);
            fieldInfoMap.computeIfAbsent(kk, k -> new MongoFieldInfo(k, currentKey)).analyzeValue(value);
            if (value instanceof List) {
                var innerList = (List<?>) value;
                introspectInnerList(innerList, kk, fieldNames, fieldInfoMap);
            }
            if (value instanceof Document) {
                var innerDoc2 = (Document) value;
                introspectInnerDocument(innerDoc2, kk, fieldNames, fieldInfoMap);
            }
        }
    }

    /**
     * Scalar elements add nothing. Nested arrays are flattened under the same key, so matrix:
     * [[{x: 1}]] yields matrix.x.
     */
    private void introspectInnerList(List<?> list, String key, List<String> fieldNames, Map<String, MongoFieldInfo> fieldInfoMap) {
        for (var value2 : list) {
            if (value2 instanceof Document) {
                var innerDoc2 = (Document) value2;
                introspectInnerDocument(innerDoc2, key, fieldNames, fieldInfoMap);
            }
            if (value2 instanceof List) {
                var innerList2 = (List<?>) value2;
                introspectInnerList(innerList2, key, fieldNames, fieldInfoMap);
            }
        }
    }

}
