package com.obriro.database.dialects.generic.introspection;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.obriro.database.dialects.generic.introspection.loaders.DatabaseLoader;
import com.obriro.database.dialects.generic.introspection.loaders.EventLoader;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.SchemaLoader;
import com.obriro.database.dialects.generic.introspection.loaders.TableLoader;
import com.obriro.database.dialects.generic.introspection.loaders.TriggerLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericKeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericTriggerLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.MetaDataDatabaseLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.MetaDataSchemaLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.MetaDataTableLoader;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericEvent;
import com.obriro.database.dialects.generic.model.GenericForeignKey;
import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericLikeColumn;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.dialects.generic.model.GenericTablePartition;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.introspection.IntrospectionUtil;
import com.obriro.database.introspection.Introspector;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicLikePartition;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableOrView;
import com.obriro.database.model.basic.BasicTableSubpartition;
import com.obriro.database.model.basic.BasicTrigger;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.ModifiableFamily;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.types.TypeService;
import com.obriro.database.util.TimeMark;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.util.Collections.emptySet;
import static java.util.Objects.requireNonNull;

public class GenericIntrospector implements Introspector<Connection, JdbcDataSource, GenericModel, GenericIntrospector.IntrospectionContext> {

    private static final Logger LOG = Logger.getInstance(GenericIntrospector.class);
    private static final String NOTIFICATION_GROUP = "DataSource Introspection";


    public static final String TABLE_NAME = "TABLE_NAME";
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final String TYPE_NAME = "TYPE_NAME";
    public static final String COLUMN_SIZE = "COLUMN_SIZE";
    public static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
    public static final String PLACEHOLDER_PRIMARY_KEY_NAME = "Primary key";

    public static class IntrospectionContext extends com.obriro.database.introspection.IntrospectionContext<Connection, JdbcDataSource> {
        private static final Logger LOG = Logger.getInstance(IntrospectionContext.class);

        @NotNull
        private final JdbcIntrospectionSettings introspectionSettings;
        @NotNull
        private final Map<String, Integer> failuresByCode = new HashMap<>();


        public IntrospectionContext(final @NotNull Connection connection,
                                    final @NotNull JdbcDataSource dataSource,
                                    final @NotNull Project project,
                                    final @NotNull JdbcIntrospectionSettings introspectionSettings) {
            super(connection, dataSource, project);
            this.introspectionSettings = introspectionSettings;
        }

        public @NotNull JdbcIntrospectionSettings getIntrospectionSettings() {
            return introspectionSettings;
        }

        public void registerFailure(@NotNull String code, @Nullable String details, @Nullable Throwable exception) {
            int failuresSoFar = failuresByCode.merge(code, 1, Integer::sum);
            LOG.warn("Registered failure with code '" + code + "' (total failures: " + failuresSoFar + "). Details: " + (details != null ? details : "n/a"), exception);
        }

        public boolean wasFailedPreviously(@NotNull String code) {
            return failuresByCode.get(code) instanceof Integer integer && integer > 0;
        }

        @Override
        public String toString() {
            return "IntrospectionContext{" +
                    "introspectionSettings=" + introspectionSettings +
                    ", failuresByCode=" + failuresByCode +
                    '}';
        }
    }

    protected static final String[] TABLE_TYPES = {
            "TABLE",
            "BASE TABLE",
            "SYSTEM TABLE",
            "GLOBAL TEMPORARY",
            "LOCAL TEMPORARY",
            "PARTITIONED TABLE"
    };
    protected static final Set<String> TABLE_TYPES_TEMPORARY = Set.of("GLOBAL TEMPORARY", "LOCAL TEMPORARY");
    private static final String[] VIEW_TYPES = {
            "VIEW",
            "SYSTEM VIEW",
            "MATERIALIZED VIEW"
    };
    private static final String TABLE_TYPE_TABLE = "TABLE";
    private static final String TABLE_TYPE_VIEW = "VIEW";
    protected static final String TABLE_TYPE_SYSTEM_TABLE = "SYSTEM TABLE";

    private static final String TABLE_TYPE_GLOBAL_TEMPORARY = "GLOBAL TEMPORARY";
    private static final String TABLE_TYPE_LOCAL_TEMPORARY = "LOCAL TEMPORARY";
    private static final String TABLE_TYPE_ALIAS = "ALIAS";
    private static final String TABLE_TYPE_SYNONYM = "SYNONYM";
    private static final String TABLE_TYPE_BASE_TABLE = "BASE TABLE";
    private static final String TABLE_TYPE_SYSTEM_VIEW = "SYSTEM VIEW";
    private static final String TABLE_TYPE_MATERIALIZED_VIEW = "MATERIALIZED VIEW";
    private static final String TABLE_TYPE_INDEX = "INDEX";
    private static final String TABLE_TYPE_SYSTEM_INDEX = "SYSTEM INDEX";
    private static final String TABLE_TYPE_SEQUENCE = "SEQUENCE";
    private static final String TABLE_TYPE_TYPE = "TYPE";
    private static final String TABLE_TYPE_PARTITIONED_TABLE = "PARTITIONED TABLE";


    @Override
    public @NotNull GenericModel initialize(@NotNull JdbcDataSource dataSource) {
        DasModel model = dataSource.getModel();
        if (model instanceof GenericModel) {
            GenericModel genericModel = (GenericModel) model;
            genericModel.getRoot().setDbms(dataSource.getDbms());
            return genericModel;
        }
        GenericModel genericModel = GenericModelImpl.META.newModel();
        genericModel.getRoot().setDbms(dataSource.getDbms());

        return genericModel;
    }

    @Override
    public @NotNull IntrospectionContext createContext(@NotNull Connection connection, @NotNull JdbcDataSource dataSource, @NotNull Project project) {
        JdbcIntrospectionSettings introspectionSettings = (JdbcIntrospectionSettings) AbstractDataSource.getIntrospectionSettings(dataSource).clone();
        return new IntrospectionContext(connection, dataSource, project, introspectionSettings);
    }

    @Override
    public void introspect(@NotNull IntrospectionContext context, @NotNull GenericModel model) {
        EnumSet<IntrospectionObjectType> supportedIntrospectionObjectTypes = getSupportedIntrospectionObjectTypes();
        context.getIntrospectionSettings().getIntrospectableDbObjectTypes().removeIf(type -> !supportedIntrospectionObjectTypes.contains(type));
        try {
            introspectDataSource(context, model);
        } catch (SQLException e) {
            String message = "Introspection of the data source %s failed".formatted(context.getDataSource().getDistinctiveName());
            GenericIntrospector.LOG.warn(message, e);
            if (model.getRoot() instanceof IntrospectionErrorAware root) {
                root.setIntrospectionError(e);
            }
            Notification notification = NotificationGroupManager.getInstance()
                    .getNotificationGroup(NOTIFICATION_GROUP)
                    .createNotification(NOTIFICATION_GROUP, message, NotificationType.ERROR);
            notification
                    .notify(context.getProject());
        }
    }

