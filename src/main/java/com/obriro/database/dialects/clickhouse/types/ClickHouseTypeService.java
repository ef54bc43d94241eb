/*
 * Reads column type details for a whole ClickHouse database in one query against system.columns
 * and turns them into DasType objects. getDataTypeSpecifications returns a map from table and
 * column name to ClickHouseColumnInfo. createDasType takes one such record together with JDBC
 * metadata properties and builds a simple type named after the raw ClickHouse type string. A null
 * record falls back to GenericTypeService behaviour, while a record of any other ColumnInfo type
 * is rejected.
 */
package com.obriro.database.dialects.clickhouse.types;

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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClickHouseTypeService extends GenericTypeService {

    @Override
    public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection connection, @NotNull GenericSchema schema) throws SQLException {
        Map<DataTypeColumnKey, ClickHouseColumnInfo> result = new HashMap<>();
        try (PreparedStatement statement = connection.prepareStatement(CH_QUERY_COLS_INFO)) {
            // The single placeholder binds the schema name to the database column, so each schema
            // is read as a ClickHouse database.
            statement.setString(1, schema.getName());

            try(ResultSet rs = statement.executeQuery()) {
                // Column indexes are resolved once by label before the loop; a missing label makes
                // findColumn throw SQLException.
                int pTableName = rs.findColumn("table");
                int pColumnName = rs.findColumn("name");
                int pType = rs.findColumn("type");
                int pPosition = rs.findColumn("position");
                int pNumericPrecision = rs.findColumn("numeric_precision");
                int pNumericPrecisionRadix = rs.findColumn("numeric_precision_radix");
                int pNumericScale = rs.findColumn("numeric_scale");
                int pDatetimePrecision = rs.findColumn("datetime_precision");
                int pDefaultExpression = rs.findColumn("default_expression");
                int pDefaultKind = rs.findColumn("default_kind");

                // A repeated table and column pair overwrites the earlier map entry, so the last
                // such row in table, name, position order wins.
                while (rs.next()) {
                    String tableName = rs.getString(pTableName);
                    String columnName = rs.getString(pColumnName);
                    // Rows without a column name are skipped, while a null table name is still
                    // accepted into the key.
                    if (columnName != null) {
                        // The numeric fields come from getLong, so a NULL value such as
                        // numeric_scale for a String column becomes 0.
                        result.put(
                            DataTypeColumnKey.of(tableName, columnName),
                            new ClickHouseColumnInfo(
                                DataTypeColumnKey.of(tableName, columnName),
                                rs.getString(pType),
                                rs.getLong(pPosition),
                                rs.getLong(pNumericPrecision),
                                rs.getLong(pNumericPrecisionRadix),
                                rs.getLong(pNumericScale),
                                rs.getLong(pDatetimePrecision),
                                rs.getString(pDefaultExpression),
                                rs.getString(pDefaultKind)
                            )
                        );
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException raised anywhere in the try block is rewrapped, so
            // callers only ever see SQLException.
            throw new SQLException(e);
        }
        return result;
    }


    @Override
    public @NotNull <T extends ColumnInfo> DasType createDasType(@Nullable T columnInfo, @NotNull Map<String, Object> metadataProperties) {
        if (columnInfo == null) {
            return super.createDasType(columnInfo, metadataProperties);
        }

        if (!(columnInfo instanceof ClickHouseColumnInfo clickHouseColumnInfo)) {
            throw new IllegalArgumentException("ColumnInfo param value must be of type ClickHouseColumnInfo or derived from it, columnInfo=" + columnInfo);
        }

        String typeName = clickHouseColumnInfo.type();


        // The JDBC type code must be stored as an Integer; when DATA_TYPE is absent the code is 0.
        int intDataType = ((Integer) metadataProperties.getOrDefault("DATA_TYPE", Integer.valueOf(0))).intValue();

        DataType myType = CommonDataTypeFactory.of(
                typeName,
                intDataType,
                false,
                false,
                null,
                false
        );
        // The type class takes the full type string, so 'Decimal(10, 2)' and 'Decimal(18, 4)' get
        // distinct class names.
        DasTypeClass typeClass = new DasSimpleTypeClass(typeName);
        return new DasSimpleType(typeClass, myType);
    }

    /**
     * Rows are ordered by table, name and position, and this order decides which duplicate row
     * ends up in the map.
     */
    private static final String CH_QUERY_COLS_INFO = """
            select
                database,
                table,
                name,
                type,
                position,
                numeric_precision,
                numeric_precision_radix,
                numeric_scale,
                datetime_precision,
                default_expression,
                default_kind
            from
                system.columns
            where database = ?
            order by table, name, position
            """;


}
