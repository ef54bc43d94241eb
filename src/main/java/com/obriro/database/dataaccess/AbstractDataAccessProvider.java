/*
 * Base for per-DBMS data access providers that maps database column types to Java classes, builds
 * string converters for those classes, and reads, updates and prepares data through JDBC. A
 * subclass registers converter factories per exact class. createConverter consults those factories
 * first, splits arrays of object components into a component converter plus an array wrapper, and
 * otherwise falls back to the generic provider registered for Dbms.UNKNOWN. Each fallback first
 * checks whether this instance is itself the generic provider, and if so returns String.class or
 * throws instead of delegating, so the generic provider never calls itself in a loop.
 */
package com.obriro.database.dataaccess;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataAccessProvider implements DataAccessProvider {
    @NotNull
    private final Dbms dbms;
    /**
     * Keyed by the exact requested class: lookup uses get, so a factory registered for a
     * superclass or interface does not match a subclass.
     */
    private final Map<Class<?>,  DataConverterFactory<?>> converterFactories = new HashMap<>();

    protected AbstractDataAccessProvider(@NotNull Dbms dbms) {
        this.dbms = dbms;
    }

    /**
     * Registering a second factory for the same class replaces the first, since the map keeps one
     * entry per key.
     */
    protected <T> void registerConverterFactory(@NotNull Class<T> dataClass, @NotNull DataConverterFactory<T> factory) {
        converterFactories.put(dataClass, factory);
    }

    @Override
    @NotNull
    public Dbms getDbms() {
        return dbms;
    }

    @NotNull
    @Override
    public Class<?> getDataClass(int jdbcType, @Nullable String dbTypeName, @Nullable String dbClassName, @NotNull RawDataSource dataSource) {
        return defaultGetDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
    }

    @NotNull
    protected Class<?> defaultGetDataClass(int jdbcType, @Nullable String dbTypeName, @Nullable String dbClassName, @NotNull RawDataSource dataSource) {
        // The generic provider maps every column to String, which ends the delegation chain; any
        // other provider asks the generic one.
        if (DataAccessProvider.isGenericProvider(this)) return String.class;
        return DataAccessProvider.getGenericProvider().getDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
    }

    @Override
    public @NotNull <T> DataConverter<T> createConverter(@NotNull Class<T> dataClass, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) throws DataConversionException {
        // Arrays of object components are split recursively: Integer[][] asks for an Integer[]
        // converter, which asks for an Integer converter, and each level is wrapped in an array
        // converter. Primitive arrays such as byte[] skip this and go through the factory lookup
        // as a single class.
        if (dataClass.isArray() && !dataClass.getComponentType().isPrimitive()) {
            return (DataConverter<T>) (DataConverter<?>) createArrayConverter(dataClass, dataSource, formatRegistry);
        }
        // The unchecked cast holds because registerConverterFactory ties each key class to a
        // factory with the same type parameter.
        DataConverterFactory<T> factory = (DataConverterFactory<T>) converterFactories.get(dataClass);

        return factory != null ? factory.createConverter(dataClass, dataSource, formatRegistry) :
                defaultCreateConverter(dataClass, dataSource, formatRegistry);
    }

    @NotNull
    protected <C, A> ArrayDataConverter<C> createArrayConverter(@NotNull Class<A> arrayClass, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) throws DataConversionException {
        // The component converter is built through createConverter, so registered factories and
        // nested arrays apply to the elements too.
        Class<C> componentClass = (Class<C>) arrayClass.getComponentType();
        DataConverter<C> componentConverter = createConverter(componentClass, dataSource, formatRegistry);
        return createArrayConverter(arrayClass, componentClass, componentConverter, dataSource, formatRegistry);
    }

    @Override
    public @NotNull <C, A> ArrayDataConverter<C> createArrayConverter(@NotNull Class<A> arrayClass, @NotNull Class<C> componentClass, @NotNull DataConverter<C> componentConverter, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) throws DataConversionException {
        return defaultCreateArrayConverter(arrayClass, componentClass, componentConverter, dataSource, formatRegistry);
    }

    @Override
    @Nullable
    public Object[] transformToDatabaseArray(@Nullable Object[] array) {
        // Identity by default; a provider whose driver needs a different element form for array
        // parameters can override this.
        return array;
    }

    @NotNull
    protected <C, A> ArrayDataConverter<C> defaultCreateArrayConverter(@NotNull Class<A> arrayClass, @NotNull Class<C> componentClass, @NotNull DataConverter<C> componentConverter, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) throws DataConversionException {
        // Without this check the generic provider would delegate to itself and recurse without
        // end.
        if (DataAccessProvider.isGenericProvider(this)) {
            throw new DataConversionException("Conversion not supported for arrayClass %s".formatted(arrayClass), null, null, null, arrayClass);
        }
        return DataAccessProvider.getGenericProvider().createArrayConverter(arrayClass, componentClass, componentConverter, dataSource, formatRegistry);
    }

    @NotNull
    protected <T> DataConverter<T> defaultCreateConverter(@NotNull Class<T> dataClass, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) throws DataConversionException {
        if (DataAccessProvider.isGenericProvider(this)) {
            throw new DataConversionException("Conversion not supported for dataClass %s".formatted(dataClass), null, null, null, dataClass);
        }
        return DataAccessProvider.getGenericProvider().createConverter(dataClass, dataSource, formatRegistry);
    }

    @Override
    @Nullable
    public Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex) throws SQLException {
        // The generic provider throws an SQLException naming the column and its type; any other
        // provider delegates to the generic one.
        if (DataAccessProvider.isGenericProvider(this)) {
            throw new SQLException("getDataObject not supported for column %s %s".formatted(metaData.getColumnName(), metaData.getColumnTypeName()));
        }
        return DataAccessProvider.getGenericProvider().getDataObject(resultSet, metaData, columnIndex);
    }

    @Override
    public void updateDataObject(@NotNull JdbcDataSource dataSource, @NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex, Object value) throws SQLException {
        if (DataAccessProvider.isGenericProvider(this)) {
            throw new SQLException("updateDataObject not supported for column %s %s".formatted(metaData.getColumnName(), metaData.getColumnTypeName()));
        }
        DataAccessProvider.getGenericProvider().updateDataObject(dataSource, resultSet, metaData, columnIndex, value);
    }

    @Override
    public @NotNull PreparedStatement prepareDataStatement(@NotNull Connection connection, @NotNull String sql) throws SQLException {
        if (DataAccessProvider.isGenericProvider(this)) {
            throw new SQLException("Operation not supported");
        }
        return DataAccessProvider.getGenericProvider().prepareDataStatement(connection, sql);
    }

    @Override
    public boolean supportsResultSetUpdates() {
        // Providers report no support for updating rows through the ResultSet unless a subclass
        // overrides this.
        return false;
    }
}