    protected boolean isFastIntrospectionModeEnabled(@NotNull IntrospectionContext introspectionContext) {
        return introspectionContext.getIntrospectionSettings().isFastMode();
    }

    protected void introspectDataSource(@NotNull IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
        TimeMark timeMark = TimeMark.mark();
        LOG.info("Data Source '" + context.getDataSource().getDisplayName() + "' introspection started:: " +
                "dbms = " + model.getRoot().getDbms() +
                ", introspection settings = " + context.getIntrospectionSettings());
        introspectDatabases(context, model);

        LOG.info("Data Source '" + context.getDataSource().getDisplayName() + "' introspection finished:: " +
                TimeMark.elapsedNowString(timeMark));
    }

    protected void introspectDatabases(@NotNull IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
        NamedFamily<? extends GenericDatabase> databases = model.getRoot().getDatabases();
        @NotNull ObjectPath objectPath = ObjectPathUtil.pathToRoot(model.getRoot());
        @Nullable Map<String, Boolean> scope = IntrospectionUtil.getIntrospectionModeMap(objectPath, ObjectKind.DATABASE, context);
        boolean fullIntrospection = scope == null;
        databases.forEach(it -> {
            if (fullIntrospection || Boolean.TRUE.equals(scope.get(it.getName()))) {
                it.setSyncPending(true);
            }
        });
        List<GenericDatabase> databasesToProceed = new ArrayList<>();
        Pattern catalogPattern = context.getIntrospectionSettings().getCatalogPattern();
        try (DatabaseLoader loader = loadDatabases(context, model)) {
            while (loader.next()) {
                String catalogName = loader.getDatabaseName();
                Boolean scopeSingle = fullIntrospection ? null : scope.get(catalogName);
                if ((fullIntrospection && IntrospectionUtil.isSuitableForIntrospection(catalogPattern, catalogName)) || (!fullIntrospection && scopeSingle != null)) {
                    GenericDatabase database = databases.get(catalogName);
                    boolean knownObject = database != null;
                    if (!knownObject) {
                        database = databases.createOrGet(catalogName);
                    }
                    if (!knownObject || !Boolean.FALSE.equals(scopeSingle)) {
                        database.clearIntrospectionError();
                    }
                    databasesToProceed.add(database);
                    database.setIntrospectionState(IntrospectionState.PENDING);
                }
            }
        }
        databases.sort(Comparator.comparing(BasicElement::getDisplayName));

        for (GenericDatabase database : databasesToProceed) {
            database.setIntrospectionState(IntrospectionState.RUNNING);
            introspectDatabase(context, database);
            database.resetSyncPending();
            database.setIntrospectionState(IntrospectionState.COMPLETE);
        }

        databases.removeSyncPendingChildren();

    }

    protected DatabaseLoader loadDatabases(@NotNull IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
        Connection connection = context.getConnection();
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet rs = metaData.getCatalogs();
        return new MetaDataDatabaseLoader(rs);
    }

    protected void introspectDatabase(@NotNull IntrospectionContext context, @NotNull GenericDatabase database) throws SQLException {
        TypeService typeService = requireNonNull(TypeService.findByDbms(requireNonNull(database.getRoot()).getDbms()));
        try {
            typeService.preloadDataTypeSpecifications(context.getConnection(), database);
        } catch (SQLException e) {
            database.setIntrospectionError(e);
            LOG.warn("Could not preload data type specifications for database " + database.getName() + ", the introspection will be continued without it...", e);
        }
        ProgressManager.progress2("Database " + database.getName());
        try {
            introspectSchemas(context, database);
        } finally {
            typeService.cleanupPreloadedDataTypeSpecifications();
        }
    }

    protected void introspectSchemas(@NotNull IntrospectionContext context, @NotNull GenericDatabase database) throws SQLException {
        NamedFamily<? extends GenericSchema> schemas = database.getSchemas();
        @NotNull ObjectPath objectPath = ObjectPathUtil.pathToRoot(database);
        @Nullable Map<String, Boolean> scope = IntrospectionUtil.getIntrospectionModeMap(objectPath, ObjectKind.SCHEMA, context);
        boolean fullIntrospection = scope == null;
        schemas.forEach(it -> {
            if (fullIntrospection || Boolean.TRUE.equals(scope.get(it.getName()))) {
                it.setSyncPending(true);
            }
        });

        List<GenericSchema> schemasToProceed = new ArrayList<>();
        Pattern schemaPattern = context.getIntrospectionSettings().getSchemaPattern();
        Set<String> filterSchemas = getAccessibleSchemas(context, database);
        try (SchemaLoader loader = loadSchemas(context, database)) {
            while (loader.next()) {
                String schemaName = loader.getSchemaName();
                Boolean scopeSingle = fullIntrospection ? null : scope.get(schemaName);
                if (((fullIntrospection && IntrospectionUtil.isSuitableForIntrospection(schemaPattern, schemaName)) || (!fullIntrospection && scopeSingle != null))
                        && (filterSchemas == null || filterSchemas.contains(schemaName))) {
                    GenericSchema schema = schemas.get(schemaName);
                    boolean knownObject = schema != null;
                    if (!knownObject) {
                        schema = schemas.createOrGet(schemaName);
                    }
                    if (!knownObject || !Boolean.FALSE.equals(scopeSingle)) {
                        schema.clearIntrospectionError();
                    }
                    schemasToProceed.add(schema);
                    schema.setIntrospectionState(IntrospectionState.PENDING);
                }
            }
        } catch (SQLException e) {
            database.setIntrospectionError(e);
            LOG.warn("Could not get access to schemas in catalog: " + database.getName(), e);
            return;
        }
        schemas.sort(Comparator.comparing(BasicElement::getDisplayName));
        for (GenericSchema schema : schemasToProceed) {
            if (context.isDeepMode()) {
                schema.setIntrospectionState(IntrospectionState.RUNNING);
                try {
                    introspectSchema(context, schema);
                } catch (SQLException e) {
                    schema.setIntrospectionError(e);
                    LOG.warn("Could not introspect schema " + schema.getName() + " in catalog: " + database.getName(), e);
                }
            }
            schema.resetSyncPending();
            schema.setIntrospectionState(IntrospectionState.COMPLETE);
        }
        schemas.removeSyncPendingChildren();
    }

    protected SchemaLoader loadSchemas(@NotNull IntrospectionContext context, @NotNull GenericDatabase database) throws SQLException {
        Connection connection = context.getConnection();
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet rs = metaData.getSchemas(database.getName(), "%");
        return new MetaDataSchemaLoader(rs);
    }

