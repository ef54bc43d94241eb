/*
 * Extends the introspection loader with access to a scheduled event, whose data is carried in an
 * immutable record.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.sql.SQLException;
import java.time.LocalDateTime;

public interface EventLoader extends IntrospectionLoader {

    Event getEvent() throws SQLException;

    /**
     * Times are LocalDateTime without zone, the zone kept apart as text; a repeat interval is
     * split into value and field strings.
     */
    record Event(
            String name,
            String body,
            String definition,
            String comment,
            String status,
            String type,
            LocalDateTime executeAt,
            LocalDateTime starts,
            LocalDateTime ends,
            String onCompletion,
            String timeZone,
            String definer,
            String intervalValue,
            String intervalField,
            String sqlMode) {
    }
}
