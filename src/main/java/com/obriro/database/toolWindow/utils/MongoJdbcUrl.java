/*
 * A JDBC URL broken into parts, extended with a mutable MongoDB read preference.
 */
package com.obriro.database.toolWindow.utils;

import com.obriro.database.toolWindow.driver.mongo.ReadPreference;

public class MongoJdbcUrl extends JdbcUrl {
    protected ReadPreference readPreference;

    public MongoJdbcUrl(String subprotocol, String host, String port, String database, String parameters, ReadPreference readPreference) {
        // The read preference is stored as given, and may be null.
        super(subprotocol, host, port, database, parameters);
        this.readPreference = readPreference;
    }

    public ReadPreference getReadPreference() {
        return readPreference;
    }

    public void setReadPreference(ReadPreference readPreference) {
        this.readPreference = readPreference;
    }
}
