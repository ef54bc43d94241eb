/*
 * Three authentication kinds with lookups by position and by name that fall back to
 * USER_AND_PASSWORD.
 */
package com.obriro.database.toolWindow.auth;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Available authentication options to the database.
 */
public enum ConnectionAuthentication {

    USER_AND_PASSWORD,
    USER,
    NO_AUTHENTICATION;

    private static final Logger log = Logger.getInstance(ConnectionAuthentication.class);

    /**
     * Compares the index with each ordinal, so 1 gives USER and anything outside 0 to 2 gives
     * USER_AND_PASSWORD. Constant order is therefore part of the contract.
     */
    public static ConnectionAuthentication get(int index) {
        for (ConnectionAuthentication s : ConnectionAuthentication.values()) {
            if (s.ordinal() == index) {
                return s;
            }
        }
        return USER_AND_PASSWORD;
    }

    /**
     * Unknown names are logged and yield USER_AND_PASSWORD.
     */
    public static ConnectionAuthentication getValue(String strategy) {
        try {
            return ConnectionAuthentication.valueOf(strategy);
        } catch (IllegalArgumentException e) {
            log.warn("Cannot convert %s to ConnectionAuthentication (%s)".formatted(strategy, e.getMessage()));
            return USER_AND_PASSWORD;
        }
    }

}
