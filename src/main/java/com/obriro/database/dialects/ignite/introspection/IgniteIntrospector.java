package com.obriro.database.dialects.ignite.introspection;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.model.GenericLikeTable;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.util.TimeMark;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introspection for Apache Ignite.
 *
 * Tables, primary/unique keys and indices are introspected by the generic path.
 * In addition, the table-level cache configuration is reconstructed from
 * SYS.TABLES joined with SYS.CACHES into a WITH "..." clause, which is
 * returned as extra DDL per table.
 */
public class IgniteIntrospector extends GenericIntrospector {

    private static final Logger LOG = Logger.getInstance(IgniteIntrospector.class);

    @Override
    public @NotNull GenericModel initialize(@NotNull JdbcDataSource dataSource) {
        LOG.info("IGNITE:: init introspection of data source '" + dataSource.getDisplayName() + "'…");
        return super.initialize(dataSource);
    }

    @Override
    public @NotNull IntrospectionContext createContext(@NotNull Connection connection, @NotNull JdbcDataSource dataSource,
                                                       @NotNull Project project) {
        return super.createContext(connection, dataSource, project);
    }

    @Override
    public void introspect(@NotNull IntrospectionContext context, @NotNull GenericModel model) {
        final String dsName = context.getDataSource().getDisplayName();
        LOG.info("IGNITE:: start introspection of data source '" + dsName + "'…");

        // Only the superclass introspection is timed, not the log call before it.
        TimeMark mark = TimeMark.mark();
        super.introspect(context, model);
        LOG.info("IGNITE:: finish introspection of data source '" + dsName + ", took " + TimeMark.elapsedNowString(mark));
    }