    protected void introspectSchema(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        boolean fastMode = isFastIntrospectionModeEnabled(context);
        ProgressManager.progress2("Schema " + schema.getDatabase().getName() + "." + schema.getName() + (fastMode ? " (fast mode)" : ""));
        introspectTables(context, schema);
        introspectViews(context, schema);

        EnumSet<IntrospectionObjectType> introspectableTypes = context.getIntrospectionSettings().getIntrospectableDbObjectTypes();
        if (fastMode) {
            introspectColumns(context, schema, null);
            if (introspectableTypes.contains(IntrospectionObjectType.INDICES)) {
                introspectIndices(context, schema, null);
            } else {
                schema.getTables().forEach(t -> t.getIndices().clear());
            }
            if (introspectableTypes.contains(IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS)) {
                introspectKeys(context, schema, null);
                schema.getTables().forEach(this::updateIndices);
            } else {
                schema.getTables().forEach(t -> t.getKeys().clear());
            }
            if (introspectableTypes.contains(IntrospectionObjectType.FOREIGN_KEYS)) {
                introspectForeignKeys(context, schema, null);
            } else {
                schema.getTables().forEach(t -> t.getForeignKeys().clear());
            }

            if (introspectableTypes.contains(IntrospectionObjectType.TRIGGERS)) {
                introspectTriggers(context, schema, null);
            } else {
                schema.getTables().forEach(t -> t.getTriggers().clear());
            }
            JBIterable.of(schema.getTables(), schema.getViews()).flatten(Family::jbi).forEach(t -> t.getChecks().clear());
        }

        if (introspectableTypes.contains(IntrospectionObjectType.SEQUENCES)) {
            introspectSequences(context, schema);
        } else {
            schema.getSequences().clear();
        }
        if (introspectableTypes.contains(IntrospectionObjectType.ROUTINES)) {
            introspectRoutines(context, schema);
        } else {
            schema.getRoutines().clear();
        }
        if (introspectableTypes.contains(IntrospectionObjectType.EVENTS)) {
            introspectEvents(context, schema);
        } else {
            schema.getEvents().clear();
        }

        schema.setIntrospectionTimestamp(Instant.now());
    }

    @SuppressWarnings("all")
    private void introspectEvents(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        NamedFamily<? extends GenericEvent> events = schema.getEvents();
        events.markChildrenSyncPending();

        try (EventLoader l = loadEvents(context, schema)) {
            while (l.next()) {
                EventLoader.Event e = l.getEvent();

                GenericEvent modelEvent = events.createOrGet(e.name());
                GenericEvent event = modelEvent;

                event.setName(e.name());
                event.setEventType(e.type());
                event.setEventBody(e.body());
                event.setSource(e.definition());
                event.setComment(e.comment());
                event.setStatus(e.status());

                event.resetSyncPending();
            }
        } catch (SQLException e) {
            LOG.warn("Introspection of events of the schema %s failed".formatted(schema.getName()), e);
        }
        events.removeSyncPendingChildren();
    }

    protected EventLoader loadEvents(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        return new EventLoader() {
            @Override
            public boolean next() throws SQLException {
                return false;
            }

            @Override
            public void close() throws SQLException {

            }

            @Override
            public Event getEvent() {
                return null;
            }
        };
    }

    protected void updateIndices(@NotNull GenericTable table) {
    }

    @NotNull
    protected Map<String, String> fetchViewSources(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        return Map.of();
    }

    protected void introspectTables(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        boolean skipPartitions = !context.getIntrospectionSettings().getIntrospectableDbObjectTypes().contains(IntrospectionObjectType.PARTITIONS);
        TimeMark timeMark = TimeMark.mark();
        Map<String, TablePartitionInfo> partitions = fetchTablePartitions(context, schema, skipPartitions);
        LOG.info("Data Source '" + context.getDataSource().getDisplayName() + "' fetched table partitions (skipPartitions = " + skipPartitions + ") in " + TimeMark.elapsedNowString(timeMark));
        timeMark = TimeMark.mark();
        Map<String, String> extraDdl = fetchTableExtraDdl(context, schema);
        LOG.info("Data Source '" + context.getDataSource().getDisplayName() + "' fetched extra ddl in " + TimeMark.elapsedNowString(timeMark));

        NamedFamily<? extends GenericTable> tables = schema.getTables();
        tables.markChildrenSyncPending();
        tables.forEach(t -> {
            t.getPartitions().markChildrenSyncPending();
        });
        Set<String> filterObjects = getAccessibleObjects(context, schema, ObjectKind.TABLE);

        try (TableLoader loader = loadTables(context, schema, TABLE_TYPES)) {
            while (loader.next()) {
                String tableDatabaseName = loader.getDatabaseName();
                String tableSchemaName = loader.getSchemaName();
                String tableName = loader.getTableName();
                String tableType = loader.getType();
                String tableRemarks = loader.getRemarks();
                if (filterObjects != null && !filterObjects.contains(tableName)) {
                    LOG.info("Filtered out table: " + schema.getName() + "." + tableName);
                    continue;
                }
                if (skipPartitions && partitions.containsKey(tableName)) {
                    continue;
                }

                TablePartitionInfo tablePartitionInfo = partitions.get(tableName);
                while (tablePartitionInfo != null && tablePartitionInfo.hasParentPartition()) {
                    tablePartitionInfo = tablePartitionInfo.parentPartition;
                }
                boolean isPartition = (tablePartitionInfo != null);

                GenericTable table;

                if (isPartition) {
                    TablePartitionInfo partitionInfo = partitions.get(tableName);

                    table = tables.get(partitionInfo.tableName);
                    if (table == null) {
                        table = tables.createOrGet(partitionInfo.tableName);
                        table.setSyncPending(true);
                    }

                    table.setPartitionKey(partitionInfo.partitionKey);
                    table.setPartitionsDdl(partitionInfo.extra);

                    GenericTablePartition partition = table.getPartitions().createOrGet(tableName);
                    partition.setName(tableName);
                    partition.setExpression(partitionInfo.expression);
                    partition.setEstimatedCount(partitionInfo.estimatedRowCount);
                    partition.setSubpartitionKey(partitionInfo.partitionKey);
                    partition.setComment(tableRemarks);

                    if (!tablePartitionInfo.subpartitions.isEmpty()) {
                        partition.getSubpartitions().markChildrenSyncPending();
                        for (TablePartitionInfo subpartDto : tablePartitionInfo.subpartitions) {
                            GenericIntrospector.createSubpartitions(subpartDto, partition);
                        }
                        partition.getSubpartitions().removeSyncPendingChildren();
                    }
                    partition.resetSyncPending();
                } else {
                    table = tables.createOrGet(tableName);
                    table.setTemporary(TABLE_TYPES_TEMPORARY.contains(tableType));
                    table.setSystem(TABLE_TYPE_SYSTEM_TABLE.equals(tableType));
                    table.setComment(tableRemarks);
                    if (!isFastIntrospectionModeEnabled(context)) {
                        introspectTable(context, table);
                    }
                    table.resetSyncPending();
                }
                if (extraDdl.containsKey(tableName)) {
                    table.setExtraDdl(extraDdl.get(tableName));
                }
            }
        }
        tables.removeSyncPendingChildren();
        tables.forEach(t -> {
            NamedFamily<? extends GenericTablePartition> tablePartitions = t.getPartitions();

            Queue<NamedFamily<? extends BasicLikePartition>> subpartitionsFamiliesQueue = new ArrayDeque<>();
            subpartitionsFamiliesQueue.add(tablePartitions);

            while (!subpartitionsFamiliesQueue.isEmpty()) {
                NamedFamily<? extends BasicLikePartition> partitionSubpartitions = subpartitionsFamiliesQueue.poll();
                partitionSubpartitions.removeSyncPendingChildren();
                partitionSubpartitions.sort(Comparator.comparing(BasicElement::getDisplayName));
                partitionSubpartitions.forEach(subpartition -> {
                    NamedFamily<? extends BasicTableSubpartition> innerSubpartitions = subpartition.getSubpartitions();
                    if (!innerSubpartitions.isEmpty()) {
                        subpartitionsFamiliesQueue.add(innerSubpartitions);
                    }
                });
            }
        });
        tables.sort(Comparator.comparing(BasicElement::getDisplayName));
    }


