/*
 * Introspects a MySQL or MariaDB connection into the generic model by overriding the generic
 * introspector's hooks: one database named after the DBMS, schemas taken from driver schemas or
 * from catalogs, then tables, partitions, extra DDL, view sources, keys, triggers, indices,
 * routines and events. Some hooks hand a JDBC result set or a configured loader back to the
 * generic base class. Others run information_schema queries through commons-dbutils and write the
 * results into the model themselves. Those model updates share one pattern: mark a family's
 * children sync-pending, createOrGet and reset every object the server still reports, then remove
 * what stays pending and sort by display name. introspectTables needs fetchTablePartitions and
 * fetchTableExtraDdl to build their per-schema maps before its table loop starts.
 */
package com.obriro.database.dialects.mysql.introspection;

import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.introspection.loaders.DatabaseLoader;
import com.obriro.database.dialects.generic.introspection.loaders.EventLoader;
import com.obriro.database.dialects.generic.introspection.loaders.IndexLoader;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.RoutineLoader;
import com.obriro.database.dialects.generic.introspection.loaders.SchemaLoader;
import com.obriro.database.dialects.generic.introspection.loaders.TableLoader;
import com.obriro.database.dialects.generic.introspection.loaders.TriggerLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.DatabaseAsSchemaLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericTriggerLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.ListDatabaseLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.MetaDataDatabaseLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.MetaDataTableLoader;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTablePartition;
import com.obriro.database.dialects.mysql.introspection.loaders.MySqlEventLoader;
import com.obriro.database.dialects.mysql.introspection.loaders.MySqlIndexLoader;
import com.obriro.database.dialects.mysql.introspection.loaders.MySqlKeyLoader;
import com.obriro.database.dialects.mysql.introspection.loaders.MySqlRoutineLoader;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableSubpartition;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.util.TimeMark;
import com.github.vertical_blank.sqlformatter.SqlFormatter;
import com.github.vertical_blank.sqlformatter.core.FormatConfig;
import com.github.vertical_blank.sqlformatter.languages.Dialect;
import com.intellij.database.model.DasRoutine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialect subclass of the generic introspector; it declares no instance fields, so every hook
 * works only from the context, model and schema passed in.
 */
public class MySqlIntrospector extends GenericIntrospector {
    private static final Logger LOG = Logger.getInstance(MySqlIntrospector.class);

    /**
     * Both placeholders take the schema name. The first branch returns every named partition row,
     * which for a subpartitioned partition means one row per subpartition. The second branch adds
     * a parent row for each subpartitioned partition: the NOT EXISTS test holds only for rows x
     * whose own SUBPARTITION_NAME is non-null. DISTINCT folds their copies into one row with a
     * NULL subpartition name, ordinal positions -1 and row count 0. Without this branch such
     * partitions would appear only as subpartitions.
     */
    private static final String PARTITIONS_SQL = """
            SELECT * FROM (SELECT
                TABLE_NAME,
                PARTITION_NAME,
                SUBPARTITION_NAME,
                PARTITION_ORDINAL_POSITION,
                SUBPARTITION_ORDINAL_POSITION,
                TABLE_ROWS,
                PARTITION_METHOD,
                SUBPARTITION_METHOD,
                PARTITION_EXPRESSION,
                SUBPARTITION_EXPRESSION,
                PARTITION_COMMENT,
                PARTITION_DESCRIPTION
            FROM INFORMATION_SCHEMA.PARTITIONS
            WHERE TABLE_SCHEMA = ? and PARTITION_NAME IS NOT NULL
            UNION ALL
            /* Добавление партиций верхнего уровня, всегда содержащих субпартиции */
            SELECT DISTINCT
                TABLE_NAME,
                PARTITION_NAME,
                NULL as SUBPARTITION_NAME,
                -1,
                -1,
                0,
                PARTITION_METHOD,
                'n/a',
                PARTITION_EXPRESSION,
                'n/a',
                'n/a',
                PARTITION_DESCRIPTION
            FROM INFORMATION_SCHEMA.PARTITIONS x where TABLE_SCHEMA = ? and PARTITION_NAME is not null
                and not exists (SELECT 1 FROM INFORMATION_SCHEMA.PARTITIONS
                    where PARTITION_NAME = x.PARTITION_NAME and x.SUBPARTITION_NAME is NULL)
            ) p
            ORDER BY TABLE_NAME, PARTITION_ORDINAL_POSITION, SUBPARTITION_ORDINAL_POSITION
        """;

