/*
 * Makes loaders usable in try-with-resources, with close narrowed to throw only SQLException
 * instead of Exception.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;

public interface IntrospectionLoader extends AutoCloseable {

    boolean next() throws SQLException;

    @Override
    void close() throws SQLException;
}
