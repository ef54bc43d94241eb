/*
 * Adds to the introspection loader a getter for a database name, which may throw SQLException.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;

public interface DatabaseLoader extends IntrospectionLoader {

    String getDatabaseName() throws SQLException;
}
