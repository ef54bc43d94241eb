/*
 * Adapts the generic JDBC introspector to ClickHouse. It turns off foreign keys, triggers and
 * sequences. It matches the model's databases and schemas against the catalogs and schemas the
 * driver reports, then runs nested introspection on each accepted one. It reads view sources, and
 * each table's engine clause, from system.tables. Primary keys come from a ClickHouse-specific key
 * loader, and every other key type gets a loader that yields nothing.
 */
package com.obriro.database.dialects.clickhouse.introspection;

import com.obriro.database.dialects.clickhouse.introspection.loaders.ClickHouseKeyLoader;
import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.model.GenericDatabase;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.introspection.IntrospectionUtil;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.introspection.IntrospectionState;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only the hooks overridden here differ from GenericIntrospector; every other introspection step
 * comes from the base class.
 */
public class ClickHouseIntrospector extends GenericIntrospector {

    private static final Logger LOG = Logger.getInstance(ClickHouseIntrospector.class);

    /**
     * No query is sent, so this step adds no foreign keys to the model.
     */
    @Override
    protected void introspectForeignKeys(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericTable table) {
        LOG.debug("No support for foreign keys in ClickHouse");
    }

    @Override
    protected void introspectTriggers(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) {
        LOG.debug("No support for triggers in ClickHouse");
    }

    @Override
    protected void introspectSequences(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) throws SQLException {
        LOG.debug("No support for sequences in ClickHouse");
    }

    /**
     * Works by mark and sweep: it marks the children that may go as sync-pending, unmarks each one
     * it introspects, then removes whatever is still marked. A null mode map means a full run,
     * where each catalog that matches the catalog pattern is taken; otherwise only catalogs listed
     * in the map are taken.
     */
    @Override
    protected void introspectDatabases(@NotNull IntrospectionContext context, @NotNull GenericModel model) throws SQLException {
        NamedFamily<? extends GenericDatabase> databases = model.getRoot().getDatabases();

        ObjectPath parentPath = ObjectPathUtil.pathToRoot(model.getRoot());
        Map<String, Boolean> introspectionModeMap = IntrospectionUtil.getIntrospectionModeMap(parentPath, ObjectKind.DATABASE, context);
        boolean isFull = (introspectionModeMap == null);

        databases.forEach(
                existingDatabase -> {
                    // Only databases mapped to TRUE, or every database in a full run, are marked,
                    // so a database mapped to FALSE or not listed survives the sweep even if the
                    // server no longer reports it.
                    if (isFull || Boolean.TRUE.equals(introspectionModeMap.get(existingDatabase.getName()))) {
                        existingDatabase.setSyncPending(true);
                    }
                }
        );

        List<GenericDatabase> databasesToProceed = new ArrayList<GenericDatabase>();
        Pattern catalogPattern = context.getIntrospectionSettings().getCatalogPattern();
        DatabaseMetaData metaData = context.getConnection().getMetaData();
        boolean catalogsFound = false;

        try (ResultSet rs = metaData.getCatalogs()) {
            int nameColumnIndex = rs.findColumn("TABLE_CAT");

            while (rs.next()) {
                catalogsFound = true;
                String catalogName = rs.getString(nameColumnIndex);

                // In a full run the mode stays null, so the FALSE check further down can never
                // hold.
                Boolean introspectionMode = isFull ? null : introspectionModeMap.get(catalogName);
                // && binds tighter than ||, so this reads (full and pattern matches) or (partial
                // and listed). Example: with map {a=FALSE}, catalog "a" is taken with mode FALSE,
                // and catalog "b" gets null and is skipped.
                if (isFull && IntrospectionUtil.isSuitableForIntrospection(catalogPattern, catalogName) ||
                        (!isFull && introspectionMode != null)) {

                    GenericDatabase database = databases.get(catalogName);
                    boolean existing = (database != null);

                    if (!existing) {
                        database = databases.createOrGet(catalogName);
                    }
                    // Only an existing database mapped to FALSE keeps its previous error; new
                    // databases, and databases in full or TRUE runs, start with a clear error.
                    if (!existing || !Boolean.FALSE.equals(introspectionMode)) {
                        database.clearIntrospectionError();
                    }

                    databasesToProceed.add(database);
                    // Every accepted database becomes PENDING before any of them turns RUNNING, so
                    // the whole batch shows as queued.
                    database.setIntrospectionState(IntrospectionState.PENDING);
                }
            }
        }

        // When the driver reports no catalogs, one database named after the DBMS display name is
        // used so schemas still have a parent. It skips both the pattern and the mode map.
        if (!catalogsFound) {
            GenericDatabase database = databases.createOrGet(model.getRoot().getDbms().getDisplayName());
            database.clearIntrospectionError();

            databasesToProceed.add(database);
            database.setIntrospectionState(IntrospectionState.PENDING);
        }

        // The sort covers the whole family, including databases the sweep below is about to
        // remove.
        databases.sort(Comparator.comparing(BasicElement::getDisplayName));

        for (GenericDatabase database : databasesToProceed) {
            database.setIntrospectionState(IntrospectionState.RUNNING);
            introspectDatabase(context, database);
            // Clearing the mark after introspectDatabase keeps this database through the sweep. If
            // introspectDatabase throws, the exception leaves the method, the state stays RUNNING
            // and no sweep runs.
            database.resetSyncPending();
            database.setIntrospectionState(IntrospectionState.COMPLETE);
        }

        // Removes the databases marked above that no accepted catalog unmarked.
        databases.removeSyncPendingChildren();
    }

