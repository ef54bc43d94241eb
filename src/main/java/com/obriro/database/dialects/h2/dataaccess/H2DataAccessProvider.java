/*
 * Maps H2 array columns to Java array classes by looking up the element type name in a table of
 * lowercase H2 type names. Every other column is passed to the shared provider. Result-set editing
 * is allowed only when the platform marks H2 as fully supported.
 */
package com.obriro.database.dialects.h2.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.database.model.RawDataSource;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class H2DataAccessProvider extends AbstractDataAccessProvider {

    /**
     * Static and shared by all instances; each constructor call puts the same entries again,
     * overwriting them with identical values.
     */
    private static final Map<String, Class<?>> typeMap = new HashMap<>();

    public H2DataAccessProvider() {
        super(Dbms.H2);
        initTypeMap();
    }

    private void initTypeMap() {
        // Names mapped to null act like missing names, so arrays of these types fall through to
        // the superclass.
        typeMap.put("unknown", null);
        typeMap.put("null", null);

        typeMap.put("character", String.class);
        typeMap.put("character varying", String.class);
        typeMap.put("varchar_ignorecase", String.class);

        typeMap.put("binary", byte[].class);
        typeMap.put("binary varying", byte[].class);

        typeMap.put("boolean", Boolean.class);

        // TINYINT and SMALLINT are widened to Integer rather than Byte or Short.
        typeMap.put("tinyint", Integer.class);
        typeMap.put("smallint", Integer.class);
        typeMap.put("integer", Integer.class);

        typeMap.put("bigint", Long.class);
        typeMap.put("numeric", BigDecimal.class);

        typeMap.put("real", Float.class);

        typeMap.put("double precision", Double.class);
        typeMap.put("decfloat", Double.class);

        typeMap.put("date", Date.class);
        typeMap.put("time", Time.class);
        typeMap.put("time with time zone", OffsetTime.class);
        typeMap.put("timestamp", Timestamp.class);
        typeMap.put("timestamp with time zone", OffsetDateTime.class);
    }

    @Override
    public @NotNull Class<?> getDataClass(int jdbcType, @Nullable String dbTypeName, @Nullable String dbClassName, @NotNull RawDataSource dataSource) {
        if (java.sql.Types.ARRAY == jdbcType && dbTypeName != null) {
            // This lowercases the name and removes every " array", so "INTEGER ARRAY" becomes
            // "integer" and the result is Integer[].class.
            String arrElementTypeName = dbTypeName.toLowerCase().replace(" array", "");

            final var arrElementJavaClass = typeMap.get(arrElementTypeName);
            // An element name that is not in the table, or one mapped to null, falls through to
            // the superclass's default mapping.
            if (arrElementJavaClass != null) {
                return arrElementJavaClass.arrayType();
            }
        }
        return super.getDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
    }

    @Override
    public boolean supportsResultSetUpdates() {
        return DbmsSupport.isFullySupported(getDbms());
    }
}
