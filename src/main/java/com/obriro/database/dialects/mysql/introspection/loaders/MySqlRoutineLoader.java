package com.obriro.database.dialects.mysql.introspection.loaders;

import com.obriro.database.dialects.generic.introspection.loaders.RoutineLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.AbstractResultSetLoader;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Routines of a MySQL / MariaDB schema: rows of INFORMATION_SCHEMA.ROUTINES with their parameter list
 * in ARGUMENTS_STR.
 */
public class MySqlRoutineLoader extends AbstractResultSetLoader implements RoutineLoader {

    public MySqlRoutineLoader(@NotNull ResultSet resultSet) throws SQLException {
        super(resultSet);
    }

    @Override
    public String getName() throws SQLException {
        return resultSet.getString("ROUTINE_NAME");
    }

    @Override
    public String getCatalog() throws SQLException {
        return resultSet.getString("ROUTINE_CATALOG");
    }

    @Override
    public String getSchema() throws SQLException {
        return resultSet.getString("ROUTINE_SCHEMA");
    }

    @Override
    public String getSpecificName() throws SQLException {
        return resultSet.getString("SPECIFIC_NAME");
    }

    @Override
    public String getType() throws SQLException {
        return resultSet.getString("ROUTINE_TYPE");
    }

    /**
     * The declared return type of a function (e.g. "int(11)"), null for a procedure.
     */
    @Override
    public String getReturnType() throws SQLException {
        String dtd = resultSet.getString("DTD_IDENTIFIER");
        return dtd != null ? dtd : resultSet.getString("DATA_TYPE");
    }

    @Override
    public Integer getReturnTypeMaximumLength() throws SQLException {
        return integer("CHARACTER_MAXIMUM_LENGTH");
    }

    @Override
    public Integer getNumericPrecision() throws SQLException {
        return integer("NUMERIC_PRECISION");
    }

    @Override
    public Integer getNumericScale() throws SQLException {
        return integer("NUMERIC_SCALE");
    }

    @Override
    public Integer getDatetimePrecision() throws SQLException {
        return integer("DATETIME_PRECISION");
    }

    @Override
    public String getCharacterSetName() throws SQLException {
        return resultSet.getString("CHARACTER_SET_NAME");
    }

    @Override
    public String getCollationName() throws SQLException {
        return resultSet.getString("COLLATION_NAME");
    }

    @Override
    public String getDtdIdentifier() throws SQLException {
        return resultSet.getString("DTD_IDENTIFIER");
    }

    @Override
    public String getRoutineBody() throws SQLException {
        return resultSet.getString("ROUTINE_BODY");
    }

    @Override
    public String getRoutineDefinition() throws SQLException {
        return resultSet.getString("ROUTINE_DEFINITION");
    }

    @Override
    public @NotNull Boolean isDeterministic() throws SQLException {
        return "YES".equalsIgnoreCase(resultSet.getString("IS_DETERMINISTIC"));
    }

    /**
     * The query of the introspector doesn't read the routine comment.
     */
    @Override
    public @Nullable String getComment() throws SQLException {
        return null;
    }

    @Override
    public String getArgumentsString() throws SQLException {
        return resultSet.getString("ARGUMENTS_STR");
    }

    private @Nullable Integer integer(@NotNull String column) throws SQLException {
        int value = resultSet.getInt(column);
        return resultSet.wasNull() ? null : value;
    }
}
