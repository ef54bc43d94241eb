/*
 * Declares a loader that reports one table's database name, schema name, table name, type and
 * remarks, each of which may throw SQLException.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;

public interface TableLoader extends IntrospectionLoader {
    String getDatabaseName() throws SQLException;
    String getSchemaName() throws SQLException;
    String getTableName() throws SQLException;
    String getType() throws SQLException;
    String getRemarks() throws SQLException;

}
