/*
 * Renders an XML value as a PostgreSQL XMLPARSE(CONTENT ...) call, so the server parses the text
 * as XML content.
 */
package com.obriro.database.dialects.postgresql.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dialects.generic.dataaccess.converters.SqlXmlConverter;
import com.obriro.database.dialects.generic.dataaccess.wrappers.SqlXmlWrapper;

import org.jetbrains.annotations.Nullable;

public class PostgresSqlXmlConverter extends SqlXmlConverter {

    @Override
    public @Nullable String toSqlString(@Nullable SqlXmlWrapper value) throws DataConversionException {
        // Doubling single quotes keeps the text inside the string literal; for example, a'b
        // becomes XMLPARSE(CONTENT 'a''b').
        return value == null ? null : "XMLPARSE(CONTENT '" + value.getXmlString().replace("'", "''") + "')";
    }

}