    protected TableLoader loadTables(@NotNull IntrospectionContext context, @NotNull GenericSchema schema,
                                     @Nullable String[] tableTypes)
            throws SQLException {
        Connection connection = context.getConnection();
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet rs = metaData.getTables(
                getDatabaseName(schema),
                schema.getName(),
                "%", tableTypes);
        return new MetaDataTableLoader(rs);
    }

    private static void createSubpartitions(TablePartitionInfo tablePartitionInfo, BasicLikePartition partition) {
        BasicTableSubpartition subpartition = partition.getSubpartitions().createOrGet(tablePartitionInfo.partitionName);
        subpartition.setExpression(tablePartitionInfo.expression);
        subpartition.setEstimatedCount(tablePartitionInfo.estimatedRowCount);
        subpartition.setSubpartitionKey(tablePartitionInfo.partitionKey);
        subpartition.getSubpartitions().markChildrenSyncPending();
        for (TablePartitionInfo childPartition : tablePartitionInfo.subpartitions) {
            createSubpartitions(childPartition, subpartition);
        }
        subpartition.getSubpartitions().removeSyncPendingChildren();
        subpartition.getSubpartitions().sort(Comparator.comparing(BasicElement::getDisplayName));

        subpartition.resetSyncPending();
    }

    @NotNull
    protected Map<String, TablePartitionInfo> fetchTablePartitions(@NotNull IntrospectionContext context,
                                                                   @NotNull GenericSchema schema,
                                                                   boolean partitionNamesOnly) {
        return Map.of();
    }

    @NotNull
    protected Map<String, String> fetchTableExtraDdl(@NotNull IntrospectionContext context,
                                                     @NotNull GenericSchema schema) {
        return Map.of();
    }

    protected static class TablePartitionInfo {
        private final @NotNull String tableName;
        private final @NotNull String partitionName;
        private final @NotNull String partitionKey;
        private final @NotNull String expression;
        private final long estimatedRowCount;
        private String extra;
        private TablePartitionInfo parentPartition = null;
        private final List<TablePartitionInfo> subpartitions = new ArrayList<>();

        public TablePartitionInfo(@NotNull String tableName,
                                  @NotNull String partitionName,
                                  @NotNull String partitionKey,
                                  @NotNull String expression,
                                  long estimatedRowCount,
                                  @Nullable String extra) {
            this.tableName = tableName;
            this.partitionName = partitionName;
            this.partitionKey = partitionKey;
            this.expression = expression;
            this.estimatedRowCount = estimatedRowCount;
            this.extra = extra;
        }

        public static TablePartitionInfo createPartitionNameOnly(@NotNull String partitionName) {
            return new TablePartitionInfo("", partitionName, "", "", 0, null);
        }

        public @NotNull String getTableName() {
            return tableName;
        }

        public @NotNull String getPartitionName() {
            return partitionName;
        }

        public String getPartitionKey() {
            return partitionKey;
        }

        public String getExpression() {
            return expression;
        }

        public long getEstimatedRowCount() {
            return estimatedRowCount;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }

        public void addSubpartitions(@NotNull List<TablePartitionInfo> tpi) {
            subpartitions.addAll(tpi);
            tpi.forEach(x -> x.parentPartition = this);
        }

        public boolean hasParentPartition() {
            return parentPartition != null;
        }

        public List<TablePartitionInfo> getSubpartitions() {
            return subpartitions;
        }
    }

    protected void introspectTable(@NotNull IntrospectionContext context,
                                   @NotNull GenericTable table) throws SQLException {
        ProgressManager.progress2("Table " + table.getDatabase().getName() + "." + getSchemaName(table) + "." + table.getName());
        introspectColumns(context, null, table);
        EnumSet<IntrospectionObjectType> introspectableTypes = context.getIntrospectionSettings().getIntrospectableDbObjectTypes();

        if (introspectableTypes.contains(IntrospectionObjectType.INDICES)) {
            introspectIndices(context, null, table);
        } else {
            table.getIndices().clear();
        }
        if (introspectableTypes.contains(IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS)) {
            introspectKeys(context, null, table);
            updateIndices(table);
        } else {
            table.getKeys().clear();
        }

        if (introspectableTypes.contains(IntrospectionObjectType.FOREIGN_KEYS)) {
            introspectForeignKeys(context, null, table);
        } else {
            table.getForeignKeys().clear();
        }

        if (introspectableTypes.contains(IntrospectionObjectType.TRIGGERS)) {
            introspectTriggers(context, null, table);
        } else {
            table.getTriggers().clear();
        }
    }

    protected void introspectViews(@NotNull IntrospectionContext context, @NotNull GenericSchema schema)
            throws SQLException {
        Map<String, String> viewSources = context.getIntrospectionSettings().getIntrospectableDbObjectTypes().contains(IntrospectionObjectType.VIEW_SOURCES)
                ? fetchViewSources(context, schema)
                : Map.of();
        NamedFamily<? extends GenericView> views = schema.getViews();
        views.markChildrenSyncPending();
        Set<String> filterObjects = getAccessibleObjects(context, schema, ObjectKind.VIEW, ObjectKind.MAT_VIEW);
        try (TableLoader loader = loadTables(context, schema, VIEW_TYPES)) {
            while (loader.next()) {
                String tableDatabaseName = loader.getDatabaseName();
                String tableSchemaName = loader.getSchemaName();
                String tableName = loader.getTableName();
                String tableType = loader.getType();
                String tableRemarks = loader.getRemarks();
                if (filterObjects != null && !filterObjects.contains(tableName)) {
                    LOG.info("Filtered out view: " + schema.getName() + "." + tableName);
                    continue;
                }

                GenericView view = views.createOrGet(tableName);
                view.setComment(tableRemarks);
                view.setSystem(TABLE_TYPE_SYSTEM_VIEW.equals(tableType));
                view.setMaterialized(TABLE_TYPE_MATERIALIZED_VIEW.equals(tableType));
                view.setSource(viewSources.get(view.getName()));
                if (!isFastIntrospectionModeEnabled(context)) {
                    introspectView(context, view);
                }
                view.resetSyncPending();
            }
        }

        views.removeSyncPendingChildren();
        views.sort(Comparator.comparing(BasicElement::getDisplayName));
    }

