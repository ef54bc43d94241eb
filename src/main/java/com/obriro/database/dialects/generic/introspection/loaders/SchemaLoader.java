/*
 * Declares a loader that reports a single schema name and may throw SQLException.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;

public interface SchemaLoader extends IntrospectionLoader {
    String getSchemaName() throws SQLException;
}