    @Override
    public @NotNull EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        return EnumSet.of(
                IntrospectionObjectType.TABLES,
                IntrospectionObjectType.VIEWS,
                IntrospectionObjectType.PARTITIONS,
                IntrospectionObjectType.VIEW_SOURCES,
                IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS,
                IntrospectionObjectType.FOREIGN_KEYS,
                IntrospectionObjectType.TRIGGERS,
                IntrospectionObjectType.INDICES,
                IntrospectionObjectType.ROUTINES,
                IntrospectionObjectType.EVENTS
        );
    }

    /**
     * Returns a list loader holding just one name, whatever databases the server has; the server's
     * databases reach the model as schemas through loadSchemas.
     */
    @Override
    protected DatabaseLoader loadDatabases(@NotNull IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
        // A single database named after the DBMS display name
        String databaseName = model.getRoot().getDbms().getDisplayName();
        return new ListDatabaseLoader(databaseName);
    }

    /**
     * When the driver lists schemas, the generic schema loading is used. Otherwise the catalogs
     * from getCatalogs are wrapped so that each catalog becomes a schema of the single database.
     */
    @Override
    protected SchemaLoader loadSchemas(@NotNull IntrospectionContext context, @NotNull GenericDatabase database) throws SQLException {
        DatabaseMetaData metaData = context.getConnection().getMetaData();

        return isDatabaseTermEqualsSchema(metaData) ?
               super.loadSchemas(context, database) :
               new DatabaseAsSchemaLoader(new MetaDataDatabaseLoader(metaData.getCatalogs()));
    }

    /**
     * Returns true only when the schema term is non-empty and getSchemas yields at least one row;
     * the result set is closed after one next call. loadSchemas and loadTables both call it, so
     * schema discovery and table lookup take the same branch.
     */
    private static boolean isDatabaseTermEqualsSchema(@NotNull DatabaseMetaData metaData) throws SQLException {
        // The driver reports databases as schemas if it lists schemas (MariaDB's driver names a schema term either way)
        try (ResultSet schemas = metaData.getSchemas()) {
            return StringUtil.isNotEmpty(metaData.getSchemaTerm()) && schemas.next();
        }
    }

    /**
     * Binds the schema name to EVENT_SCHEMA and passes the open result set to MySqlEventLoader,
     * which reads the event rows from it.
     */
    @Override
    protected EventLoader loadEvents(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        PreparedStatement ps = context.getConnection().prepareStatement(
                "SELECT * FROM INFORMATION_SCHEMA.EVENTS WHERE EVENT_SCHEMA = ?"
        );
        ps.setString(1, schema.getName());
        return new MySqlEventLoader(ps.executeQuery());
    }

    /**
     * The name pattern % matches every table; tableTypes narrows the kinds, and null leaves them
     * unrestricted, per JDBC getTables.
     */
    @Override
    protected TableLoader loadTables(@NotNull IntrospectionContext context, @NotNull GenericSchema schema, @Nullable String[] tableTypes) throws SQLException {
        DatabaseMetaData metaData = context.getConnection().getMetaData();
        ResultSet rs;

        // In schema mode the schema name fills both the catalog and the schema pattern. In catalog
        // mode the schema pattern is null, so only the catalog filters, and the catalog holds the
        // schema name.
        if (isDatabaseTermEqualsSchema(metaData)) {
            rs = metaData.getTables(getDatabaseName(schema), getDatabaseName(schema), "%", tableTypes);
        } else {
            rs = metaData.getTables(getDatabaseName(schema), null, "%", tableTypes);
        }

        return new MetaDataTableLoader(rs);
    }

    /**
     * Catalog lookups use the schema name itself, since each MySQL database is modelled as a
     * schema.
     */
    @Override
    protected String getDatabaseName(@NotNull GenericSchema schema) {
        return schema.getName();
    }

    /**
     * Rebuilds the schema's tables and their partitions: the two maps fetched first are read per
     * table inside the loader loop, and each loader row updates one table.
     */
    @Override
    protected void introspectTables(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {

        // When PARTITIONS is not selected in the settings, this flag makes fetchTablePartitions
        // return an empty map and makes the loop clear each table's partitions.
        boolean skipPartitions = !context.getIntrospectionSettings().getIntrospectableDbObjectTypes().contains(IntrospectionObjectType.PARTITIONS);

        /* Table partitions and extra DDL are fetched separately, once per schema */
        TimeMark startTimeMark = TimeMark.mark();
        Map<String, TablePartitionInfo> partitions = fetchTablePartitions(context, schema, skipPartitions);
        LOG.info("MySQL:: Data Source '" + context.getDataSource().getDisplayName() + "', schema '" + schema.getName() + "' fetched table partitions (skipPartitions = " + skipPartitions + ") in " + TimeMark.elapsedNowString(startTimeMark));
        startTimeMark = TimeMark.mark();
        Map<String, String> extraDdl = fetchTableExtraDdl(context, schema);
        LOG.info("MySQL:: Data Source '" + context.getDataSource().getDisplayName() + "', schema '" + schema.getName() + "' fetched extra ddl in " + TimeMark.elapsedNowString(startTimeMark));

        NamedFamily<? extends GenericTable> tables = schema.getTables();

        // First get a list of all the currently existing objects:
        tables.markChildrenSyncPending();
        // Partitions are marked as well, so partitions dropped on the server are removed from
        // tables that still exist; tables gone from the server are removed whole at the end.
        tables.forEach(table -> table.getPartitions().markChildrenSyncPending());

        // Then describe the model:
        try (TableLoader loader = this.loadTables(context, schema, TABLE_TYPES)) {
            while (loader.next()) {
                String tableName = loader.getTableName();
                String tableType = loader.getType();
                String remarks = loader.getRemarks();
                GenericTable table = tables.createOrGet(tableName);
                // Temporary when the JDBC type is in TABLE_TYPES_TEMPORARY; system only for the
                // exact type SYSTEM TABLE.
                table.setTemporary(TABLE_TYPES_TEMPORARY.contains(tableType));
                table.setSystem("SYSTEM TABLE".equals(tableType));
                table.setComment(remarks);
                // In fast introspection mode introspectTable is skipped, and only the name, type
                // flags and comment come from the loader row.
                if (!isFastIntrospectionModeEnabled(context)) {
                    introspectTable(context, table);
                }
                // Resetting here keeps the table from being dropped by removeSyncPendingChildren
                // after the loop.
                table.resetSyncPending();

                // Set extra DDL (engine, auto increment, etc.)
                if (extraDdl.containsKey(tableName)) {
                    table.setExtraDdl(extraDdl.get(tableName));
                }

                // Entries qualify by their table-name field, and every map value is scanned for
                // each table. Subpartition entries carry their parent partition's name in that
                // field, and their real table only in extra.
                if (!skipPartitions) {
                    // Partitions of this table from the fetched partition info
                    List<TablePartitionInfo> tablePartitions = partitions.values().stream()
                            .filter(x -> tableName.equals(x.getTableName()))
                            .toList();

                    for (TablePartitionInfo tpi : tablePartitions) {
                        // Both plain partitions and the parent rows added by the query land here;
                        // a parent row has row count 0, and an unknown TABLE_ROWS gives -1.
                        GenericTablePartition partition = table.getPartitions().createOrGet(tpi.getPartitionName());
                        partition.setName(tpi.getPartitionName());
                        partition.setExpression(tpi.getExpression());
                        partition.setEstimatedCount(tpi.getEstimatedRowCount());
                        partition.setSubpartitionKey(tpi.getPartitionKey());
                        partition.resetSyncPending();

                        // Subpartitions are saved together with their parent partition
                        for (TablePartitionInfo subp : tpi.getSubpartitions()) {
                            // Each partition has its own subpartition family, so the same
                            // subpartition name under two partitions stays distinct.
                            BasicTableSubpartition subpartition = partition.getSubpartitions().createOrGet(subp.getPartitionName());
                            subpartition.setSubpartitionKey(subp.getPartitionKey());
                            subpartition.setExpression(subp.getExpression());
                            subpartition.setEstimatedCount(subp.getEstimatedRowCount());
                            subpartition.resetSyncPending();
                        }
                    }

                    // Sort children in a custom order
                    table.getPartitions().sort(Comparator.comparing(BasicElement::getDisplayName));
                    table.getPartitions().forEach(p ->
                            p.getSubpartitions().sort(Comparator.comparing(BasicElement::getDisplayName))
                    );
                } else {
                    // With partitions disabled, the whole family is emptied, so the
                    // removeSyncPendingChildren call below has nothing left to drop.
                    table.getPartitions().clear();
                }

                // Final update of table partitions:
                table.getPartitions().removeSyncPendingChildren();
            }
        }

        // Final update of tables:
        tables.removeSyncPendingChildren();

        // Sort children in a custom order
        tables.sort(Comparator.comparing(BasicElement::getDisplayName));
    }

    /**
     * Builds a suffix of table options from information_schema.TABLES for each non-view table,
     * keyed by table name; introspectTables sets it as the table's extra DDL.
     */
    @Override
    protected @NotNull Map<String, String> fetchTableExtraDdl(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        Map<String, String> extraDdlToTables = new HashMap<>();

        List<Map<String, Object>> res;

        try {
            res = new QueryRunner().query(context.getConnection(),
                """
                    SELECT TABLE_NAME, ENGINE, `AUTO_INCREMENT` AS AI, TABLE_COLLATION, CREATE_OPTIONS, TABLE_COMMENT
                    FROM information_schema.TABLES WHERE TABLE_SCHEMA= ? AND TABLE_TYPE <> 'VIEW'
                """,
                new MapListHandler(),
                schema.getName()
            );
        } catch (SQLException e) {
            // Not fatal: we just log it and skip fetching extra DDL
            LOG.info("MySQL: Can't retrieve extra ddl (engine, etc.) for schema " + schema.getName(), e);
            // Returning the empty map means introspectTables calls setExtraDdl for no table.
            return extraDdlToTables;
        }

        for (var row: res) {
            String engine = (String) row.get("ENGINE");
            // The cast relies on the driver returning AUTO_INCREMENT as BigInteger; the column is
            // null for tables without an auto-increment counter.
            BigInteger autoIncrement = (BigInteger) row.get("AI");
            String tableCollation = (String) row.get("TABLE_COLLATION");

            // Starts with one space, and each option adds its own leading space. Engine InnoDB,
            // counter 5 and collation utf8mb4_bin therefore give '  ENGINE=InnoDB AUTO_INCREMENT=5
            // COLLATE=utf8mb4_bin'.
            StringBuilder sb = new StringBuilder(" ");

            if (engine != null) {
                sb.append(" ENGINE=").append(engine);
            }
            if (autoIncrement != null) {
                sb.append(" AUTO_INCREMENT=").append(autoIncrement);
            }
            if (tableCollation != null) {
                sb.append(" COLLATE=").append(tableCollation);
            }

            if (!sb.isEmpty()) {
                extraDdlToTables.put((String) row.get("TABLE_NAME"), sb.toString());
            }
        }

        return extraDdlToTables;
    }

    /**
     * Builds one formatted CREATE OR REPLACE VIEW statement per view of the schema, keyed by view
     * name; rows with a null VIEW_DEFINITION are left out of the map.
     */
    @Override
    protected @NotNull Map<String, String> fetchViewSources(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        Map<String, String> viewSources = new HashMap<>();

        List<Map<String, Object>> res;

        try {
            res = new QueryRunner().query(context.getConnection(),
                "    SELECT TABLE_NAME, VIEW_DEFINITION FROM information_schema.VIEWS WHERE TABLE_SCHEMA = ?\n",
                new MapListHandler(),
                schema.getName()
            );
        } catch (SQLException e) {
            // Not fatal: we just log it and skip fetching view sources
            LOG.info("MySQL: Can't retrieve view sources for schema " + schema.getName(), e);
            // After a failed query, this map gives no view a source.
            return viewSources;
        }

        for (var row: res) {
            String definition = (String) row.get("VIEW_DEFINITION");

            if (definition != null) {
                String viewName = (String) row.get("TABLE_NAME");
                // Schema and view names are back-quoted and qualified; CRLF line ends in the
                // stored definition become LF before formatting.
                String viewDdl = "CREATE OR REPLACE VIEW `%s`.`%s` AS %s".formatted(schema.getName(), viewName, definition.replace("\r\n", "\n"));

                // Four-space indent, upper-case keywords and lines of up to 160 characters; the
                // config is rebuilt for every view.
                var config = FormatConfig.builder()
                        .indent("    ")
                        .uppercase(true)
                        .maxColumnLength(160)
                        .build();

                // The formatter lays out the whole statement again using its MySQL dialect rules.
                viewDdl = SqlFormatter.of(Dialect.MySql).format(viewDdl, config);

                viewSources.put(viewName, viewDdl);
            }

        }

        return viewSources;
    }

    @Override
    protected KeyLoader loadKeys(@NotNull IntrospectionContext context, @NotNull GenericSchema schema, @Nullable BasicTable table, @NotNull KeyLoader.KeyType keyType) throws SQLException {
        // A null table is passed on as a null table name; keyType selects which kind of key
        // MySqlKeyLoader reads.
        String tableName = table != null ? table.getName() : null;
        return new MySqlKeyLoader(keyType, context, schema.getName(), tableName);
    }

    @Override
    protected TriggerLoader loadTriggers(@NotNull IntrospectionContext context, @NotNull GenericSchema schema, @Nullable BasicLikeTable table) throws SQLException {


        // Reuses the generic trigger loader and only replaces its query with one over
        // information_schema.triggers; requireNonNull throws if the schema has no database.
        return new GenericTriggerLoader(context,
                Objects.requireNonNull(schema.getDatabase()).getName(), schema.getName(), table != null ? table.getName() : null
        ) {
            @Override
            protected ResultSet createResultSet() throws SQLException {
                // The table filter and its second placeholder are added only when a table or view
                // was given, so the number of bound parameters matches the SQL text in both cases.
                String sql = """
                    SELECT * FROM information_schema.triggers
                    WHERE event_object_schema = ? %s
                    ORDER BY trigger_catalog, trigger_schema, trigger_name
                """.formatted(tableOrView == null ? "" : " AND event_object_table = ? ");
                PreparedStatement preparedStatement = createPreparedStatement(sql);
                // this.schema is the loader's own schema-name field, not the enclosing
                // GenericSchema parameter.
                preparedStatement.setString(1, this.schema);
                if (tableOrView != null) {
                    preparedStatement.setString(2, tableOrView);
                }
                return preparedStatement.executeQuery();
            }
        };
    }

    /**
     * Returns partition entries keyed by table, partition and subpartition name, with each
     * partition holding its subpartitions. The handler turns the rows into entries, and the loop
     * below links children to parents.
     */
    @Override
    protected @NotNull Map<String, TablePartitionInfo> fetchTablePartitions(@NotNull IntrospectionContext context,
                                                                            @NotNull GenericSchema schema,
                                                                            boolean partitionNamesOnly) {
        if (partitionNamesOnly) {
            // Partition names alone are not fetched here
            return Collections.emptyMap();
        }

        Map<String, TablePartitionInfo> result;

        try {
            result = new QueryRunner().query(context.getConnection(),
                    PARTITIONS_SQL,
                    new TablePartitionInfoMapHandler(),
                    schema.getName(),
                    schema.getName());
        } catch (SQLException ex) {
            // Table partitions may be unavailable in information_schema,
            // so we fall back to the generic implementation
            LOG.warn("MySQL:: Could not fetch partition info", ex);
            // The fallback receives the same flag, which is false here because the true case has
            // already returned.
            return super.fetchTablePartitions(context, schema, partitionNamesOnly);
        }

        // Сопоставление субпартиций с партициями
        for (TablePartitionInfo tpi: result.values()) {
            // A partition entry holds its table in both its table-name field and extra. A
            // subpartition entry holds its parent partition name as the table name and the real
            // table in extra. So partition p1 of table t collects the entries with table name p1
            // and extra t, which are its subpartitions.
            String partitionName = tpi.getPartitionName();
            String tableName = tpi.getExtra();

            List<TablePartitionInfo> subpartitions = result.values().stream()
                    .filter(x -> partitionName.equals(x.getTableName()) && tableName.equals(x.getExtra()))
                    .toList();

            // Linking reads the extra field of every entry, which is why extra is cleared only
            // after this loop has finished; each entry is compared with all the others.
            tpi.addSubpartitions(subpartitions);
        }

        // Все лишнее (в нашем случае - таблица для группировки) - удаляем, при отображении/сохранении это не нужно.
        result.values().forEach(tpi -> tpi.setExtra(null));

        return result;
    }

    /**
     * Rebuilds the indices of one table, or of every table in the schema when no table is given.
     */
    @Override
    protected void introspectIndices(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) throws SQLException {
        // Either argument may be null, but not both; a given table supplies the schema when none
        // is passed.
        if (schema == null && table == null) throw new RuntimeException("Must be defined schema or table!");
        if (schema == null) {
            schema = Objects.requireNonNull(table).getSchema();
        }

        // With a table, both masks come from it; without one, the table mask is null and only the
        // schema name filters MySqlIndexLoader.
        String schemaNameFilteringMask = table != null ? getSchemaName(table) : Objects.requireNonNull(schema).getName(),
                tableNameFilteringMask = table == null ? null : table.getName();

        // only the indices of the table introspected, if one is
        Iterable<? extends GenericLikeTable> scope = table != null ? List.of(table) : schema.getTables();
        // Only the tables in scope are marked, so a single-table refresh leaves the indices of
        // other tables untouched.
        scope.forEach(t -> t.getIndices().markChildrenSyncPending());

        try (IndexLoader loader = new MySqlIndexLoader(context, schemaNameFilteringMask, tableNameFilteringMask)) {
            while (loader.next()) {
                IndexLoader.Index theIndex = loader.getIndex();
                // Rows are matched by table name against the schema's table family, and a row
                // whose table is not there is skipped.
                GenericLikeTable genericLikeTable = schema.getTables().get(theIndex.tableName());

                if (genericLikeTable == null)
                    continue;

                NamedFamily<? extends BasicIndex> indices = genericLikeTable.getIndices();
                BasicIndex index = indices.createOrGet(theIndex.name());
                // A null unique flag counts as non-unique; clustering is always set false, and
                // only an index named PRIMARY is marked auto-created.
                index.setUnique(Boolean.TRUE.equals(theIndex.unique()));
                index.setCondition(theIndex.filterCondition());
                index.setClustering(false);
                index.setColumnNames(List.copyOf(theIndex.columns()));
                index.setReverseColNames(Set.copyOf(theIndex.reversedColumns()));
                index.setAutoCreated("PRIMARY".equals(theIndex.name()));
                index.resetSyncPending();
            }

            // Removal and sorting run only after the loader is exhausted, so an exception from the
            // loader skips them and leaves the indices in place.
            scope.forEach(t -> {
                t.getIndices().removeSyncPendingChildren();

                // Sort children in a custom order
                t.getIndices().sort(Comparator.comparing(BasicElement::getDisplayName));
            });
        }
    }

    /**
     * Rebuilds the schema's routines from one query that joins information_schema.routines with an
     * argument list per routine built from information_schema.parameters. It also writes a CREATE
     * statement as each routine's source.
     */
    @Override
    protected void introspectRoutines(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        ProgressManager.progress2("MySQL: Introspecting routines for schema " + schema.getName() + "...");

        NamedFamily<? extends GenericRoutine> routines = schema.getRoutines();
        // First get a list of all the currently existing objects:
        routines.markChildrenSyncPending();

        // Raises this session's GROUP_CONCAT limit to 10000 characters so longer argument lists in
        // the query below are not cut short; the setting stays on the connection afterwards.
        new QueryRunner().update(context.getConnection(), "SET SESSION group_concat_max_len = 10000");

        // Both placeholders take the schema name. p joins each parameter's name and type in
        // ordinal order, with ', ' between them and the mode prefixed only for procedures: IN a
        // int and OUT b varchar(10) give 'IN a int, OUT b varchar(10)'. The LEFT JOIN keeps
        // routines that have no parameter rows, and their ARGUMENTS_STR is null.
        try (PreparedStatement ps = context.getConnection().prepareStatement("""
                WITH
                  r AS (
                    SELECT SPECIFIC_NAME, ROUTINE_CATALOG, ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, CHARACTER_OCTET_LENGTH,
                    NUMERIC_PRECISION, NUMERIC_SCALE, DATETIME_PRECISION, CHARACTER_SET_NAME, COLLATION_NAME, DTD_IDENTIFIER, ROUTINE_BODY, ROUTINE_DEFINITION,
                    EXTERNAL_NAME, EXTERNAL_LANGUAGE, PARAMETER_STYLE, IS_DETERMINISTIC, SQL_DATA_ACCESS, SQL_PATH, SECURITY_TYPE
                FROM information_schema.routines
                WHERE routine_schema = ?
                  ),
                  p AS (
                    SELECT SPECIFIC_NAME, CONCAT(
                        '', GROUP_CONCAT(
                          CONCAT(
                            CASE ROUTINE_TYPE WHEN 'PROCEDURE' THEN CONCAT(parameter_mode, ' ') ELSE '' END, parameter_name, ' ', dtd_identifier
                          )
                          ORDER BY
                            ordinal_position ASC SEPARATOR ', '
                        ), ''
                      ) AS ARGUMENTS_STR
                FROM information_schema.parameters
                WHERE SPECIFIC_SCHEMA = ?
                GROUP BY
                      SPECIFIC_NAME
                  )
                SELECT r.*, p.ARGUMENTS_STR
                FROM r
                LEFT JOIN p ON
                r.SPECIFIC_NAME = p.SPECIFIC_NAME
        """)) {
            ps.setString(1, schema.getName());
            ps.setString(2, schema.getName());

            try (RoutineLoader l = new MySqlRoutineLoader(ps.executeQuery())) {
                while (l.next()) {
                    // Rows without a name are skipped, so they create no routine.
                    if (StringUtil.isEmpty(l.getName())) continue;

                    GenericRoutine routine = routines.createOrGet(l.getName());

                    // The first letter of ROUTINE_TYPE, such as 'F' from FUNCTION, is handed to
                    // Kind.byChar; an empty type keeps NONE.
                    DasRoutine.Kind kind = DasRoutine.Kind.NONE;
                    if (StringUtil.length(l.getType()) > 0)
                        kind = DasRoutine.Kind.byChar(l.getType().charAt(0));
                    routine.setRoutineName(l.getName());
                    routine.setRoutineKind(kind);
                    routine.setLanguage(l.getRoutineBody());

                    String args = l.getArgumentsString();
                    String ret = l.getReturnType();
                    routine.setArgumentsString(args);
                    routine.setReturnString(ret);

                    String src = l.getRoutineDefinition();
                    // Only a non-empty definition produces a source, and its CRLF line ends are
                    // turned into LF first.
                    if (StringUtil.isNotEmpty(src)) {
                        src = src.replace("\r\n", "\n");

                        // For a FUNCTION kind named add_one with arguments 'x int', return type
                        // 'int' and deterministic set, the source is 'CREATE FUNCTION IF NOT
                        // EXISTS add_one', a newline, '(x int) RETURNS int DETERMINISTIC', a
                        // newline, then the body.
                        StringBuilder sb = new StringBuilder("CREATE ");

                        sb.append(kind.name()).append(" IF NOT EXISTS ");

                        sb.append(l.getName()).append("\n");

                        if (StringUtil.isNotEmpty(args)) {
                            sb.append("(").append(l.getArgumentsString()).append(")");
                        } else {
                            sb.append("()");
                        }

                        // RETURNS is written only for the FUNCTION kind, and only when the return
                        // type is non-empty.
                        if (kind == DasRoutine.Kind.FUNCTION && StringUtil.isNotEmpty(ret)) {
                            sb.append(" RETURNS ").append(ret);
                        }

                        if (l.isDeterministic()) {
                            sb.append(" DETERMINISTIC");
                        } else {
                            sb.append(" NOT DETERMINISTIC");
                        }

                        sb.append("\n").append(src);

                        routine.setSource(sb.toString());
                    }

                    // Reset only after all fields are set, so a routine reached before a failure
                    // survives the removal below.
                    routine.resetSyncPending();
                }
            } catch (SQLException e) {
                // Not fatal: log it and keep what was loaded
                LOG.info("MySQL: Can't determine routine kind introspecting schema " + schema.getName(), e);
            }

            // Final update of routines:
            routines.removeSyncPendingChildren();
        }
    }

    /**
     * Turns partition rows into entries of two shapes. A row without a subpartition name becomes a
     * partition of its table, and a row with one becomes an entry whose table-name field holds the
     * parent partition name. Both keep the real table name in extra so that fetchTablePartitions
     * can link them.
     */
    private static class TablePartitionInfoMapHandler implements ResultSetHandler<Map<String, TablePartitionInfo>> {
        @Override
        public Map<String, TablePartitionInfo> handle(ResultSet rs) throws SQLException {
            Map<String, TablePartitionInfo> result = new HashMap<>();

            // Column positions are looked up once by label and reused for every row.
            int tableNameCol = rs.findColumn("TABLE_NAME"),
                    partitionNameCol = rs.findColumn("PARTITION_NAME"),
                    subpartitionNameCol = rs.findColumn("SUBPARTITION_NAME"),
                    partitionMethodCol = rs.findColumn("PARTITION_METHOD"),
                    partitionExpressionCol = rs.findColumn("PARTITION_EXPRESSION"),
                    tableRowsCol = rs.findColumn("TABLE_ROWS"),
                    subpartitionMethodCol = rs.findColumn("SUBPARTITION_METHOD"),
                    subpartitionExpressionCol = rs.findColumn("SUBPARTITION_EXPRESSION");

            while (rs.next()) {

                String tableName = rs.getString(tableNameCol);
                String partitionName = rs.getString(partitionNameCol);
                String subpartitionName = rs.getString(subpartitionNameCol);
                String partitionMethod = rs.getString(partitionMethodCol);
                String partitionExpression = rs.getString(partitionExpressionCol);
                String subpartitionMethod = rs.getString(subpartitionMethodCol);
                String subpartitionExpression = rs.getString(subpartitionExpressionCol);
                BigDecimal tableRows = rs.getBigDecimal(tableRowsCol);

                // Key combines table, partition and subpartition names
                String mapUniqueKey = "%s%s%s".formatted(tableName, partitionName, subpartitionName);

                // Both NULL and an empty name select the partition shape, which covers the parent
                // rows added by the query.
                if (StringUtil.isEmpty(subpartitionName)) {
                    // MYSQL:: If there is no subpartition then we just save the partition
                    result.put(mapUniqueKey,
                        new TablePartitionInfo(
                            tableName,
                            partitionName,
                            partitionMethod,
                            partitionExpression,
                            tableRows == null ? -1 : tableRows.longValue(),
                            tableName //'TABLE_NAME' is needed only when resolving mapping subpartitions with partitioning, does not need to be saved
                        )
                    );
                    // Subpartitions are written to the map as partitions
                } else {
                    result.put(mapUniqueKey,
                        new TablePartitionInfo(
                            partitionName,
                            subpartitionName,
                            subpartitionMethod,
                            subpartitionExpression,
                            tableRows == null ? -1 : tableRows.longValue(),
                            tableName
                        )
                    );
                }
            }

            return result;
        }
    }
}
