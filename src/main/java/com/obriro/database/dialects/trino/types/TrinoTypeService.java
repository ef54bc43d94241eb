/*
 * Loads the Trino column type names of one catalog with a single information_schema query, then
 * serves them per schema and turns each into a type object during introspection.
 * preloadDataTypeSpecifications fills a thread-local map, getDataTypeSpecifications reads it by
 * schema name, and cleanupPreloadedDataTypeSpecifications discards it. All three must therefore
 * run on the same thread, in that order.
 */
package com.obriro.database.dialects.trino.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.dialects.generic.types.GenericTypeService;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.types.CommonDataTypeFactory;
import com.obriro.database.types.DasSimpleType;
import com.obriro.database.util.TimeMark;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeClass;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrinoTypeService extends GenericTypeService {

    private static final Logger LOG = Logger.getInstance(TrinoTypeService.class);

    /**
     * Name of a JVM system property; Boolean.getBoolean counts it as set only when its value is
     * "true", ignoring case, so any other value or no value keeps loading on.
     */
    private static final String SKIP_DATA_TYPES_QUERY =
            "com.obriro.database.introspection.trino.skip-data-types-query";

    // Preloaded column types, keyed by schema name, kept per introspection thread
    private static final ThreadLocal<Map<String, Map<DataTypeColumnKey, TrinoColumnInfo>>> DATA_TYPES =
            ThreadLocal.withInitial(HashMap::new);

    /**
     * Reads every column of every schema in the catalog at once, so per-schema lookups need no
     * further queries; when skipped, the map stays empty for this thread.
     */
    @Override
    public void preloadDataTypeSpecifications(@NotNull Connection con, @NotNull BasicDatabase database)
            throws SQLException {
        ProgressManager.progress2("Trino database '" + database.getName() + "': loading types metadata...");
        if (Boolean.getBoolean(SKIP_DATA_TYPES_QUERY)) {
            LOG.info("TRINO:: skipped loading types metadata (" + SKIP_DATA_TYPES_QUERY + " is set to 'true')");
            return;
        }
        // The database name is quoted with the dialect of the model's DBMS before it is placed
        // into the query text as the catalog part of the name.
        final String escapedSchemaName = DatabaseDialect.EP.forDbms(database.getModel().getRoot().getDbms())
                                                           .escapeAndQuoteName(database.getName());
        final TimeMark mark = TimeMark.mark();
        LOG.info("TRINO:: Started loading additional type info for trino database " + database.getName()
                + "... (set JVM parameter '" + SKIP_DATA_TYPES_QUERY + "' to 'true' to disable)");
		
        String query =
            """
            select
                table_schema,
                table_name,
                column_name,
                data_type
            from
                %s.information_schema.columns
            """.formatted(escapedSchemaName);

        try (PreparedStatement stmt = con.prepareStatement(query);
             ResultSet rs = stmt.executeQuery()) {
            final int table_schemaIdx = rs.findColumn("table_schema");
            final int table_nameIdx = rs.findColumn("table_name");
            final int column_nameIdx = rs.findColumn("column_name");
            final int data_typeIdx = rs.findColumn("data_type");

            while (rs.next()) {
                final String schemaName = rs.getString(table_schemaIdx);
                final String table_name = rs.getString(table_nameIdx);
                final String column_name = rs.getString(column_nameIdx);
                // Rows with a null column name are skipped; a repeated schema, table and column
                // triple replaces the earlier entry, so the last row wins.
                if (column_name != null) {
                    final Map<String, Map<DataTypeColumnKey, TrinoColumnInfo>> dtMap = DATA_TYPES.get();
                    dtMap.putIfAbsent(schemaName, new HashMap<>());
                    dtMap.get(schemaName).put(DataTypeColumnKey.of(table_name, column_name),
                            new TrinoColumnInfo(DataTypeColumnKey.of(table_name, column_name), rs.getString(data_typeIdx)));
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException from the result set is rethrown as SQLException,
            // so callers handle one exception type; the completion log below is not reached then.
            throw new SQLException(e);
        }

        LOG.info(String.format("TRINO:: Loading of additional type info for Trino database '%s' completed (took %s)",
                database.getName(), TimeMark.elapsedNowString(mark)));
    }

    @Override
    public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection con,
                                                                                           @NotNull GenericSchema schema)
            throws SQLException {
        // A schema with no database is logged as an illegal state and gets an empty map instead of
        // a lookup.
        if (schema.getDatabase() == null) {
            LOG.warn("TRINO:: Illegal state: no database is defined for schema " + schema.getName());
            return Collections.emptyMap();
        }
        // Lookup is by schema name in the current thread's map; it finds nothing when preload ran
        // on another thread, was skipped, or cleanup already ran.
        final Map<DataTypeColumnKey, TrinoColumnInfo> schemaDataTypes = DATA_TYPES.get().get(schema.getName());
        // The caller gets a read-only view of the live inner map, not a copy.
        return schemaDataTypes == null ? Collections.emptyMap() : Collections.unmodifiableMap(schemaDataTypes);
    }

    @Override
    public @NotNull <T extends ColumnInfo> DasType createDasType(@Nullable T columnInfo,
                                                                  @NotNull Map<String, Object> metadataProperties) {
        if (columnInfo == null) {
            return super.createDasType(columnInfo, metadataProperties);
        }
        if (columnInfo instanceof TrinoColumnInfo ci) {
            // DATA_TYPE defaults to 0 when absent, and the cast expects an Integer there; a
            // dataType such as "varchar(10)" also becomes the name of the simple type class.
            final DataType type = CommonDataTypeFactory.of(ci.dataType(),
                    (int) metadataProperties.getOrDefault("DATA_TYPE", 0),
                    false, false, null, false);
            final DasTypeClass typeClass = new DasSimpleTypeClass(ci.dataType());
            return new DasSimpleType(typeClass, type);
        }
        throw new IllegalArgumentException("ColumnInfo param value must be of type TrinoColumnInfo or derived from it, "
                                           + "columnInfo=" + columnInfo);
    }

    @Override
    public void cleanupPreloadedDataTypeSpecifications() {
        // Drops the whole per-thread map, every schema at once, so a reused thread starts the next
        // preload from an empty map.
        DATA_TYPES.remove();
        LOG.info("TRINO:: Trino database datatypes introspection data was cleaned up");
    }
}
