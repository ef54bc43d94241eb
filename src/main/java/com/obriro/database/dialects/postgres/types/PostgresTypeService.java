/*
 * Reads Postgres column type specifications for one schema and turns them into column types.
 * getDataTypeSpecifications runs a catalog query once per schema and returns a map keyed by table
 * and column name. createDasType then takes one of those entries, plus the column's metadata
 * properties, and builds a simple type. When the metadata type name is a serial name, it builds a
 * serial type instead.
 */
package com.obriro.database.dialects.postgres.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.dialects.generic.types.GenericTypeService;
import com.obriro.database.types.CommonDataTypeFactory;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeClass;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgresTypeService extends GenericTypeService {
    private static final com.intellij.openapi.diagnostic.Logger LOG = Logger.getInstance(PostgresTypeService.class);
    /**
     * The CTE keeps tables, materialized views, views, foreign tables and partitioned tables of
     * the schema bound to the single parameter. The attnum > 0 filter then drops system columns,
     * and format_type renders each column's type with its modifiers, such as numeric(10,2).
     */
    private static final String SQL_GET_TYPE_SPEC = """
            with T as (
            select
            	distinct
            T.oid as table_id,
            	T.relname as table_name,
            	T.relnamespace
            from
            	pg_catalog.pg_class T,
            	pg_catalog.pg_attribute A
            where
            	T.relnamespace = (
            	select
            		oid
            	from
            		pg_catalog.pg_namespace NS
            	where
            		NS.nspname = ?)
            	and T.relkind in ('r', 'm', 'v', 'f', 'p')
            	and A.attrelid = T.oid
            )
            select
            	T.table_name as table_name,
            	C.attname as column_name,
            	pg_catalog.format_type(C.atttypid, C.atttypmod) as type_spec
            from
            	T
            join pg_catalog.pg_attribute C on
            	T.table_id = C.attrelid
            left join pg_catalog.pg_attrdef D on (C.attrelid, C.attnum) = (D.adrelid, D.adnum)
            where
            	attnum > 0
            order by
            	table_id,
            	attnum
            """;

    @Override
    public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection connection, @NotNull GenericSchema schema) throws SQLException {
        Map<DataTypeColumnKey, PostgresColumnInfo> result = new HashMap<>();
        try (var stmt = connection.prepareStatement(SQL_GET_TYPE_SPEC)) {
            stmt.setString(1, schema.getName());
            try (var rs = stmt.executeQuery()) {
                // Columns are looked up by label once, before the loop, so each row is read by
                // index.
                int tableNameCol = rs.findColumn("table_name");
                int columnNameCol = rs.findColumn("column_name");
                int typeSpecCol = rs.findColumn("type_spec");

                while (rs.next()) {
                    String tableName = rs.getString(tableNameCol);
                    String columnName = rs.getString(columnNameCol);
                    String typeSpec = rs.getString(typeSpecCol);
                    // Skip dropped columns: their name contains "pg.dropped" and their type spec is "-"
                    if (columnName != null && (!columnName.contains("pg.dropped") || !"-".equals(typeSpec))) {
                        result.put(DataTypeColumnKey.of(tableName, columnName), new PostgresColumnInfo(typeSpec));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SQLException(e);
        }

        return result;
    }

    @Override
    public @NotNull <T extends ColumnInfo> DasType createDasType(@Nullable T columnInfo, @NotNull Map<String, Object> metadataProperties) {
        // A null specification, like a null columnInfo, falls through to the generic type service;
        // any other ColumnInfo implementation is rejected.
        if (columnInfo instanceof PostgresColumnInfo(String specification)) {
            if (specification != null) {
                String normalizedSpecification = CommonDataTypeFactory.getNormalizedTypeName(specification);
                DataType dataType = CommonDataTypeFactory.of(normalizedSpecification, 0, false, false, null, false);

                DasTypeClass dasTypeClass = new DasSimpleTypeClass(normalizedSpecification);
                // The serial name comes from the TYPE_NAME entry, not the specification, because
                // format_type reports a serial column as its integer type. A missing entry gives
                // the empty string, which never matches a serial name.
                String typeName = (String) metadataProperties.getOrDefault("TYPE_NAME", "");
                return PostgresSerialType.isSerial(typeName)
                        ? new PostgresSerialType(dasTypeClass, dataType, typeName)
                        : new DasSimpleType(dasTypeClass, dataType);
            }
        } else if (columnInfo != null) {
            throw new IllegalArgumentException("columnInfo must be of type PostgresColumnInfo, columnInfo=" + columnInfo);
        }
        return super.createDasType(columnInfo, metadataProperties);
    }
}
