package com.obriro.database.dialects.mysql.introspection.loaders;

import com.obriro.database.dialects.generic.introspection.loaders.EventLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.AbstractResultSetLoader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Events of a MySQL / MariaDB schema: rows of INFORMATION_SCHEMA.EVENTS.
 */
public class MySqlEventLoader extends AbstractResultSetLoader implements EventLoader {

    public MySqlEventLoader(@NotNull ResultSet resultSet) throws SQLException {
        super(resultSet);
    }

    @Override
    public Event getEvent() throws SQLException {
        return new Event(
                resultSet.getString("EVENT_NAME"),
                resultSet.getString("EVENT_BODY"),
                resultSet.getString("EVENT_DEFINITION"),
                resultSet.getString("EVENT_COMMENT"),
                resultSet.getString("STATUS"),
                resultSet.getString("EVENT_TYPE"),
                dateTime("EXECUTE_AT"),
                dateTime("STARTS"),
                dateTime("ENDS"),
                resultSet.getString("ON_COMPLETION"),
                resultSet.getString("TIME_ZONE"),
                resultSet.getString("DEFINER"),
                resultSet.getString("INTERVAL_VALUE"),
                resultSet.getString("INTERVAL_FIELD"),
                resultSet.getString("SQL_MODE"));
    }

    private @Nullable LocalDateTime dateTime(@NotNull String column) throws SQLException {
        Timestamp timestamp = resultSet.getTimestamp(column);
        return timestamp == null ? null : timestamp.toLocalDateTime();
    }
}
