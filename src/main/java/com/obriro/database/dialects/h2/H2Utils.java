/*
 * Finds out whether a connection's H2 server is version 2 or version 1. The answer is cached per
 * thread, so later calls on the same thread skip the query until cleanupVersionCache clears the
 * cache.
 */
package com.obriro.database.dialects.h2;

import com.intellij.openapi.diagnostic.Logger;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.jetbrains.annotations.NotNull;

public final class H2Utils {
    private static final Logger LOG = Logger.getInstance(H2Utils.class);

    private H2Utils() {
    }

    /**
     * The cache holds one value per thread, not per connection; null means the version has not
     * been found yet.
     */
    private static final ThreadLocal<H2Version> CACHED_VERSION = ThreadLocal.withInitial(() -> null);

    public static void cleanupVersionCache() {
        final var cachedVersionValue = CACHED_VERSION.get();
        if (cachedVersionValue != null) {
            CACHED_VERSION.remove();
            // After remove, get runs the initializer again, so the value logged after the arrow is
            // null.
            LOG.info("Cleaned up H2 version cache value. " + cachedVersionValue + " -> " + CACHED_VERSION.get());
        }
    }

    public static H2Version getVersion(@NotNull Connection conn) {
        final H2Version cachedVersion = CACHED_VERSION.get();
        if (cachedVersion != null) {
            return cachedVersion;
        }

        try {
            String version = new QueryRunner().query(conn, "select h2version()", new ScalarHandler<String>());
            // A null result, or any string not starting with "2.", maps to V1; for example
            // "2.1.214" gives V2.
            H2Version resolvedVersion = version != null && version.startsWith("2.")
                ? H2Version.V2
                : H2Version.V1;
            CACHED_VERSION.set(resolvedVersion);
            return resolvedVersion;
        } catch (SQLException e) {
            // Failures are not cached, so the next call on this thread runs the query again.
            LOG.warn("H2:: while detecting H2 version (fallback to v1):", e);
            return H2Version.V1;
        }
    }
}
