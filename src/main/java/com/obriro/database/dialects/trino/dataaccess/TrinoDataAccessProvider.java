/*
 * Adjusts how Trino results are read: statements are forward-only, read-only and keep cursors open
 * across commits. Two column kinds are converted specially before falling back to the base
 * provider. BigInteger columns come back as BigDecimal. Timestamp-with-time-zone values that the
 * driver reports as strings are parsed into OffsetDateTime using the column's declared
 * fractional-second precision.
 */
package com.obriro.database.dialects.trino.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrinoDataAccessProvider extends AbstractDataAccessProvider {

    /**
     * Captures the precision digits from a type name such as "timestamp(3) with time zone", where
     * group 1 is "3".
     */
    private static final Pattern PATTERN = Pattern.compile("timestamp\\((\\d+)\\) with time zone");

    protected TrinoDataAccessProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    public @NotNull PreparedStatement prepareDataStatement(@NotNull Connection connection,
                                                           @NotNull String sql) throws SQLException {

        return connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    @Override
    public @Nullable Object getDataObject(@NotNull ResultSet resultSet,
                                          @NotNull ColumnMetaData metaData,
                                          int columnIndex) throws SQLException {

        if (metaData.getDataClass() == BigInteger.class) {
            // The value is returned as a BigDecimal even though the column's data class is
            // BigInteger.
            return resultSet.getBigDecimal(columnIndex);
        }
        else if (metaData.getDataClass() == OffsetDateTime.class && "java.lang.String".equals(metaData.getColumnClassName())) {
            String s = resultSet.getString(columnIndex);
            if (s == null) {
                return null;
            }
            // Six fractional digits are assumed when the column type name does not match the
            // pattern.
            int frac = 6;
            final Matcher m = PATTERN.matcher(resultSet.getMetaData().getColumnTypeName(columnIndex));
            if (m.find()) {
                frac = Integer.parseInt(m.group(1));
            }
            // With frac 3 the pattern is "yyyy-MM-dd HH:mm:ss.SSS zzz"; with frac 0 the dot and
            // fraction are omitted. The S count is fixed, so a value with a different number of
            // digits throws DateTimeParseException, which is not caught here.
            final DateTimeFormatter formatterBuilder = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss" + (frac > 0 ? "." + "S".repeat(frac) : "") + " zzz");
            return ZonedDateTime.parse(s, formatterBuilder).toOffsetDateTime();
        }

        return super.getDataObject(resultSet, metaData, columnIndex);
    }
}