    protected void introspectView(@NotNull IntrospectionContext context,
                                  @NotNull GenericView view) throws SQLException {
        ProgressManager.progress2("View " + view.getDatabase().getName() + "." + view.getSchema().getName() + "." + view.getName());
        introspectColumns(context, view.getSchema(), view);
        if (context.getIntrospectionSettings().getIntrospectableDbObjectTypes().contains(IntrospectionObjectType.TRIGGERS)) {
            introspectTriggers(context, null, view);
        } else {
            view.getTriggers().clear();
        }
    }


    @SuppressWarnings("CaughtExceptionImmediatelyRethrown")
    protected void introspectColumns(@NotNull IntrospectionContext context,
                                     @Nullable GenericSchema schema,
                                     @Nullable GenericLikeTable table) throws SQLException {
        if (schema == null && table == null) {
            throw new RuntimeException("Must be defined schema or table!");
        }
        if (schema == null) {
            schema = requireNonNull(table).getSchema();
        }
        String qCatalog = getDatabaseName(requireNonNull(schema));
        String qSchema = table != null ? getSchemaName(table) : requireNonNull(schema).getName();
        String tablePattern = table == null ? "%" : table.getName();
        DatabaseMetaData metaData = context.getConnection().getMetaData();
        Dbms dbms = schema.getModel().getRoot().getDbms();
        TypeService typeService = requireNonNull(TypeService.findByDbms(dbms));

        Map<DataTypeColumnKey, ? extends ColumnInfo> typeByTableAndColumn;
        try {
            typeByTableAndColumn = typeService.getDataTypeSpecifications(context.getConnection(), schema);
        } catch (SQLException e) {
            typeByTableAndColumn = Map.of();
            LOG.info("Can't retrieve type specifications from database for schema " + DatabaseDialect.EP.forDbms(dbms).getQualifiedName(schema, false), e);
            schema.setIntrospectionError(e);
        }
        try (ResultSet rs = metaData.getColumns(qCatalog, qSchema, tablePattern, "%")) {
            int columnTableName = rs.findColumn(TABLE_NAME);
            int columnColumnName = rs.findColumn(COLUMN_NAME);
            int columnDataType = rs.findColumn(DATA_TYPE);
            int columnTypeName = rs.findColumn(TYPE_NAME);
            int columnColumnSize = rs.findColumn(COLUMN_SIZE);
            int columnDecimalDigits = rs.findColumn(DECIMAL_DIGITS);
            int columnRemarks = rs.findColumn("REMARKS");
            int columnColumnDef = rs.findColumn("COLUMN_DEF");
            int columnOrdinalPosition = rs.findColumn("ORDINAL_POSITION");
            int columnIsNullable = rs.findColumn("IS_NULLABLE");
            int columnIsAutoIncrement = rs.findColumn("IS_AUTOINCREMENT");
            int columnIsGenerated = rs.findColumn("IS_GENERATEDCOLUMN");

            Map<String, PositionedNamedFamily<? extends GenericLikeColumn>> tablenameColumnsMap = new HashMap<>();

            while (rs.next()) {
                //DATA_TYPE short => SQL type from java.sql.Types
                String tableNameValue = rs.getString(columnTableName);
                if (!tablenameColumnsMap.containsKey(tableNameValue)) {
                    GenericLikeTable table1 = schema.getTables().get(tableNameValue);
                    if (table1 == null) {
                        //if table not found, trying find View
                        table1 = schema.getViews().get(tableNameValue);
                        if (table1 == null) {
                            continue;
                        }
                    }
                    PositionedNamedFamily<? extends GenericLikeColumn> columns = table1.getColumns();
                    columns.markChildrenSyncPending();
                    tablenameColumnsMap.put(tableNameValue, columns);
                }
                String columnName = rs.getString(columnColumnName);

                GenericLikeColumn column = tablenameColumnsMap.get(tableNameValue).createOrGet(columnName);
                DataTypeColumnKey dataTypeColumnKey = DataTypeColumnKey.of(tableNameValue, column.getName());

                Map<String, Object> properties = new HashMap<>();
                properties.put(TYPE_NAME, rs.getString(columnTypeName));
                properties.put(COLUMN_SIZE, rs.getInt(columnColumnSize));
                properties.put(DECIMAL_DIGITS, rs.getInt(columnDecimalDigits));
                properties.put(DATA_TYPE, rs.getInt(columnDataType));

                ColumnInfo dataTypeForColumn = typeByTableAndColumn.getOrDefault(dataTypeColumnKey, null);
                column.setDasType(typeService.createDasType(dataTypeForColumn, properties));
                column.setComment(rs.getString(columnRemarks));
                column.setDefaultExpression(rs.getString(columnColumnDef));
                column.setPosition(rs.getShort(columnOrdinalPosition));
                column.setNotNull(!"YES".equals(rs.getString(columnIsNullable)));
                column.setComputed("YES".equals(rs.getString(columnIsGenerated)));

                if (column instanceof GenericTableColumn) {
                    GenericTableColumn gtc = (GenericTableColumn) column;
                    gtc.setAutoIncrement("YES".equals(rs.getString(columnIsAutoIncrement)));
                }
                column.resetSyncPending();
            }
            tablenameColumnsMap.values().forEach(ModifiableFamily::removeSyncPendingChildren);
        }
    }

