/*
 * Maps ClickHouse column types to Java classes and moves values between JDBC result sets, the
 * application and statement parameters. getDataClass chooses a class per column, using the shared
 * typeMap to resolve array element types. getDataObject reads values according to that class, and
 * wrapDataObject reverses the wrapping before values go back to the driver. Plain DateTime values
 * travel as ClickHouseDateTime wrappers around LocalDateTime, so they get their own converter.
 * DateTime64 values become OffsetDateTime and use a ClickHouse-specific converter.
 */
package com.obriro.database.dialects.clickhouse.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.dialects.clickhouse.dataaccess.converters.ClickHouseDateTimeConverter;
import com.obriro.database.dialects.clickhouse.dataaccess.converters.ClickHouseOffsetDateTimeConverter;
import com.obriro.database.dialects.clickhouse.dataaccess.wrappers.ClickHouseDateTime;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClickHouseDataAccessProvider extends AbstractDataAccessProvider {

    /**
     * Static, so every provider instance shares it. Keys are bare ClickHouse type names without
     * parameters, and lookups only match names in that exact form.
     */
    private static final Map<String, Class<?>> typeMap = new HashMap<>();

    /**
     * Fills the type map first, then registers converter factories for the two date-time classes
     * this provider produces.
     */
    protected ClickHouseDataAccessProvider(@NotNull Dbms dbms) {
        super(dbms);

        initTypeMap();

        // Register converters
        registerConverterFactory(OffsetDateTime.class, (dataClass, datasource, formatRegistry) ->
                new ClickHouseOffsetDateTimeConverter(datasource, formatRegistry));

        registerConverterFactory(ClickHouseDateTime.class, (dataClass, datasource, formatRegistry) ->
                new ClickHouseDateTimeConverter());
    }

    private void initTypeMap() {
        typeMap.put("Bool", Boolean.class);
        typeMap.put("Int8", Integer.class);
        typeMap.put("Int16", Integer.class);
        typeMap.put("Int32", Integer.class);
        typeMap.put("Int64", Long.class);
        typeMap.put("UInt8", Integer.class);
        typeMap.put("UInt16", Integer.class);
        typeMap.put("UInt32", Long.class);
        typeMap.put("UInt64", Long.class);
        typeMap.put("Float32", Float.class);
        typeMap.put("Float64", Double.class);
        typeMap.put("Decimal", Double.class);
        typeMap.put("String", String.class);
        typeMap.put("FixedString", String.class);
        typeMap.put("Date", LocalDate.class);
        typeMap.put("Date32", LocalDate.class);
        typeMap.put("DateTime", ClickHouseDateTime.class);
        typeMap.put("DateTime64", OffsetDateTime.class);
        typeMap.put("Time", Time.class);
        typeMap.put("Time64", OffsetTime.class);
        typeMap.put("Enum8", String.class);
        typeMap.put("Enum16", String.class);
        typeMap.put("UUID", UUID.class);
    }

    /**
     * The result set is forward-only and read-only, and its cursors stay open across commits.
     */
    @Override
    public @NotNull PreparedStatement prepareDataStatement(@NotNull Connection connection, @NotNull String sql) throws SQLException {
        return connection.prepareStatement(
                sql,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                ResultSet.HOLD_CURSORS_OVER_COMMIT
        );
    }

    /**
     * A typeName of exactly "DateTime" wins over any sqlType. Other types are chosen by JDBC type
     * code, and anything not handled here is left to the superclass.
     */
    @Override
    public @NotNull Class<?> getDataClass(int sqlType, @Nullable String typeName, @Nullable String className, @NotNull RawDataSource dataSource) {
        Class<?> dataClass;

        if ("DateTime".equals(typeName)) {
            return ClickHouseDateTime.class;
        }

        switch (sqlType) {
            case Types.TIME_WITH_TIMEZONE -> dataClass = OffsetTime.class;
            case Types.TIMESTAMP_WITH_TIMEZONE -> dataClass = OffsetDateTime.class;
            case Types.DATE -> dataClass = LocalDate.class;
            case Types.TIMESTAMP -> dataClass = LocalDateTime.class;
            case Types.STRUCT -> dataClass = List.class;
            case Types.ARRAY -> {
                // Strips "Array(" and the final ")", so "Array(UInt32)" gives "UInt32", which maps
                // to Long and yields Long[].
                if (typeName != null && typeName.startsWith("Array(")) {
                    String elementTypeName = typeName.substring("Array(".length(), typeName.length() - 1);

                    // DateTime64 carries a precision parameter, for example "DateTime64(3)", so it
                    // is cut down to the bare map key and maps to OffsetDateTime[].
                    if (elementTypeName.startsWith("DateTime64")) {
                        elementTypeName = "DateTime64";
                    }

                    // Other parameterised or nested element types, such as "Decimal(10,2)" or
                    // "Nullable(Int32)", find no map entry and fall through to the superclass.
                    Class<?> elementClass = typeMap.get(elementTypeName);
                    if (elementClass != null) {
                        dataClass = elementClass.arrayType();
                        break;
                    }
                }

                dataClass = super.getDataClass(sqlType, typeName, className, dataSource);
            }

            // BIGINT is forced to Long only when the driver reports java.lang.Long as the column
            // class. Otherwise the superclass decides, which covers values such as unsigned 64-bit
            // ones reported under another class.
            case Types.BIGINT -> {
                if (Long.class.getCanonicalName().equals(className)) {
                    dataClass = Long.class;
                } else {
                    dataClass = super.getDataClass(sqlType, typeName, className, dataSource);
                }
            }
            default -> dataClass = super.getDataClass(sqlType, typeName, className, dataSource);
        }
        return dataClass;
    }

    /**
     * The branch order matters. The ClickHouseDateTime[] check must come before the generic array
     * branch, or that branch would return the driver's LocalDateTime[] unwrapped.
     */
    @Override
    public @Nullable Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData columnMetaData, int columnIndex) throws SQLException {
        // This branch expects the superclass to return a LocalDateTime[] for the column; each
        // element is wrapped at the same index.
        if (columnMetaData.getDataClass() == ClickHouseDateTime[].class) {
            LocalDateTime[] dateTimes = (LocalDateTime[]) super.getDataObject(resultSet, columnMetaData, columnIndex);
            if (dateTimes == null) {
                return null;
            }

            ClickHouseDateTime[] chedDateTimes = new ClickHouseDateTime[dateTimes.length];
            for (int i = 0; i < dateTimes.length; i++) {
                chedDateTimes[i] = new ClickHouseDateTime(dateTimes[i]);
            }

            return chedDateTimes;
        }

        // Primitive arrays are boxed so callers always get an element type that is an object. For
        // example, int[]{1, 2} becomes Object[]{1, 2} holding Integers. Arrays that already hold
        // objects are returned as they are.
        if (columnMetaData.getDataClass().isArray()) {
            Object dataObject = super.getDataObject(resultSet, columnMetaData, columnIndex);
            if (dataObject == null) {
                return null;
            }
            Class<?> componentType = dataObject.getClass().getComponentType();
            if (componentType.isPrimitive()) {
                return convertToObjectArray(dataObject);
            } else {
                return dataObject;
            }
        }

        // Reads the column as LocalDateTime and wraps it, keeping SQL NULL as null.
        if (columnMetaData.getDataClass() == ClickHouseDateTime.class) {
            LocalDateTime localDateTime = resultSet.getObject(columnIndex, LocalDateTime.class);
            return localDateTime == null ? null : new ClickHouseDateTime(localDateTime);
        }

        return super.getDataObject(resultSet, columnMetaData, columnIndex);
    }

    /**
     * Undoes the wrapping done by getDataObject so the driver receives plain LocalDateTime values,
     * singly or as an array. All other values go to the superclass.
     */
    @Override
    public @Nullable Object wrapDataObject(@NotNull Connection connection, @Nullable Object dataObject, @NotNull ColumnMetaData columnMetaData) throws SQLException {
        if (dataObject == null) {
            return null;
        } else if (dataObject instanceof ClickHouseDateTime(LocalDateTime dateTime)) {
            return dateTime;
        } else if (dataObject.getClass() == ClickHouseDateTime[].class) {
            ClickHouseDateTime[] dateTimes = (ClickHouseDateTime[]) dataObject;
            LocalDateTime[] localDateTimes = new LocalDateTime[dateTimes.length];
            for (int i = 0; i < localDateTimes.length; i++) {
                localDateTimes[i] = dateTimes[i].dateTime();
            }

            return localDateTimes;
        }

        return super.wrapDataObject(connection, dataObject, columnMetaData);
    }

    /**
     * Copies each element through reflection, which boxes primitives. Reflection errors are
     * reported as a SQLException.
     */
    private @NotNull Object convertToObjectArray(@NotNull Object obj) throws SQLException {
        try {
            int length = Array.getLength(obj);
            Object[] result = new Object[length];
            for (int i = 0; i < length; i++) {
                result[i] = Array.get(obj, i);
            }
            return result;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new SQLException("Can not convert primitive array to Object array");
        }
    }
}