    /**
     * Follows the same mark-and-sweep scheme as introspectDatabases, one level down. If listing
     * schemas fails, the error is stored on the database and the method returns before the sweep,
     * so known schemas stay in the model, still marked pending.
     */
    @Override
    protected void introspectSchemas(@NotNull IntrospectionContext context, @NotNull GenericDatabase database) throws SQLException {
        NamedFamily<? extends GenericSchema> schemas = database.getSchemas();

        ObjectPath parentPath = ObjectPathUtil.pathToRoot(database);
        Map<String, Boolean> introspectionModeMap = IntrospectionUtil.getIntrospectionModeMap(parentPath, ObjectKind.SCHEMA, context);
        boolean isFull = (introspectionModeMap == null);

        schemas.forEach(existingSchema -> {
            if (isFull || Boolean.TRUE.equals(introspectionModeMap.get(existingSchema.getName()))) {
                existingSchema.setSyncPending(true);
            }
        });

        List<GenericSchema> schemasToProceed = new ArrayList<GenericSchema>();
        Pattern schemaPattern = context.getIntrospectionSettings().getSchemaPattern();
        DatabaseMetaData metaData = context.getConnection().getMetaData();
        boolean schemasFound = false;

        try (ResultSet rs = metaData.getSchemas()) {
            int schemaCol = rs.findColumn("TABLE_SCHEM");

            while (rs.next()) {
                schemasFound = true;
                String schemaName = rs.getString(schemaCol);

                Boolean introspectionMode = isFull ? null : introspectionModeMap.get(schemaName);
                if (isFull && IntrospectionUtil.isSuitableForIntrospection(schemaPattern, schemaName) ||
                        (!isFull && introspectionMode != null)) {

                    GenericSchema schema = schemas.get(schemaName);
                    boolean existing = (schema != null);

                    if (!existing) {
                        schema = schemas.createOrGet(schemaName);
                    }
                    if (!existing || !Boolean.FALSE.equals(introspectionMode)) {
                        schema.clearIntrospectionError();
                    }

                    schemasToProceed.add(schema);
                    schema.setIntrospectionState(IntrospectionState.PENDING);
                }
            }
        }
        catch (SQLException ex) {
            database.setIntrospectionError(ex);
            LOG.warn("Could not get access to " + database.getName(), ex);
            return;
        }

        // The fallback schema takes the database's name. Unlike the database fallback, it still
        // passes through the pattern and the mode map, so it may produce no schema at all.
        if (!schemasFound) {
            String schemaName = database.getName();

            Boolean introspectionMode = isFull ? null : introspectionModeMap.get(schemaName);
            if (isFull && IntrospectionUtil.isSuitableForIntrospection(schemaPattern, schemaName) ||
                    (!isFull && introspectionMode != null)) {

                GenericSchema schema = schemas.get(schemaName);
                boolean existing = (schema != null);

                if (!existing) {
                    schema = schemas.createOrGet(schemaName);
                }
                if (!existing || !Boolean.FALSE.equals(introspectionMode)) {
                    schema.clearIntrospectionError();
                }

                schemasToProceed.add(schema);
                schema.setIntrospectionState(IntrospectionState.PENDING);
            }
        }

        schemas.sort(Comparator.comparing(BasicElement::getDisplayName));

        for (GenericSchema schema : schemasToProceed) {
            // Outside deep mode a schema is only listed, not introspected. It is still set to
            // COMPLETE and unmarked, so the sweep keeps it.
            if (context.isDeepMode()) {
                schema.setIntrospectionState(IntrospectionState.RUNNING);

                try {
                    introspectSchema(context, schema);
                } catch (SQLException ex) {
                    // The failure is stored on this schema only, and the loop goes on with the
                    // remaining schemas.
                    schema.setIntrospectionError(ex);
                    LOG.warn("Could not introspect " + schema.getName(), ex);
                }
            }

            schema.resetSyncPending();
            schema.setIntrospectionState(IntrospectionState.COMPLETE);
        }

        schemas.removeSyncPendingChildren();
    }