    @SuppressWarnings("CaughtExceptionImmediatelyRethrown")
    protected void introspectIndices(@NotNull IntrospectionContext context,
                                     @Nullable GenericSchema schema,
                                     @Nullable GenericLikeTable table) throws SQLException {
        if (schema == null && table == null) {
            throw new RuntimeException("Must be defined schema or table!");
        }
        if (schema == null) {
            schema = requireNonNull(table).getSchema();
        }
        BasicDatabase database = table != null ? table.getDatabase() : requireNonNull(schema).getDatabase();
        String databaseName = requireNonNull(database).getName();
        String qSchema = table != null ? getSchemaName(table) : requireNonNull(schema).getName();
        String tableName = table == null ? null : table.getName();
        DatabaseMetaData metaData = context.getConnection().getMetaData();

        Map<String, Map<String, String>> indexColumnOptions = fetchIndexColumnOptions(context, schema, table);
        Map<String, String> indexMethods = fetchIndexAccessMethods(context, schema, table);
        if (table != null) {
            try (ResultSet rs = metaData.getIndexInfo(databaseName, qSchema, tableName, false, true)) {
                doIntrospectIndices(rs, schema, indexColumnOptions, indexMethods);
            } catch (SQLException e) {
                LOG.warn("Introspection of indices of the table %s failed".formatted(table.getName()), e);
            }
        } else {
            try (PreparedStatement statement = prepareStatementForGetIndexInfo(context, qSchema)) {
                if (statement != null) {
                    try (ResultSet rs = statement.executeQuery()) {
                        doIntrospectIndices(rs, schema, indexColumnOptions, indexMethods);
                    } catch (SQLException e) {
                        LOG.warn("Introspection of indices of the schema %s failed".formatted(schema.getName()), e);
                    }
                }
            }
        }
    }

    @NotNull
    protected Map<String, Map<String, String>> fetchIndexColumnOptions(@NotNull IntrospectionContext context,
                                                                       @Nullable GenericSchema schema,
                                                                       @Nullable GenericLikeTable table) {
        return Collections.emptyMap();
    }

    @NotNull
    protected Map<String, String> fetchIndexAccessMethods(@NotNull IntrospectionContext context,
                                                                @Nullable GenericSchema schema,
                                                                @Nullable GenericLikeTable table) {
        return Collections.emptyMap();
    }

    private void doIntrospectIndices(@Nullable ResultSet rs, @NotNull GenericSchema schema, Map<String, Map<String, String>> indexColumnOptions, Map<String, String> indexMethods)
            throws SQLException {
        if (rs == null) {
            return;
        }

        int columnTableName = rs.findColumn(TABLE_NAME);
        int columnIsNonUnique = rs.findColumn("NON_UNIQUE");
        int columnIndexName = rs.findColumn("INDEX_NAME");
        int columnType = rs.findColumn("TYPE");
        int columnColName = rs.findColumn("COLUMN_NAME");
        int columnDescFlag = rs.findColumn("ASC_OR_DESC");
        int columnFilterCondition = rs.findColumn("FILTER_CONDITION");

        Map<String, NamedFamily<? extends BasicIndex>> tablenameIndicesMap = new HashMap<>();
        Map<String, List<String>> indexColumnNamesMap = new HashMap<>();
        Map<String, Set<String>> indexReverseColumnNamesMap = new HashMap<>();

        while (rs.next()) {
            String indexName = rs.getString(columnIndexName);
            if (indexName == null) {
                continue;
            }

            String tableNameValue = rs.getString(columnTableName);
            if (!tablenameIndicesMap.containsKey(tableNameValue)) {
                GenericLikeTable genericLikeTable = schema.getTables().get(tableNameValue);
                if (genericLikeTable == null) {
                    continue;
                }
                NamedFamily<? extends BasicIndex> indices = genericLikeTable.getIndices();
                indices.markChildrenSyncPending();
                tablenameIndicesMap.put(tableNameValue, indices);
            }

            NamedFamily<? extends BasicIndex> indices = tablenameIndicesMap.get(tableNameValue);
            BasicIndex index = indices.get(indexName);
            if (index == null) {
                index = indices.createOrGet(indexName);
            }
            index.setUnique(!rs.getBoolean(columnIsNonUnique));
            index.setClustering(rs.getShort(columnType) == DatabaseMetaData.tableIndexClustered);
            index.setCondition(rs.getString(columnFilterCondition));

            if (index instanceof GenericIndex _index) {
                if (indexColumnOptions.containsKey(indexName) && _index.getColumnOptions().isEmpty()) {
                    _index.setColumnOptions(indexColumnOptions.get(indexName));
                }
                _index.setAccessMethod(indexMethods.get(indexName));
            }

            String indexKey = tableNameValue + '\u0000' + indexName;
            if (!indexColumnNamesMap.containsKey(indexKey)) {
                indexColumnNamesMap.put(indexKey, new ArrayList<>());
            }

            if (!indexReverseColumnNamesMap.containsKey(indexKey)) {
                indexReverseColumnNamesMap.put(indexKey, new HashSet<>());
            }

            String colName = rs.getString(columnColName);
            List<String> columnNames = indexColumnNamesMap.get(indexKey);
            columnNames.add(colName);
            index.setColumnNames(columnNames);

            String descFlag = rs.getString(columnDescFlag);
            if ("D".equals(descFlag)) {
                Set<String> strings = indexReverseColumnNamesMap.get(indexKey);
                strings.add(colName);
                index.setReverseColNames(strings);
            }

            index.resetSyncPending();
        }

        tablenameIndicesMap.values().forEach(indices -> {
            indices.removeSyncPendingChildren();
            indices.sort(Comparator.comparing(BasicIndex::getDisplayName));
        });
    }

    @Nullable
    protected PreparedStatement prepareStatementForGetIndexInfo(@NotNull IntrospectionContext context, @NotNull String schemaNameFilteringMask) throws SQLException {
        return null;
    }

    @SuppressWarnings("CaughtExceptionImmediatelyRethrown")
    protected void introspectKeys(@NotNull IntrospectionContext context,
                                  @Nullable GenericSchema schema,
                                  @Nullable GenericTable table) throws SQLException {
        if (schema == null && table == null) {
            throw new RuntimeException("Must be defined schema or table!");
        }
        if (schema == null) {
            schema = requireNonNull(table.getSchema());
        }
        if (table == null) {
            requireNonNull(schema).getTables().forEach(t -> t.getKeys().markChildrenSyncPending());
        } else {
            table.getKeys().markChildrenSyncPending();
        }

        try (KeyLoader loader = loadKeys(context, schema, table, KeyLoader.KeyType.PRIMARY_KEY)) {
            while (loader.next()) {
                KeyLoader.Key theKey = loader.getKey();
                String tableName = theKey.getTable();
                String keyName = theKey.getName();
                if (keyName == null) {
                    keyName = PLACEHOLDER_PRIMARY_KEY_NAME;
                }

                NamedFamily<? extends GenericKey> keys = schema.getTables().createOrGet(tableName).getKeys();
                GenericKey primaryKey = keys.createOrGet(keyName);
                primaryKey.setPrimary(true);
                primaryKey.setColumnNames(List.copyOf(theKey.getColumns()));
                primaryKey.resetSyncPending();
            }
        }
        try (KeyLoader loader = loadKeys(context, schema, table, KeyLoader.KeyType.UNIQUE_KEY)) {
            while (loader.next()) {
                KeyLoader.UniqueKey theKey = (KeyLoader.UniqueKey) loader.getKey();
                GenericKey uniqueKey = (GenericKey) schema.getTables().createOrGet(theKey.getTable()).getKeys().createOrGet(theKey.getName());
                uniqueKey.setDeferrable(Boolean.TRUE.equals(theKey.getDeferrable()));
                uniqueKey.setInitiallyDeferred(Boolean.TRUE.equals(theKey.getInitiallyDeferred()));
                uniqueKey.setColumnNames(List.copyOf(theKey.getColumns()));
                uniqueKey.resetSyncPending();
            }
        }
        schema.getTables().forEach(t -> {
            t.getKeys().removeSyncPendingChildren();
            t.getKeys().sort(Comparator.comparing(BasicElement::getDisplayName));
        });
    }

