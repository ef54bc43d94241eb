/*
 * Declares a loader that reports one stored routine's metadata. This covers its naming (name,
 * catalog, schema, specific name), its type and return type with length, precision, scale,
 * character set and collation, and its body, definition, determinism, comment and argument list as
 * text.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;

public interface RoutineLoader extends IntrospectionLoader {
    String getName() throws SQLException;
    String getCatalog() throws SQLException;
    String getSchema() throws SQLException;
    String getSpecificName() throws SQLException;
    String getType() throws SQLException;
    String getReturnType() throws SQLException;
    /**
     * Numeric and flag results are boxed types, so an implementation can return null for them.
     */
    Integer getReturnTypeMaximumLength() throws SQLException;
    Integer getNumericPrecision() throws SQLException;
    Integer getNumericScale() throws SQLException;
    Integer getDatetimePrecision() throws SQLException;
    String getCharacterSetName() throws SQLException;
    String getCollationName() throws SQLException;
    String getDtdIdentifier() throws SQLException;
    String getRoutineBody() throws SQLException;
    String getRoutineDefinition() throws SQLException;
    Boolean isDeterministic() throws SQLException;
    String getComment() throws SQLException;
    String getArgumentsString() throws SQLException;
}
