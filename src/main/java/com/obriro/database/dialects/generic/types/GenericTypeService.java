/*
 * Turns JDBC-style column metadata into DasType values. The public createDasType reads TYPE_NAME,
 * COLUMN_SIZE, DECIMAL_DIGITS and DATA_TYPE from the property map. It forwards them to the
 * protected overload, which fills in defaults, builds a DataType and wraps it with a simple type
 * class named after the type name. The methods for loading, preloading and cleaning up type
 * specifications do nothing here: the lookup returns an empty map, and preload and cleanup are
 * empty.
 */
package com.obriro.database.dialects.generic.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.types.DasSimpleType;
import com.obriro.database.types.TypeService;
import com.intellij.database.model.DataType;
import com.intellij.database.model.LengthUnit;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeClass;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Утилиты для парсинга и работы с типизацией колонок таблицы.
 * */
public class GenericTypeService implements TypeService {

    protected DasType createDasType(@Nullable String schemaName,
                                    @NotNull String typeName,
                                    @Nullable String extendedTypeSpecification,
                                    @Nullable Integer columnSize,
                                    @Nullable Integer decimalDigits,
                                    @Nullable String lengthUnitStr,
                                    boolean sizeUnitExplicit,
                                    @Nullable String suffix,
                                    boolean custom,
                                    @Nullable Integer jdbcType) {

        LengthUnit sizeUnit = LengthUnit.of(lengthUnitStr);
        // Missing numeric metadata gets fixed defaults. For example, a type with no size and no
        // scale becomes size -1 with 0 decimal digits.
        if (columnSize == null) {
            columnSize = -1;
        }
        if (decimalDigits == null) {
            decimalDigits = 0;
        }
        DataType dataType = new DataType(schemaName,
                typeName,
                columnSize,
                decimalDigits,
                sizeUnit,
                sizeUnitExplicit,
                suffix,
                custom,
                jdbcType);
        // The type class is keyed only by the raw type name, so the schema, size and unit live
        // solely in the DataType.
        DasTypeClass dasTypeClass = new DasSimpleTypeClass(typeName);
        return new DasSimpleType(dasTypeClass, dataType);


    }

    @Override
    public @NotNull <T extends ColumnInfo> DasType createDasType(@Nullable T columnInfo,
                                                                 @NotNull Map<String, Object> metadataProperties) {

        // These casts assume the map holds a String and Integers. A value of another type, such as
        // a Long for COLUMN_SIZE, throws ClassCastException. An absent TYPE_NAME key yields an
        // empty name.
        String typeName = (String)metadataProperties.getOrDefault("TYPE_NAME", "");
        Integer columnSize = (Integer)metadataProperties.get("COLUMN_SIZE");
        Integer decimalDigits = (Integer)metadataProperties.get("DECIMAL_DIGITS");
        Integer jdbcType = (Integer)metadataProperties.get("DATA_TYPE");

        // Only the map feeds the result. Schema, length unit and suffix are passed as null, and
        // the explicit-unit and custom flags are false.
        return createDasType(null, typeName, null, columnSize, decimalDigits, null, false, null, false, jdbcType);
    }

    @Override
    public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection connection, @NotNull GenericSchema schema) throws SQLException {
        // Returns an immutable empty map, so callers cannot add entries to it.
        return Map.of();
    }

    @Override
    public void preloadDataTypeSpecifications(@NotNull Connection connection, @NotNull BasicDatabase database) throws SQLException {

    }

    @Override
    public void cleanupPreloadedDataTypeSpecifications() {

    }
}