    @SuppressWarnings("CaughtExceptionImmediatelyRethrown")
    protected void introspectForeignKeys(@NotNull IntrospectionContext context,
                                         @Nullable GenericSchema schema,
                                         @Nullable GenericTable table) throws SQLException {
        if (schema == null && table == null) {
            throw new RuntimeException("Must be defined schema or table!");
        }
        if (schema == null) {
            schema = requireNonNull(table).getSchema();
        }
        if (table == null) {
            requireNonNull(schema).getTables().forEach(t -> t.getForeignKeys().markChildrenSyncPending());
        } else {
            table.getForeignKeys().markChildrenSyncPending();
        }
        try (KeyLoader loader = loadKeys(context, schema, table, KeyLoader.KeyType.FOREIGN_KEY)) {
            while (loader.next()) {
                KeyLoader.ForeignKey theKey = (KeyLoader.ForeignKey) loader.getKey();
                GenericTable tab = schema.getTables().createOrGet(theKey.getTable());
                String fkName = theKey.getName();
                GenericForeignKey foreignKey = tab.getForeignKeys().createOrGet(fkName);
                foreignKey.resetSyncPending();
                boolean otherDatabase = !Objects.equals(theKey.getCatalog(), theKey.getRefCatalog());
                boolean otherSchema = !Objects.equals(theKey.getSchema(), theKey.getRefSchema());
                if (otherSchema) {
                    foreignKey.setRefSchemaName(theKey.getRefSchema());
                }
                foreignKey.setRefTableName(theKey.getRefTable());

                foreignKey.setColumnNames(List.copyOf(theKey.getColumns()));
                foreignKey.setRefColumnNames(List.copyOf(theKey.getRefColumns()));
                foreignKey.setOnUpdate(theKey.getUpdateRule());
                foreignKey.setOnDelete(theKey.getDeleteRule());
                foreignKey.setDeferrable(Boolean.TRUE.equals(theKey.isDeferrable()));
                foreignKey.setInitiallyDeferred(Boolean.TRUE.equals(theKey.getInitiallyDeferred()));
            }
        }
        if (table == null) {
            schema.getTables().forEach(t -> {
                t.getForeignKeys().removeSyncPendingChildren();
                t.getForeignKeys().sort(Comparator.comparing(BasicElement::getDisplayName));
            });
        } else {
            table.getForeignKeys().removeSyncPendingChildren();
            table.getForeignKeys().sort(Comparator.comparing(BasicElement::getDisplayName));
        }
    }

    protected KeyLoader loadKeys(@NotNull IntrospectionContext context,
                                 @NotNull GenericSchema schema,
                                 @Nullable BasicTable table,
                                 @NotNull KeyLoader.KeyType keyType) throws SQLException {
        String schemaNameFilteringMask = requireNonNull(schema).getName();
        String databaseName = getDatabaseName(schema);
        String tableName = table != null ? table.getName() : null;
        return new GenericKeyLoader(keyType, context, databaseName, schemaNameFilteringMask, tableName);
    }

    protected void introspectTriggers(@NotNull IntrospectionContext context,
                                      @Nullable GenericSchema schema,
                                      @Nullable GenericLikeTable tableOrView
    ) throws SQLException {
        BasicDatabase database = tableOrView != null ? tableOrView.getDatabase() : requireNonNull(schema).getDatabase();
        String databaseName = tableOrView == null ? database.getName() : tableOrView.getDatabase().getName();
        String schemaName = tableOrView == null ? schema.getName() : tableOrView.getSchema().getName();

        if (tableOrView == null) {
            requireNonNull(schema).getTables().forEach(t -> t.getTriggers().markChildrenSyncPending());
        } else {
            tableOrView.getTriggers().markChildrenSyncPending();
        }
        if (schema == null) {
            schema = tableOrView.getSchema();
        }
        try (TriggerLoader loader = loadTriggers(context, schema, tableOrView)) {
            while (loader.next()) {
                TriggerLoader.Trigger theTrigger = loader.getTrigger();

                BasicTrigger trigger;
                if (tableOrView != null) {
                    trigger = (BasicTrigger) tableOrView.getTriggers().createOrGet(theTrigger.getName());
                } else {
                    BasicTableOrView triggerTableOrView = (BasicTableOrView) schema.getTables().get(theTrigger.getTableOrView());
                    if (triggerTableOrView == null) {
                        triggerTableOrView = (BasicTableOrView) schema.getViews().get(theTrigger.getTableOrView());
                    }
                    if (triggerTableOrView == null) {
                        LOG.warn("Could not find table or view " + theTrigger.getTableOrView()
                                + " while introspecting trigger " + theTrigger.getName()
                                + " (according to value in EVENT_OBJECT_TABLE column in information_schema.triggers)");
                        continue;
                    }
                    trigger = (BasicTrigger) triggerTableOrView.getTriggers().createOrGet(theTrigger.getName());
                }
                BasicTrigger modelTrigger = trigger;
                BasicTrigger genericTrigger = modelTrigger;
                genericTrigger.resetSyncPending();

                EnumSet<TrigEvent> triggerEvents = EnumSet.noneOf(TrigEvent.class);
                for (String em : theTrigger.getEventManipulation()) {
                    addTriggerEvent(triggerEvents, em);
                }
                genericTrigger.setEvents(triggerEvents);
                genericTrigger.setTurn(getTriggerTurn(theTrigger.getActionTiming(), theTrigger.getActionOrientation()));

                genericTrigger.setSource(theTrigger.getSource());
                genericTrigger.setCondition(theTrigger.getCondition());
            }
        } catch (SQLException e) {
            if (tableOrView != null) {
                LOG.info("Can't retrieve triggers from %s.%s.%s".formatted(
                        databaseName, schemaName, tableOrView.getName()), e);
            } else {
                LOG.info("Can't retrieve triggers from %s.%s".formatted(
                        databaseName, schemaName), e);
            }
        }

        if (tableOrView == null) {
            schema.getTables().forEach(t -> {
                t.getTriggers().removeSyncPendingChildren();
                t.getTriggers().sort(Comparator.comparing(BasicElement::getDisplayName));
            });
        } else {
            tableOrView.getTriggers().removeSyncPendingChildren();
            tableOrView.getTriggers().sort(Comparator.comparing(BasicElement::getDisplayName));
        }
    }