    /**
     * The schema name is bound as the ClickHouse database, and both plain views and engines whose
     * names start with MaterializedView are matched. An SQLException is logged at info level, and
     * the map is returned with whatever rows were read before the failure.
     */
    @Override
    @NotNull
    protected Map<String, String> fetchViewSources(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        ProgressManager.progress2("Fetching view sources for schema " + schema.getName() + "...");
        Map<String, String> result = new HashMap<>();

        try (PreparedStatement stmt = context.getConnection().prepareStatement(
            "SELECT " +
            "    name AS view_name, " +
            "    create_table_query AS view_source_sql, " +
            "    engine AS relkind " +
            "FROM " +
            "    system.tables " +
            "WHERE " +
            "    database = ?" +
            "    and (engine = 'View' " +
            "OR engine LIKE 'MaterializedView%') " +
            "ORDER BY " +
            "    view_name")) {
            stmt.setString(1, schema.getName());

            try (ResultSet rs = stmt.executeQuery()) {
                int nameCol = rs.findColumn("view_name");
                int sourceTextCol = rs.findColumn("view_source_sql");

                while (rs.next()) {
                    String viewName = rs.getString(nameCol);
                    String sourceText = rs.getString(sourceTextCol);

                    // Views with null or empty source text are left out of the map, so callers get
                    // no entry for them.
                    if (StringUtil.isNotEmpty(sourceText)) {
                        // CRLF line endings become LF so stored sources use one line-ending style.
                        sourceText = sourceText.replace("\r\n", "\n");
                        result.put(viewName, sourceText);
                    }
                }
            }
        }
        catch (SQLException e) {
            LOG.info("Can't retrieve view sources for schema " + schema.getName(), e );
        }

        return result;
    }

