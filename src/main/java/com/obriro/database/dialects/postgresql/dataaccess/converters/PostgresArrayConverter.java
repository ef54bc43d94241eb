/*
 * Renders a Java array as a PostgreSQL ARRAY[...] constructor, passing each element to the
 * component converter given at construction and joining the results with the inherited
 * arraySeparator.
 */
package com.obriro.database.dialects.postgresql.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.generic.dataaccess.converters.CommonArrayConverter;
import com.intellij.database.model.RawDataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgresArrayConverter<C> extends CommonArrayConverter<C> {

    public PostgresArrayConverter(@NotNull DataConverter<C> componentConverter, @NotNull RawDataSource dataSource) {
        super(componentConverter, dataSource);
    }

    @Override
    public @Nullable String toSqlString(C @Nullable [] objects) throws DataConversionException {
        // A null array becomes the SQL keyword NULL as text, not a Java null.
        if (objects == null) {
            return "NULL";
        } else {
            StringBuilder clauseBuilder = new StringBuilder();
            clauseBuilder.append("ARRAY[");
            for (C element : objects) {
                clauseBuilder.append(getComponentConverter().toSqlString(element)).append(arraySeparator);
            }
            // drop the trailing separator, if any element was written
            if (objects.length > 0) {
                // Without the length check, an empty array would trim characters off "ARRAY["
                // itself; with it, empty input yields ARRAY[]. For elements a and b,
                // ARRAY[a<sep>b<sep> is cut back to ARRAY[a<sep>b before the bracket closes it.
                clauseBuilder.setLength(clauseBuilder.length() - arraySeparator.length());
            }
            clauseBuilder.append("]");
            return clauseBuilder.toString();
        }
    }

}