    protected TriggerLoader loadTriggers(@NotNull IntrospectionContext context,
                                         @NotNull GenericSchema schema,
                                         @Nullable BasicLikeTable table) throws SQLException {
        return new GenericTriggerLoader(context, requireNonNull(schema.getDatabase()).getName(), schema.getName(), table != null ? table.getName() : null);
    }

    protected void introspectRoutines(@NotNull IntrospectionContext context,
                                      @NotNull GenericSchema schema) throws SQLException {

        ProgressManager.progress2("Introspecting routines for schema " + schema.getName() + "...");

        NamedFamily<? extends GenericRoutine> routines = schema.getRoutines();
        routines.markChildrenSyncPending();

        doIntrospectRoutines(context, schema, routines);

        routines.removeSyncPendingChildren();
    }

    protected void doIntrospectRoutines(@NotNull IntrospectionContext context,
                                        @NotNull GenericSchema schema,
                                        @NotNull NamedFamily<? extends GenericRoutine> routines) {
    }

    protected String getDatabaseName(@NotNull GenericSchema schema) {
        return requireNonNull(schema.getDatabase()).getName();
    }

    protected String getSchemaName(@NotNull GenericLikeTable table) {
        return requireNonNull(table.getSchema()).getName();
    }

    protected TrigTurn getTriggerTurn(String actionTiming, String actionOrientation) {
        boolean rowAction;
        if ("ROW".equalsIgnoreCase(actionOrientation)) {
            rowAction = true;
        } else if ("STATEMENT".equalsIgnoreCase(actionOrientation)) {
            rowAction = false;
        } else {
            return null;
        }
        if ("BEFORE".equalsIgnoreCase(actionTiming)) {
            return rowAction ? TrigTurn.BEFORE_ROW : TrigTurn.BEFORE_STMT;
        } else if ("AFTER".equalsIgnoreCase(actionTiming)) {
            return rowAction ? TrigTurn.AFTER_ROW : TrigTurn.AFTER_STMT;
        } else if ("INSTEAD OF".equalsIgnoreCase(actionTiming)) {
            return rowAction ? TrigTurn.INSTEAD_OF : null;
        } else {
            return null;
        }
    }

    protected void addTriggerEvent(@NotNull EnumSet<TrigEvent> events, String eventManipulation) {
        if ("INSERT".equalsIgnoreCase(eventManipulation)) {
            events.add(TrigEvent.INSERT);
        } else if ("UPDATE".equalsIgnoreCase(eventManipulation)) {
            events.add(TrigEvent.UPDATE);
        } else if ("DELETE".equalsIgnoreCase(eventManipulation)) {
            events.add(TrigEvent.DELETE);
        } else if ("SELECT".equalsIgnoreCase(eventManipulation)) {
            events.add(TrigEvent.SELECT);
        } else if ("TRUNCATE".equalsIgnoreCase(eventManipulation)) {
            events.add(TrigEvent.TRUNCATE);
        }
    }

    @SuppressWarnings("SqlResolve")
    protected void introspectSequences(@NotNull IntrospectionContext context, @NotNull GenericSchema schema)
            throws SQLException {
        NamedFamily<? extends GenericSequence> sequences = schema.getSequences();
        sequences.markChildrenSyncPending();
        Set<String> filterObjects = getAccessibleObjects(context, schema, ObjectKind.SEQUENCE);
        try (PreparedStatement stmt =
                     context.getConnection().prepareStatement(
                             "SELECT * FROM information_schema.sequences WHERE sequence_catalog = ? AND sequence_schema = ?")) {
            stmt.setString(1, schema.getDatabase().getName());
            stmt.setString(2, schema.getName());
            try (ResultSet rs = stmt.executeQuery()) {
                int columnSequenceName = rs.findColumn("SEQUENCE_NAME");
                int columnStartValue = rs.findColumn("START_VALUE");
                int columnMinimumValue = rs.findColumn("MINIMUM_VALUE");
                int columnMaximumValue = rs.findColumn("MAXIMUM_VALUE");
                int columnIncrement = rs.findColumn("INCREMENT");
                int columnCycleOption = rs.findColumn("CYCLE_OPTION");
                while (rs.next()) {
                    String sequenceName = rs.getString(columnSequenceName);
                    if (filterObjects != null && !filterObjects.contains(sequenceName)) {
                        LOG.info("Filtered out sequence: " + schema.getName() + "." + sequenceName);
                        continue;
                    }
                    GenericSequence sequence = sequences.createOrGet(sequenceName);
                    ProgressManager.progress2("Sequence " + sequence.getDatabase().getName() + "."
                            + sequence.getSchema().getName() + "."
                            + sequence.getName());
                    BigInteger startValue = new BigInteger(rs.getString(columnStartValue));
                    BigInteger minimumValue = new BigInteger(rs.getString(columnMinimumValue));
                    BigInteger maximumValue = new BigInteger(rs.getString(columnMaximumValue));
                    BigInteger increment = new BigInteger(rs.getString(columnIncrement));
                    sequence.setSequenceSpecification(SequenceSpecification.of(minimumValue, startValue, increment, maximumValue));
                    sequence.setStartValue(startValue);
                    sequence.setCycled("YES".equals(rs.getString(columnCycleOption)));
                    sequence.resetSyncPending();
                }
            }
        } catch (SQLException e) {
            LOG.info("Can't retrieve sequences from "
                            + schema.getDatabase().getName() + "."
                            + schema.getName(),
                    e
            );
        }
        sequences.removeSyncPendingChildren();
        sequences.sort(Comparator.comparing(BasicElement::getDisplayName));
    }

    @Nullable
    protected Set<String> getAccessibleSchemas(@NotNull IntrospectionContext context, @Nullable BasicDatabase database) {
        return isFilterOutInaccessibleObjectsEnabled(context) ? loadAccessibleSchemas(context, database) : null;
    }

    @Nullable
    protected Set<String> getAccessibleObjects(@NotNull IntrospectionContext context, @NotNull BasicSchema schema, @NotNull ObjectKind... kinds) {
        return isFilterOutInaccessibleObjectsEnabled(context) ? loadAccessibleObjects(context, schema, kinds) : null;
    }

    protected boolean isFilterOutInaccessibleObjectsEnabled(@NotNull IntrospectionContext context) {
        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(context.getDataSource().getDbms());
        return dialect.canFilterOutInaccessibleObjects() && context.getIntrospectionSettings().isFilterOutInaccessibleObjects();
    }

    @NotNull
    protected Set<String> loadAccessibleSchemas(@NotNull IntrospectionContext context, @Nullable BasicDatabase database) {
        return emptySet();
    }

    @NotNull
    protected Set<String> loadAccessibleObjects(@NotNull IntrospectionContext context, @NotNull BasicSchema schema, @NotNull ObjectKind... kinds) {
        return emptySet();
    }
}
