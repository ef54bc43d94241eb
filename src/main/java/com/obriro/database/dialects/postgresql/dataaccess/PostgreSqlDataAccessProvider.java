/*
 * Handles PostgreSQL column values: it picks a Java class for each column type, reads values as
 * that class, writes edited values back through an updatable ResultSet, and registers converters
 * for timetz, money, bytea, XML and blob values. getDataClass decides the class, and getDataObject
 * later switches on that same class taken from the column metadata. updateDataObject and
 * wrapDataObject share one test against typeMap to decide whether a string goes through unchanged
 * or is turned into a driver object by reflection. The static typeMap is filled on each
 * construction and shared by all instances.
 */
package com.obriro.database.dialects.postgresql.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.dataaccess.ArrayDataConverter;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.dataaccess.wrappers.SqlXmlWrapper;
import com.obriro.database.dialects.postgresql.dataaccess.converters.PostgresArrayConverter;
import com.obriro.database.dialects.postgresql.dataaccess.converters.PostgresBlobConverter;
import com.obriro.database.dialects.postgresql.dataaccess.converters.PostgresByteArrayConverter;
import com.obriro.database.dialects.postgresql.dataaccess.converters.PostgresMoneyConverter;
import com.obriro.database.dialects.postgresql.dataaccess.converters.PostgresSqlXmlConverter;
import com.obriro.database.dialects.postgresql.dataaccess.converters.TimeTZConverter;
import com.obriro.database.dialects.postgresql.dataaccess.wrappers.PostgresBlob;
import com.obriro.database.dialects.postgresql.dataaccess.wrappers.PostgresMoney;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgreSqlDataAccessProvider extends AbstractDataAccessProvider {
    private static final Logger LOG = Logger.getInstance(PostgreSqlDataAccessProvider.class);

    public static final String TIMETZ = "timetz";
    public static final String TIMESTAMPTZ = "timestamptz";
    public static final String TEXT = "text";
    public static final String OID = "oid";
    public static final String FLOAT4 = "float4";
    public static final String MONEY = "money";
    /**
     * Maps element type names to Java classes. It serves as the component lookup for array columns
     * and as the list of "standard" names that skip the driver-object path on writes.
     */
    private static final Map<String, Class<?>> typeMap = new HashMap<>();

    public PostgreSqlDataAccessProvider() {
        super(Dbms.POSTGRES);

        initTypeMap();

        // Each factory ignores the requested class; only the timetz converter uses the data source
        // and format registry.
        registerConverterFactory(OffsetTime.class, (dataClass, dataSource, formatRegistry) -> new TimeTZConverter(dataSource, formatRegistry));
        registerConverterFactory(PostgresMoney.class, (dataClass, dataSource, formatRegistry) -> new PostgresMoneyConverter());
        registerConverterFactory(byte[].class, (dataClass, dataSource, formatRegistry) -> new PostgresByteArrayConverter());
        registerConverterFactory(SqlXmlWrapper.class, (dataClass, dataSource, formatRegistry) -> new PostgresSqlXmlConverter());
        registerConverterFactory(Blob.class, (dataClass, dataSource, formatRegistry) -> new PostgresBlobConverter());
    }

    private void initTypeMap() {
        typeMap.put("int2", Integer.class);
        typeMap.put("int4", Integer.class);
        typeMap.put("int8", Long.class);
        typeMap.put(OID, Long.class);
        typeMap.put(MONEY, BigDecimal.class);
        typeMap.put("numeric", BigDecimal.class);
        typeMap.put(FLOAT4, Float.class);
        typeMap.put("float8", Double.class);
        typeMap.put("char", String.class);
        typeMap.put("bpchar", String.class);
        typeMap.put("varchar", String.class);
        typeMap.put("varbit", String.class);
        typeMap.put(TEXT, String.class);
        typeMap.put("name", String.class);
        typeMap.put("bytea", byte[].class);
        typeMap.put("bool", Boolean.class);
        typeMap.put("bit", Boolean.class);
        typeMap.put("date", Date.class);
        typeMap.put("time", Time.class);
        typeMap.put(TIMETZ, OffsetTime.class);
        typeMap.put("timestamp", Timestamp.class);
        typeMap.put(TIMESTAMPTZ, OffsetDateTime.class);
        typeMap.put("refcursor", ResultSet.class);
    }

    @NotNull
    @Override
    public Class<?> getDataClass(int jdbcType, @Nullable String dbTypeName, @Nullable String dbClassName, @NotNull RawDataSource dataSource) {
        // The name checks run before the STRUCT and ARRAY checks, so their order matters. A scalar
        // "oid" becomes Blob here even though typeMap maps oid to Long; "_oid" matches no name
        // check, so an oid array becomes Long[].
        if (TIMETZ.equalsIgnoreCase(dbTypeName)) {
            return OffsetTime.class;
        }
        if (TIMESTAMPTZ.equalsIgnoreCase(dbTypeName)) {
            return OffsetDateTime.class;
        }
        if (TEXT.equalsIgnoreCase(dbTypeName)) {
            return String.class;
        }
        if (OID.equalsIgnoreCase(dbTypeName)) {
            return Blob.class;
        }
        // Any STRUCT column whose name matched none of the checks above is shown as a String.
        if (Types.STRUCT == jdbcType) {
            return String.class;
        }
        if (FLOAT4.equalsIgnoreCase(dbTypeName)) {
            return Float.class;
        }
        // Scalar money gets the PostgresMoney wrapper, but typeMap maps money to BigDecimal, so
        // "_money" becomes BigDecimal[] through the array branch below.
        if (MONEY.equalsIgnoreCase(dbTypeName)) {
            return PostgresMoney.class;
        }
        if (Types.ARRAY == jdbcType && dbTypeName != null) {
            // array type names carry a leading '_' before the element type name
            String componentType = dbTypeName.substring(1);
            // For example, "_int4" becomes "int4", which maps to Integer and returns Integer[]. An
            // element name missing from typeMap falls through to the superclass.
            Class<?> componentClass = typeMap.get(componentType);
            if (componentClass != null) {
                return componentClass.arrayType();
            }
        }

        return super.getDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
    }

    @Nullable
    @Override
    public Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex) throws SQLException {
        Class<?> dataClass = metaData.getDataClass();
        // The superclass reads a timestamptz array as Timestamp[]. Each element keeps its instant
        // and gets offset UTC, and null elements stay null.
        if (dataClass == OffsetDateTime[].class) {
            // array of timestamptz
            Timestamp[] ts = (Timestamp[])super.getDataObject(resultSet, metaData, columnIndex);
            if (ts == null) {
                return null;
            }
            OffsetDateTime[] offsets = new OffsetDateTime[ts.length];
            for (int i = 0; i < ts.length; i++) {
                Timestamp t = ts[i];
                OffsetDateTime utc = t == null ? null : OffsetDateTime.from(t.toInstant().atZone(ZoneId.of("UTC")));
                offsets[i] = utc;
            }
            return offsets;
        } else if (dataClass == OffsetTime[].class) {
            // array of timetz
            Time[] ts = (Time[])super.getDataObject(resultSet, metaData, columnIndex);
            if (ts == null) {
                return null;
            }
            OffsetTime[] offsets = new OffsetTime[ts.length];
            for (int i = 0; i < ts.length; i++) {
                Time t = ts[i];
                // The Time's milliseconds are taken as an instant, so the result always has offset
                // Z and holds that instant's UTC time of day.
                OffsetTime utc = t == null ? null : OffsetTime.from(Instant.ofEpochMilli(t.getTime()).atZone(ZoneId.of("UTC")));
                offsets[i] = utc;
            }
            return offsets;
        } else if (dataClass == Map.class) {
            return resultSet.getObject(columnIndex);
        } else if (dataClass == byte[].class) {
            return resultSet.getBytes(columnIndex);
        } else if (dataClass == Blob.class) {
            // The same column is read twice: once as a Blob and once as a long holding the
            // large-object oid. The null check comes first, so a SQL NULL never reaches getLong.
            Blob blob = resultSet.getBlob(columnIndex);
            if (blob == null) {
                return null;
            }
            long oid = resultSet.getLong(columnIndex);
            return new PostgresBlob(blob, oid);
        } else if (dataClass == PostgresMoney.class) {
            // Money is read as the database's text form and wrapped, so no numeric parsing happens
            // here.
            String strValue = resultSet.getString(columnIndex);

            return strValue == null ? null : new PostgresMoney(strValue);
        } else {
            return super.getDataObject(resultSet, metaData, columnIndex);
        }
    }

    @Override
    public void updateDataObject(@NotNull JdbcDataSource dataSource, @NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex, final Object value) throws SQLException {
        String dbType = metaData.getColumnTypeName();
        Class<?> dataClass = metaData.getDataClass();

        Object updatedValue = value;

        // we need to handle postgres-specific types
        if (dbType.equals(TIMESTAMPTZ) && value instanceof OffsetDateTime) {
            updatedValue = Timestamp.from(((OffsetDateTime) value).toInstant());
        }
        if (dbType.equals(TIMETZ) && value instanceof OffsetTime) {
            // The time is anchored to 1970-01-01 with its own offset. For example, 10:00+02:00
            // becomes 08:00Z, which is 28,800,000 ms.
            updatedValue = new Time(((OffsetTime) value).atDate(LocalDate.EPOCH).toInstant().toEpochMilli());
        }

        boolean valueIsString = value instanceof String;
        // A string is passed through unchanged if its type name is in typeMap or the column is an
        // array. Non-string values also take this path, including null and the converted time
        // values.
        if (typeMap.containsKey(dbType) || dataClass.isArray() || !valueIsString) {
            // it's standard type, use standard update
            super.updateDataObject(dataSource, resultSet, metaData, columnIndex, updatedValue);
        } else {
            // we suppose that if typemap does not contain dbType and it's string, it's enum
            boolean isInsert = resultSet.getRow() == 0;
            Object currentObject = null;
            if (!isInsert) {
                currentObject = resultSet.getObject(columnIndex);
            }
            // Both an insert and a SQL NULL current value reach here. The connection is unwrapped
            // through the data source so that the reflective call sees the driver's own class.
            if (currentObject == null) {
                Connection connection = dataSource.unwrapConnection(resultSet.getStatement().getConnection());
                Object newObject = createPGObjectFromString(connection, (String) updatedValue, dbType);
                resultSet.updateObject(columnIndex, newObject);
            } else {
                // The driver class is matched by name, so there is no compile-time dependency on
                // it. The existing object is changed in place through setValue and then written
                // back.
                if (currentObject.getClass().getCanonicalName().equals("org.postgresql.util.PGobject")) {
                    String str = (String) updatedValue;
                    try {
                        Method method = currentObject.getClass().getMethod("setValue", String.class);
                        method.invoke(currentObject, str);
                    } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
                        // Reflection failures are logged and rethrown as SQLException with the
                        // cause kept.
                        LOG.warn("Can not invoke method 'setValue' with argument = " + str, e);
                        throw new SQLException("Can not invoke method 'setValue' with argument = " + str, e);
                    }
                    resultSet.updateObject(columnIndex, currentObject);
                } else {
                    // fallback
                    super.updateDataObject(dataSource, resultSet, metaData, columnIndex, updatedValue);
                }
            }
        }
    }

    @Nullable
    @Override
    public Object wrapDataObject(@NotNull Connection connection, @Nullable Object source, @NotNull ColumnMetaData columnMetaData) throws SQLException {
        boolean valueIsString = source instanceof String;
        boolean isArray = columnMetaData.getDataClass().isArray();
        String dbType = columnMetaData.getColumnTypeName();
        // This is the same rule as in updateDataObject. A null source is not a String, so it is
        // returned unchanged as null.
        boolean isStandardType = typeMap.containsKey(dbType) || isArray || !valueIsString;

        return isStandardType ? source : createPGObjectFromString(connection, (String) source, dbType);
    }

    @NotNull
    private static Object createPGObjectFromString(@NotNull Connection connection, @NotNull String source, @NotNull String dbType) throws SQLException {
        // as we do reflection, double-check what we have

        if (!connection.getClass().getCanonicalName().equals("org.postgresql.jdbc.PgConnection")) {
            throw new SQLException("Unexpected connection type = " + connection.getClass().getCanonicalName());
        }

        Object newObject;
        try {
            // The driver's getObject(type, value, bytes) is called with null bytes, so the object
            // is built from the text value only. A null result becomes an SQLException naming the
            // type.
            Method method = connection.getClass().getMethod("getObject", String.class, String.class, byte[].class);
            newObject = method.invoke(connection, dbType, source, null);
            if (newObject == null) {
                throw new SQLException("Can not create object for type = " + dbType);
            }
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            LOG.warn("Can not invoke method 'getObject' with argument = " + source, e);
            throw new SQLException("Can not invoke method 'getObject' with argument = " + source, e);
        }

        return newObject;
    }

    @Override
    public boolean supportsResultSetUpdates() {
        // Result-set editing is enabled only when DbmsSupport reports PostgreSQL as fully
        // supported.
        return DbmsSupport.isFullySupported(getDbms());
    }

    @NotNull
    @Override
    public <C, A> ArrayDataConverter<C> createArrayConverter(@NotNull Class<A> arrayClass,
                                                             @NotNull Class<C> componentClass,
                                                             @NotNull DataConverter<C> componentConverter,
                                                             @NotNull RawDataSource dataSource,
                                                             @NotNull DataFormatRegistry formatRegistry) {
        // Only the component converter and data source are passed on; the array class, component
        // class and format registry are not used.
        return new PostgresArrayConverter<>(componentConverter, dataSource);
    }

    @Nullable
    @Override
    public Object[] transformToDatabaseArray(@Nullable Object[] array) {
        if (array == null) {
            return null;
        }
        // The check uses the array's runtime component type. An OffsetDateTime[] is converted, but
        // an Object[] holding OffsetDateTime elements goes to the superclass as is.
        if (array.getClass().getComponentType() == OffsetDateTime.class) {
            Timestamp[] timestamps = new Timestamp[array.length];
            for (int i = 0; i < array.length; i++) {
                OffsetDateTime element = (OffsetDateTime)array[i];
                // This is the reverse of the read path in getDataObject: each element keeps its
                // instant but loses its offset, and null elements stay null.
                timestamps[i] = element == null ? null : Timestamp.from(element.toInstant());
            }
            return timestamps;
        } else {
            return super.transformToDatabaseArray(array);
        }
    }
}
