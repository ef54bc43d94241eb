/*
 * Supplies generic JDBC data access: it chooses a Java class for each column, reads and writes
 * values with that class, and prepares statements with the richest cursor options the driver
 * reports. The constructor registers one converter factory per Java value class. getDataClass maps
 * JDBC type codes, plus two driver class names, to classes that have registered factories or array
 * handling. getDataObject and updateDataObject branch on the class taken from ColumnMetaData, so
 * that class and the registered factories must stay in agreement. prepareDataStatement needs only
 * the connection's DatabaseMetaData and holds no state between calls.
 */
package com.obriro.database.dialects.generic.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.dataaccess.ArrayDataConverter;
import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.dataaccess.converters.BlobConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.BooleanConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.ByteArrayConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.ClobConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.CommonArrayConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.CommonConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.LocalDateConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.LocalDateTimeConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.LocalTimeConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.MapConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.ObjectConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.OffsetDateTimeConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.OffsetTimeConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.SqlDateConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.SqlTimeConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.SqlTimestampConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.SqlXmlConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.StringConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.StructConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.UUIDConverter;
import com.obriro.database.dialects.generic.dataaccess.wrappers.BlobCachedSize;
import com.obriro.database.dialects.generic.dataaccess.wrappers.ClobCachedSize;
import com.obriro.database.dialects.generic.dataaccess.wrappers.SqlXmlWrapper;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.diagnostic.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericDataAccessProvider extends AbstractDataAccessProvider {

    /**
     * Written to only by prepareDataStatement, and only at debug level.
     */
    private static final Logger LOG = Logger.getInstance(GenericDataAccessProvider.class);
    /**
     * Ordered from most capable to least; prepareDataStatement tries them in this order and keeps
     * the first one the driver accepts.
     */
    private static final List<Integer> ORDERED_RESULT_SET_TYPES = List.of(
            ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.TYPE_FORWARD_ONLY);

    public GenericDataAccessProvider() {
        super(Dbms.UNKNOWN);
        // Each factory lambda receives the requested class, the data source and the format
        // registry; simple converters like this one ignore all three.
        registerConverterFactory(String.class,
                (dataClass, dataSource, formatRegistry) -> new StringConverter());
        registerConverterFactory(Boolean.class,
                (dataClass, dataSource, formatRegistry) -> new BooleanConverter());
        // decode accepts decimal, 0x/# hex and leading-zero octal text, so Integer.decode("0x1F")
        // gives 31 and Integer.decode("010") gives 8, unlike the parse methods used for Float and
        // Double.
        registerConverterFactory(Byte.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, Byte::decode));
        registerConverterFactory(Short.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, Short::decode));
        registerConverterFactory(Integer.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, Integer::decode));
        registerConverterFactory(Long.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, Long::decode));
        registerConverterFactory(Float.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, Float::parseFloat));
        registerConverterFactory(Double.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, Double::parseDouble));
        registerConverterFactory(BigInteger.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, BigInteger::new));
        // BigDecimal::toPlainString renders values without an exponent, so new BigDecimal("1E+3")
        // becomes "1000" rather than "1E+3".
        registerConverterFactory(BigDecimal.class,
                (dataClass, dataSource, formatRegistry) -> new CommonConverter<>(dataClass, BigDecimal::toPlainString, BigDecimal::new));
        // The date and time converters, unlike the others, are handed the data source and format
        // registry, so their text form can depend on both.
        registerConverterFactory(java.sql.Date.class,
                (dataClass, dataSource, formatRegistry) -> new SqlDateConverter(dataSource, formatRegistry));
        registerConverterFactory(java.sql.Time.class,
                (dataClass, dataSource, formatRegistry) -> new SqlTimeConverter(dataSource, formatRegistry));
        registerConverterFactory(Timestamp.class,
                (dataClass, dataSource, formatRegistry) -> new SqlTimestampConverter(dataSource, formatRegistry));
        registerConverterFactory(LocalDate.class,
                (dataClass, dataSource, formatRegistry) -> new LocalDateConverter(dataSource, formatRegistry));
        registerConverterFactory(LocalTime.class,
                (dataClass, dataSource, formatRegistry) -> new LocalTimeConverter(dataSource, formatRegistry));
        registerConverterFactory(LocalDateTime.class,
                (dataClass, dataSource, formatRegistry) -> new LocalDateTimeConverter(dataSource, formatRegistry));
        registerConverterFactory(OffsetTime.class,
                (dataClass, dataSource, formatRegistry) -> new OffsetTimeConverter(dataSource, formatRegistry));
        registerConverterFactory(OffsetDateTime.class,
                (dataClass, dataSource, formatRegistry) -> new OffsetDateTimeConverter(dataSource, formatRegistry));
        // Object is registered so columns mapped to Object, such as NULL and JAVA_OBJECT below,
        // still have a converter.
        registerConverterFactory(Object.class,
                (dataClass, dataSource, formatRegistry) -> new ObjectConverter());
        registerConverterFactory(byte[].class,
                (dataClass, dataSource, formatRegistry) -> new ByteArrayConverter());
        registerConverterFactory(java.sql.Blob.class,
                (dataClass, dataSource, formatRegistry) -> new BlobConverter());
        registerConverterFactory(java.sql.Clob.class,
                (dataClass, dataSource, formatRegistry) -> new ClobConverter());
        registerConverterFactory(java.sql.Struct.class,
                (dataClass, dataSource, formatRegistry) -> new StructConverter());
        registerConverterFactory(UUID.class,
                (dataClass, dataSource, formatRegistry) -> new UUIDConverter());
        // The XML factory is keyed on SqlXmlWrapper, not java.sql.SQLXML, matching the class
        // getDataClass returns for SQLXML columns.
        registerConverterFactory(SqlXmlWrapper.class,
                (dataClass, dataSource, formatRegistry) -> new SqlXmlConverter());
        // Map columns are reached only through the driver class-name check in getDataClass, not
        // through any JDBC type code.
        registerConverterFactory(Map.class,
                (dataClass, dataSource, formatRegistry) -> new MapConverter());

    }

    @Override
    @NotNull
    public Class<?> getDataClass(int jdbcType, @Nullable String dbTypeName, @Nullable String dbClassName, @NotNull RawDataSource dataSource) {
        // Class-name checks run before the type switch so they win over it; a column reported with
        // Types.OTHER but class name java.util.UUID resolves to UUID.
        if (dbClassName != null && dbClassName.equals(UUID.class.getCanonicalName())) {
            return UUID.class;
        }
        if (dbClassName != null && dbClassName.equals(Map.class.getCanonicalName())) {
            return Map.class;
        }
        // Several codes share one class: all character and national-character types map to String,
        // FLOAT, REAL and DOUBLE all map to Double, and NCLOB shares Clob handling.
        return switch (jdbcType) {
            case Types.CHAR -> String.class;
            case Types.VARCHAR -> String.class;
            case Types.LONGVARCHAR -> String.class;
            case Types.ROWID -> String.class;
            case Types.BIT -> Boolean.class;
            case Types.BOOLEAN -> Boolean.class;
            case Types.TINYINT -> Byte.class;
            case Types.SMALLINT -> Short.class;
            case Types.INTEGER -> Integer.class;
            // BIGINT maps to BigInteger rather than Long, so a value beyond the long range still
            // fits.
            case Types.BIGINT -> BigInteger.class;
            case Types.FLOAT -> Double.class;
            case Types.REAL -> Double.class;
            case Types.DOUBLE -> Double.class;
            case Types.NUMERIC -> BigDecimal.class;
            case Types.DECIMAL -> BigDecimal.class;
            case Types.VARBINARY -> byte[].class;
            case Types.BINARY -> byte[].class;
            case Types.LONGVARBINARY -> byte[].class;
            case Types.DATE -> Date.class;
            case Types.TIME -> Time.class;
            case Types.TIMESTAMP -> Timestamp.class;
            case Types.BLOB -> Blob.class;
            case Types.CLOB -> Clob.class;
            case Types.NCHAR -> String.class;
            case Types.NVARCHAR -> String.class;
            case Types.LONGNVARCHAR -> String.class;
            case Types.NCLOB -> Clob.class;
            case Types.SQLXML -> SqlXmlWrapper.class;
            // Object[] makes isArray true in getDataObject, which then reads the column through
            // ResultSet.getArray.
            case Types.ARRAY -> Object[].class;
            case Types.NULL -> Object.class;
            case Types.JAVA_OBJECT -> Object.class;
            case Types.STRUCT -> Struct.class;
            case Types.TIME_WITH_TIMEZONE -> OffsetTime.class;
            case Types.TIMESTAMP_WITH_TIMEZONE -> OffsetDateTime.class;
            // Codes not listed here, including Types.OTHER, are resolved by the superclass.
            default -> super.getDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
        };
    }

    @Override
    @NotNull
    public <C, A> ArrayDataConverter<C> createArrayConverter(
            @NotNull Class<A> arrayClass,
            @NotNull Class<C> componentClass,
            @NotNull DataConverter<C> componentConverter,
            @NotNull RawDataSource dataSource,
            @NotNull DataFormatRegistry formatRegistry) throws DataConversionException {
        // Builds the array converter from the component converter and data source alone;
        // arrayClass, componentClass and formatRegistry do not affect it.
        return new CommonArrayConverter<>(componentConverter, dataSource);
    }

    @Nullable
    @Override
    public Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex) throws SQLException {
        // The order of the branches matters: byte[] must be excluded from the array branch before
        // the generic fallback.
        Class<?> dataClass = metaData.getDataClass();
        // Strings are read with getString instead of the typed getObject call at the end.
        if (dataClass == String.class) {
            return resultSet.getString(columnIndex);
        } else if (dataClass == Blob.class) {
            Blob blob = resultSet.getBlob(columnIndex);
            // SQL NULL stays null; a non-null Blob is wrapped in BlobCachedSize.
            return blob == null ? null : new BlobCachedSize(blob);
        } else if (dataClass == Clob.class) {
            Clob clob = resultSet.getClob(columnIndex);
            return clob == null ? null : new ClobCachedSize(clob);
        } else if (dataClass.isArray() && dataClass != byte[].class) {
            java.sql.Array dbArray = resultSet.getArray(columnIndex);
            // A non-null java.sql.Array is unwrapped into the plain Java array the driver builds.
            return dbArray == null ? null : dbArray.getArray();
        } else if (dataClass == SqlXmlWrapper.class) {
            SQLXML xml = resultSet.getSQLXML(columnIndex);
            return xml == null ? null : new SqlXmlWrapper(xml);
        }
        // Uses the typed JDBC getObject, so the driver performs the conversion and throws
        // SQLException if it cannot produce dataClass.
        return resultSet.getObject(columnIndex, dataClass);
    }

    @Override
    public void updateDataObject(@NotNull JdbcDataSource dataSource, @NotNull ResultSet resultSet,
                                 @NotNull ColumnMetaData metaData, int columnIndex, Object value) throws SQLException {
        Class<?> dataClass = metaData.getDataClass();
        // Both the column class and the runtime value must be SqlXmlWrapper; any other value in an
        // XML column, including null, goes to updateObject.
        if (dataClass == SqlXmlWrapper.class && value instanceof SqlXmlWrapper wrapper) {
            String xmlString = wrapper.getXmlString();
            // A SQLXML instance has to be created by a connection, here the one behind the result
            // set's statement, before the wrapper's text can be stored in it.
            Connection connection = resultSet.getStatement().getConnection();
            SQLXML sqlxml = connection.createSQLXML();
            sqlxml.setString(xmlString);
            resultSet.updateSQLXML(columnIndex, sqlxml);
        } else {
            // Every other value, null included, is passed to the driver unchanged.
            resultSet.updateObject(columnIndex, value);
        }
    }

    @Override
    @NotNull
    public PreparedStatement prepareDataStatement(@NotNull Connection connection, @NotNull String sql) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        // Asks for cursors that survive commit when the driver supports that, and otherwise closes
        // them at commit; both statement-creation paths in the loop use this value.
        int cursorHoldability = metaData.supportsResultSetHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT)
                ? ResultSet.HOLD_CURSORS_OVER_COMMIT : ResultSet.CLOSE_CURSORS_AT_COMMIT;
        PreparedStatement prepStat = null;
        // A type the driver does not support is skipped before any concurrency check.
        for (Integer resultSetType : ORDERED_RESULT_SET_TYPES) {
            if (!metaData.supportsResultSetType(resultSetType)) {
                continue;
            }
            // For a given type, updatable concurrency is preferred over read-only; for example, a
            // driver with updatable scroll-insensitive cursors gets that combination even if
            // read-only is also offered.
            if (metaData.supportsResultSetConcurrency(resultSetType, ResultSet.CONCUR_UPDATABLE)) {
                prepStat = connection.prepareStatement(sql, resultSetType, ResultSet.CONCUR_UPDATABLE, cursorHoldability);
            } else if (metaData.supportsResultSetConcurrency(resultSetType, ResultSet.CONCUR_READ_ONLY)) {
                prepStat = connection.prepareStatement(sql, resultSetType, ResultSet.CONCUR_READ_ONLY, cursorHoldability);
            }
            // prepStat stays null when neither concurrency is supported for this type, so the loop
            // moves on to the next, less capable type.
            if (prepStat != null) {
                LOG.debug(String.format("Created statement with properties: type = %d, concurrency = %d, holdability = %d",
                        prepStat.getResultSetType(), prepStat.getResultSetConcurrency(), prepStat.getResultSetHoldability()));
                break;
            }
        }
        // Reached only when no listed type has a supported concurrency; this call omits
        // holdability, so the driver's default applies.
        if (prepStat == null) {
            LOG.debug("Could not determine supported result set type and concurrency (fallback to simplest)");
            prepStat = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        }
        return prepStat;
    }
}
