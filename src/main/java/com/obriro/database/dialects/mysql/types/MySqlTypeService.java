package com.obriro.database.dialects.mysql.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.dialects.generic.types.GenericTypeService;
import com.obriro.database.types.CommonDataTypeFactory;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MySQL / MariaDB column types as the server writes them (information_schema COLUMN_TYPE, e.g. {@code bigint(20) unsigned},
 * {@code date}, {@code enum('a','b')}), instead of the JDBC name with COLUMN_SIZE copied into every type.
 */
public class MySqlTypeService extends GenericTypeService {

    private record MySqlColumnInfo(@NotNull String columnType) implements ColumnInfo {
    }

    @Override
    public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection connection, @NotNull GenericSchema schema) throws SQLException {
        Map<DataTypeColumnKey, MySqlColumnInfo> result = new HashMap<>();
        try (var stmt = connection.prepareStatement("SELECT TABLE_NAME, COLUMN_NAME, COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ?")) {
            stmt.setString(1, schema.getName());
            try (var rs = stmt.executeQuery()) {
                while (rs.next()) {
                    result.put(DataTypeColumnKey.of(rs.getString(1), rs.getString(2)), new MySqlColumnInfo(rs.getString(3)));
                }
            }
        }
        return result;
    }

    @Override
    public @NotNull <T extends ColumnInfo> DasType createDasType(@Nullable T columnInfo, @NotNull Map<String, Object> metadataProperties) {
        if (columnInfo instanceof MySqlColumnInfo(String columnType)) {
            int jdbcType = (Integer) metadataProperties.getOrDefault("DATA_TYPE", 0);
            return new DasSimpleType(new DasSimpleTypeClass(CommonDataTypeFactory.getNormalizedTypeName(columnType)),
                                     CommonDataTypeFactory.of(columnType, jdbcType, false, false, null, false));
        }
        return super.createDasType(columnInfo, metadataProperties);
    }
}
