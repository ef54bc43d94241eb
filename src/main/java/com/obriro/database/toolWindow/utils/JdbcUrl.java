package com.obriro.database.toolWindow.utils;

import org.jetbrains.annotations.Nullable;

/**
 * The parts of a database URL: {@code jdbc:<subprotocol>://<host>:<port>/<database>?<parameters>}.
 */
public class JdbcUrl {
    private final String subprotocol;
    private final String host;
    private final String port;
    private final String database;
    private final String parameters;

    public JdbcUrl(String subprotocol, String host, String port, String database, String parameters) {
        this.subprotocol = subprotocol;
        this.host = host;
        this.port = port;
        this.database = database;
        this.parameters = parameters;
    }

    public String getSubprotocol() {
        return subprotocol;
    }

    @Nullable
    public String getHost() {
        return host;
    }

    @Nullable
    public String getPort() {
        return port;
    }

    @Nullable
    public String getDatabase() {
        return database;
    }

    /** @return the query part without the leading '?', or null */
    @Nullable
    public String getParameters() {
        return parameters;
    }
}
