/*
 * Reads Hive result-set values by choosing a JDBC getter from the column's data class. Primitive
 * getters give 0 or false for SQL NULL, so those reads go through nullIfWasNull; object getters
 * such as getBigDecimal give null themselves. Any other class goes to the shared provider, and if
 * that throws, the raw getObject value is returned instead.
 */
package com.obriro.database.dialects.hive.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.openapi.diagnostic.Logger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveDataAccessProvider extends AbstractDataAccessProvider {
    private static final Logger LOG = Logger.getInstance(HiveDataAccessProvider.class);

    protected HiveDataAccessProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    public @NotNull PreparedStatement prepareDataStatement(@NotNull Connection connection, @NotNull String sql) throws SQLException {
        // Asks for a forward-only, read-only cursor, so the statement offers no scrolling or row
        // updates.
        return connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public @Nullable Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData columnMetaData, int columnIndex) throws SQLException {
        final Class<?> dataClass = columnMetaData.getDataClass();
        if (dataClass == Boolean.class) {
            return nullIfWasNull(resultSet, resultSet.getBoolean(columnIndex));
        }
        else if (dataClass == Byte.class) {
            return nullIfWasNull(resultSet, resultSet.getByte(columnIndex));
        }
        else if (dataClass == Short.class) {
            return nullIfWasNull(resultSet, resultSet.getShort(columnIndex));
        }
        else if (dataClass == BigDecimal.class) {
            return resultSet.getBigDecimal(columnIndex);
        }
        else if (dataClass == Timestamp.class) {
            return resultSet.getTimestamp(columnIndex);
        }
        else if (dataClass == Date.class) {
            return resultSet.getDate(columnIndex);
        }
        else if (dataClass == Integer.class) {
            return nullIfWasNull(resultSet, resultSet.getInt(columnIndex));
        }
        else if (dataClass == BigInteger.class) {
            // A BigInteger column is read with getLong, so the caller gets a Long boxed from the
            // primitive, not a BigInteger.
            return nullIfWasNull(resultSet, resultSet.getLong(columnIndex));
        }
        else {
            try {
                return super.getDataObject(resultSet, columnMetaData, columnIndex);
            } catch (Exception e) {
                LOG.debug("While trying to read from resultSet... " + dataClass.getName(), e);
                return resultSet.getObject(columnIndex);
            }
        }
    }

    /**
     * Must run straight after the getter whose value it guards, because wasNull reports on the
     * last column read; a NULL int read as 0 thus becomes null.
     */
    private static @Nullable Object nullIfWasNull(@NotNull ResultSet resultSet, @NotNull Object value) throws SQLException {
        return resultSet.wasNull() ? null : value;
    }
}