    /**
     * These four types are the only ones the set lists; any other object type is left out.
     */
    @Override
    public EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        //TABLE & VIEW indexes not supported
        return EnumSet.of(IntrospectionObjectType.TABLES, IntrospectionObjectType.VIEWS,
                IntrospectionObjectType.VIEW_SOURCES, IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS);
    }

    /**
     * Counts the tables first. A count of zero, or -1 when counting failed, returns the base
     * result without paging. Otherwise it pages with the server row limit. On a
     * TOO_MANY_ROWS_OR_BYTES error it retries once with 20 rows per page. Any other error, or a
     * second failure, returns the base result instead.
     */
    @Override
    @NotNull
    protected Map<String, String> fetchTableExtraDdl(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        String name = schema.getName();
        int count = countTableExtraDdl(context, name);
        if (count <= 0) return super.fetchTableExtraDdl(context, schema);

        // Example: max_rows_to_read = 1000 gives pages of 1000 rows; a setting of 0, a missing row
        // or a failed query gives pages of 200.
        int limit = fetchMaxRowLimit(context, 200);

        try {
            return doFetchTableExtraDdl(context, name, limit, count);
        } catch (SQLException ex) {
            if (isTooManyRowsException(ex)) {
                //may also happen when max_bytes_to_read limit is reached, but we can't do nothing with it now, it's configuration limit of ClickHouse server
                LOG.warn("Lowering limit of rows in single query result", ex);
                // Smaller pages mean each query reads fewer rows, which may keep it under the
                // server's limit.
                limit = 20;
                try {
                    return doFetchTableExtraDdl(context, name, limit, count);
                } catch (SQLException moreEx) {
                    LOG.warn("Unexpected error while fetching extra DDL, fallback to minimal DDL", moreEx);
                }
            } else {
                LOG.warn("Unexpected error while fetching extra DDL, fallback to minimal DDL", ex);
            }

            return super.fetchTableExtraDdl(context, schema);
        }
    }

    /**
     * Reads the first row's value as an int. A value of 0 is replaced by the default because a
     * page size of 0 would never advance the offset loop.
     */
    private int fetchMaxRowLimit(@NotNull IntrospectionContext context, int defaultLimit) {
        try (PreparedStatement stmt = context.getConnection().prepareStatement("select value from system.settings where name = ?")) {
            stmt.setString(1, "max_rows_to_read");

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    int rsLimit = rs.getInt(1);

                    if (rsLimit == 0) {
                        LOG.warn("Fetched 0 as max rows to read limit, will use default value instead = " + defaultLimit);
                        return defaultLimit;
                    }

                    return rsLimit;
                }
            }
        }
        catch (SQLException ex) {
            LOG.warn("While fetching max row limit, will use default value = " + defaultLimit, ex);
        }

        return defaultLimit;
    }

    /**
     * Returns -1 when the query fails or yields no row, so callers can tell failure apart from a
     * real count.
     */
    private int countTableExtraDdl(@NotNull IntrospectionContext context, @NotNull String database) {
        try (PreparedStatement stmt = context.getConnection().prepareStatement("select count(1) as count from system.tables where database = ?")) {
            stmt.setString(1, database);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        }
        catch (SQLException ex) {
            LOG.warn("While counting extra ddl for " + database, ex);
        }

        return -1;
    }

    /**
     * Pages with limit and offset; ordering by name and engine_full keeps page borders stable
     * between queries. The loop stops once the offset passes count, or once a page has no row with
     * both a name and an engine. Example: count 450, limit 200 runs offsets 0, 200 and 400, then
     * 600 > 450 stops it. Errors propagate to fetchTableExtraDdl.
     */
    @NotNull
    private Map<String, String> doFetchTableExtraDdl(@NotNull IntrospectionContext context, @NotNull String database, int limit, int count) throws SQLException {
        // count is used only as the initial capacity, since each table adds at most one entry.
        Map<String, String> result = new HashMap<>(count);

        try (PreparedStatement stmt = context.getConnection().prepareStatement("select name, engine_full from system.tables where database = ? order by name, engine_full limit ? offset ?")) {
            stmt.setString(1, database);
            stmt.setInt(2, limit);

            boolean lastResultEmpty = false;
            for (int offset = 0; !lastResultEmpty && offset <= count; offset += limit) {
                stmt.setInt(3, offset);

                try (ResultSet rs = stmt.executeQuery()) {
                    // The flag starts true for each page and flips only on a usable row, so a page
                    // whose rows all lack engine_full also ends the loop.
                    lastResultEmpty = true;
                    while (rs.next()) {
                        String table = rs.getString(1);
                        String engineFull = rs.getString(2);

                        if (StringUtil.isNotEmpty(table) && StringUtil.isNotEmpty(engineFull)) {
                            lastResultEmpty = false;

                            // Each match of a keyword with a leading space, anywhere in the
                            // clause, goes onto a new line. Example: "MergeTree ORDER BY id
                            // SETTINGS index_granularity = 8192" becomes "MergeTree\nORDER BY
                            // id\nSETTINGS index_granularity = 8192".
                            engineFull = engineFull
                                    .replace(" ORDER BY", "\nORDER BY")
                                    .replace(" TTL", "\nTTL")
                                    .replace(" SETTINGS", "\nSETTINGS")
                                    .replace(" PARTITION BY", "\nPARTITION BY");
                            String ddl = "ENGINE = " + engineFull;

                            result.put(table, ddl);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Walks the whole cause chain, so the ClickHouse error name is found even when a wrapping
     * exception's message lacks it.
     */
    private boolean isTooManyRowsException(SQLException ex) {
        Throwable t = ex;
        while (t != null) {
            if (t.getMessage() != null && t.getMessage().contains("TOO_MANY_ROWS_OR_BYTES")) {
                return true;
            }

            t = t.getCause();
        }

        return false;
    }

    /**
     * Only primary keys go to ClickHouseKeyLoader, with the schema name as the schema mask and
     * getDatabaseName(schema) as the database mask. A null table passes a null table name.
     */
    @Override
    protected KeyLoader loadKeys(@NotNull IntrospectionContext context, @NotNull GenericSchema schema, @Nullable BasicTable table, @NotNull KeyLoader.KeyType keyType) throws SQLException {
        if (keyType == KeyLoader.KeyType.PRIMARY_KEY) {

            // requireNonNull makes a null schema fail here with NullPointerException instead of
            // later inside the loader.
            String schemaNameFilteringMask = Objects.requireNonNull(schema).getName();
            String databaseNameFilteringMask = getDatabaseName(schema);
            String tableName = table == null ? null : table.getName();

            return new ClickHouseKeyLoader(context, databaseNameFilteringMask, schemaNameFilteringMask, tableName);
        }

        // Only primary keys are loaded; other key types yield nothing
        return new KeyLoader() {
            @Override
            public boolean next() {
                // Returning false on the first call means a loop of the form while (next()) reads
                // no key at all.
                return false;
            }

            @Override
            public <T extends Key> T getKey() {
                // Returns null for any requested key type.
                return null;
            }

            @Override
            public void close() {
            }
        };
    }
}
