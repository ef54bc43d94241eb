/*
 * Formats arrays as bracketed, separated lists and hands each element to a component converter.
 * The bracket and separator strings come from the database dialect registered for the data
 * source's DBMS. toString builds the display form and toSqlString the SQL form with the same loop,
 * and parsing is not supported.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.ArrayDataConverter;
import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommonArrayConverter<C> implements ArrayDataConverter<C> {

    /**
     * Fixed at construction. With "{", "}" and ", " as the strings, an array holding 1 and 2
     * renders as "{1, 2}".
     */
    public final String arrayOpenBracket;
    public final String arrayCloseBracket;
    public final String arraySeparator;

    @NotNull
    private final DataConverter<C> componentConverter;

    public CommonArrayConverter(@NotNull DataConverter<C> componentConverter, @NotNull RawDataSource dataSource) {
        this.componentConverter = componentConverter;

        // The dialect is looked up once here, and the final fields keep the strings it returned
        // for the life of this converter.
        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
        arrayOpenBracket = dialect.getArrayOpenBracket();
        arrayCloseBracket = dialect.getArrayCloseBracket();
        arraySeparator = dialect.getArraySeparator();
    }

    @Override
    public @NotNull DataConverter<C> getComponentConverter() {
        return componentConverter;
    }

    @Override
    public @Nullable C[] fromString(@Nullable String string) throws DataConversionException {
        throw new DataConversionException("Conversion not supported");
    }

    @Override
    public @Nullable String toString(C @Nullable [] array) throws DataConversionException {
        if (array == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(arrayOpenBracket);
        for (C obj : array) {
            // Each element, null included, goes to the component converter as is. If the converter
            // returns null, StringBuilder appends it as the text "null".
            builder.append(componentConverter.toString(obj)).append(arraySeparator);
        }
        // Removes the separator left after the last element. For an empty array with a
        // one-character open bracket, the builder holds only that bracket, so nothing is trimmed
        // and the result is "{}".
        if (builder.length() > 1) {
            builder.setLength(builder.length() - arraySeparator.length());
        }
        builder.append(arrayCloseBracket);
        return builder.toString();
    }

    @Override
    public @Nullable String toSqlString(C @Nullable [] array) throws DataConversionException {
        // A null array becomes the SQL keyword NULL here, while toString returns a Java null for
        // the same input.
        if (array == null) {
            return "NULL";
        }
        StringBuilder builder = new StringBuilder(arrayOpenBracket);
        for (C obj : array) {
            // Elements go through the component converter's toSqlString, so each appears in its
            // SQL form between the dialect's brackets.
            builder.append(componentConverter.toSqlString(obj)).append(arraySeparator);
        }
        if (builder.length() > 1) {
            builder.setLength(builder.length() - arraySeparator.length());
        }
        builder.append(arrayCloseBracket);
        return builder.toString();
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }

}