    @Override
    public @NotNull EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        // do not introspect VIEWS and PROCEDURES
        return EnumSet.of(
                IntrospectionObjectType.TABLES,
                IntrospectionObjectType.PRIMARY_AND_UNIQUE_KEYS,
                IntrospectionObjectType.INDICES
        );
    }

    // The generic fast mode reads the indices of a schema only through prepareStatementForGetIndexInfo: go table by table.
    // Ignite's own primary key indices (_key_PK, _key_PK_proxy) come with the table: marked auto-created, no DDL of their own;
    // the hidden _KEY column that Ignite appends to an index is no column of its DDL.
    @Override
    protected void introspectIndices(@NotNull IntrospectionContext context, @Nullable GenericSchema schema, @Nullable GenericLikeTable table) throws SQLException {
        // With a table given, only that table is processed. Otherwise schema must be non-null, or
        // requireNonNull throws. Passing a null schema to super forces the per-table path.
        for (GenericLikeTable t : table != null ? List.of(table) : Objects.requireNonNull(schema).getTables().jbi().toList()) {
            super.introspectIndices(context, null, t);
            t.getIndices().forEach(index -> {
                // Every index is set explicitly, so one whose name lacks the case-sensitive
                // _key_PK prefix is marked not auto-created. Both _key_PK and _key_PK_proxy match.
                index.setAutoCreated(index.getName().startsWith("_key_PK"));
                // Exact, case-sensitive match. An index on (NAME, _KEY) becomes (NAME), and an
                // index on _KEY alone ends up with no columns.
                index.setColumnNames(index.getColumnNames().stream().filter(name -> !name.equals("_KEY")).toList());
            });
        }
    }

    /**
     * Reconstructs the Ignite cache configuration of the tables of a schema and
     * returns a map of {table name to DDL} suffixes. The cache configuration is read per schema from
     * SYS.TABLES joined with SYS.CACHES.
     *
     * If the system views can't be read, the result of the super class is returned.
     */
    @Override
    protected @NotNull Map<String, String> fetchTableExtraDdl(@NotNull IntrospectionContext context, @NotNull GenericSchema schema) {
        final List<Map<String, Object>> rows;
        try {
            final QueryRunner queryRunner = new QueryRunner();
            // The LEFT JOIN keeps tables without a matching cache row. Their cache columns are
            // then null and buildWithClause drops them.
            rows = queryRunner.query(context.getConnection(),
                    "SELECT t.TABLE_NAME                  AS TABLE_NAME,\n" +
                    "       t.CACHE_NAME                   AS CACHE_NAME,\n" +
                    "       t.AFFINITY_KEY_COLUMN          AS AFFINITY_KEY_COLUMN,\n" +
                    "       t.KEY_TYPE_NAME                AS KEY_TYPE_NAME,\n" +
                    "       t.VALUE_TYPE_NAME              AS VALUE_TYPE_NAME,\n" +
                    "       c.CACHE_MODE                   AS CACHE_MODE,\n" +
                    "       c.ATOMICITY_MODE               AS ATOMICITY_MODE,\n" +
                    "       c.BACKUPS                      AS BACKUPS,\n" +
                    "       c.CACHE_GROUP_NAME             AS GROUP_NAME,\n" +
                    "       c.DATA_REGION_NAME             AS DATA_REGION_NAME,\n" +
                    "       c.WRITE_SYNCHRONIZATION_MODE   AS WRITE_SYNCHRONIZATION_MODE\n" +
                    "FROM SYS.TABLES t\n" +
                    "LEFT JOIN SYS.CACHES c ON c.CACHE_NAME = t.CACHE_NAME\n" +
                    "WHERE t.SCHEMA_NAME = ?\n",
                    new MapListHandler(), schema.getName());
        } catch (SQLException e) {
            // optional extra, introspection continues without it
            LOG.info("IGNITE:: can't retrieve cache/table configuration (SYS.TABLES/SYS.CACHES) for schema '" +
                    schema.getName() + "', WITH (...) won't be reconstructed in Generate DDL", e);
            // On failure the whole schema falls back to the superclass result, not a partial map.
            return super.fetchTableExtraDdl(context, schema);
        }

        // Keyed by table name: tables with no parameters get no entry, and a repeated name keeps
        // the last row.
        final Map<String, String> withDdl = new HashMap<>();
        for (Map<String, Object> row : rows) {
            final String tableName = asString(row.get("TABLE_NAME"));
            if (tableName == null) {
                continue;
            }
            final String with = buildWithClause(row);
            if (with != null) {
                // The whole parameter list sits in one quoted string, e.g. WITH
                // "template=partitioned,backups=1".
                withDdl.put(tableName, "WITH \"" + with + "\"");
            }
        }
        return withDdl;
    }

    /**
     * Builds the parameter list of Ignite's WITH clause from the available system
     * view values, null if none of them is set, e.g.
     *     template=partitioned,backups=1,atomicity=ATOMIC,cache_name=LIST,
     *     key_type=java.util.UUID,value_type=java.lang.Integer
     */
    private static @Nullable String buildWithClause(@NotNull Map<String, Object> row) {
        final List<String> params = new ArrayList<>();

        final String cacheMode = asString(row.get("CACHE_MODE"));
        if (cacheMode != null) {
            // Only the cache mode is lowercased, e.g. PARTITIONED becomes partitioned. The other
            // values keep their case.
            params.add("template=" + cacheMode.toLowerCase());
        }
        final Object backups = row.get("BACKUPS");
        // Zero, negative or non-numeric values are omitted. A Long 1 is written as backups=1.
        if (backups instanceof Number backupsNumber && backupsNumber.intValue() > 0) {
            params.add("backups=" + backupsNumber.intValue());
        }
        final String atomicity = asString(row.get("ATOMICITY_MODE"));
        if (atomicity != null) {
            params.add("atomicity=" + atomicity);
        }
        final String affinityKey = asString(row.get("AFFINITY_KEY_COLUMN"));
        if (affinityKey != null) {
            params.add("affinity_key=" + affinityKey);
        }
        final String cacheName = asString(row.get("CACHE_NAME"));
        if (cacheName != null) {
            params.add("cache_name=" + cacheName);
        }
        final String groupName = asString(row.get("GROUP_NAME"));
        // A group name equal to the cache name is omitted. The comparison is exact and
        // case-sensitive.
        if (groupName != null && !groupName.equals(cacheName)) {
            params.add("cache_group=" + groupName);
        }
        final String keyType = asString(row.get("KEY_TYPE_NAME"));
        if (keyType != null) {
            params.add("key_type=" + keyType);
        }
        final String valueType = asString(row.get("VALUE_TYPE_NAME"));
        if (valueType != null) {
            params.add("value_type=" + valueType);
        }
        final String writeSync = asString(row.get("WRITE_SYNCHRONIZATION_MODE"));
        if (writeSync != null) {
            params.add("write_synchronization_mode=" + writeSync);
        }
        final String dataRegion = asString(row.get("DATA_REGION_NAME"));
        if (dataRegion != null) {
            params.add("data_region=" + dataRegion);
        }

        // Parameters appear in the fixed order above, joined by commas without spaces.
        return params.isEmpty() ? null : String.join(",", params);
    }

    /**
     * Values are trimmed, so an empty or whitespace-only value counts as absent and adds no
     * parameter.
     */
    private static @Nullable String asString(@Nullable Object value) {
        if (value == null) {
            return null;
        }
        final String str = value.toString().trim();
        return str.isEmpty() ? null : str;
    }
}
