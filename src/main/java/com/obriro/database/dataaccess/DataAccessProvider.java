/*
 * Contract for DBMS-specific data access, with providers looked up through the EP extension keyed
 * by Dbms. Callers map a result column to a Java class and obtain a DataConverter for that class.
 * They then read values with getDataObject, optionally pass them through wrapDataObject, and write
 * them back with updateDataObject. The provider registered for Dbms.UNKNOWN serves as the generic
 * fallback that other providers delegate to.
 */
package com.obriro.database.dataaccess;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.RawDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataAccessProvider {
    DbmsExtension<DataAccessProvider> EP = new DbmsExtension<>("com.obriro.database.dataAccess");

    @NotNull
    static DataAccessProvider getGenericProvider() {
        // Throws NullPointerException when no provider is registered for Dbms.UNKNOWN, so that
        // registration is a precondition for every fallback and for isGenericProvider.
        return Objects.requireNonNull(findByDbms(Dbms.UNKNOWN));
    }

    static @Nullable DataAccessProvider findByDbms(@Nullable Dbms dbms) {
        // Returns null for a null dbms rather than querying the extension.
        return dbms == null ? null : EP.forDbms(dbms);
    }

    static boolean isGenericProvider(@NotNull DataAccessProvider provider) {
        // True when the provider's class is the generic provider's class or a subclass of it, so a
        // subclass of the generic provider also counts as generic.
        return getGenericProvider().getClass().isAssignableFrom(provider.getClass());
    }

    @NotNull Dbms getDbms();

    @Deprecated
    @NotNull Class<?> getDataClass(int jdbcType, @Nullable String dbTypeName, @Nullable String dbClassName, @NotNull RawDataSource dataSource);

    default @NotNull Class<?> getDataClass(@NotNull Connection connection, @NotNull ResultSetMetaData resultSetMetaData, int column, @NotNull RawDataSource dataSource) throws SQLException {
        // Reads the JDBC type code, database type name and Java class name of the column, which
        // JDBC numbers from 1, and passes them to the older overload.
        return getDataClass(resultSetMetaData.getColumnType(column), resultSetMetaData.getColumnTypeName(column), resultSetMetaData.getColumnClassName(column), dataSource);
    }

    @NotNull <T> DataConverter<T> createConverter(@NotNull Class<T> dataClass, @NotNull RawDataSource dataSource,
                                                  @NotNull DataFormatRegistry formatRegistry) throws DataConversionException;

    @NotNull <C, A> ArrayDataConverter<C> createArrayConverter(@NotNull Class<A> arrayClass, @NotNull Class<C> componentClass, @NotNull DataConverter<C> componentConverter, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) throws DataConversionException;

    @Nullable Object[] transformToDatabaseArray(@Nullable Object[] array);

    @Nullable Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex) throws SQLException;

    @NotNull PreparedStatement prepareDataStatement(@NotNull Connection connection, @NotNull String sql) throws SQLException;

    void updateDataObject(@NotNull JdbcDataSource dataSource, @NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex, Object value) throws SQLException;

    default @Nullable Object wrapDataObject(@NotNull Connection connection, @Nullable Object source, @NotNull ColumnMetaData columnMetaData) throws SQLException {
        // Identity by default, returning the value read from the result set unchanged.
        return source;
    }

    boolean supportsResultSetUpdates();

}
