/*
 * Accumulates SQLWarning chains from statements, result sets or single warnings into one linked
 * chain. Callers read it with getWarnings and clear it with reset. The first chain collected
 * becomes the head, and each later chain is attached to the end of what is already held.
 */
package com.obriro.database.util;

import com.intellij.openapi.diagnostic.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper to collect SQL warnings from statements and result sets
 */
public class SQLWarningCollector {

    private static final Logger LOG = Logger.getInstance(SQLWarningCollector.class);

    private SQLWarning warnings = null;
    /**
     * Tail pointer into the collected chain, used as the starting point of the walk to the real
     * end.
     */
    private SQLWarning last;

    public SQLWarningCollector() {
        this.last = null;
    }

    public @Nullable SQLWarning getWarnings() {
        return warnings;
    }

    public void reset() {
        this.last = null;
        this.warnings = null;
    }

    public void collect(@NotNull Statement st) throws SQLException {
        collect(st.getWarnings());
    }

    public void collect(@NotNull ResultSet rs) throws SQLException {
        try {
            collect(rs.getWarnings());
        } catch (SQLFeatureNotSupportedException | UnsupportedOperationException e) {
            LOG.info("Warnings collection unsupported", e);
        }
    }

    public void collect(@Nullable SQLWarning w) {
        if (w == null) {
            return;
        }

        if (warnings == null) {
            last = w;
            warnings = w;
            return;
        }

        // skip to the end of the warning chain
        for (; ; ) {
            final SQLWarning next = last.getNextWarning();
            if (next == null) {
                break;
            }
            last = next;
        }

        last.setNextWarning(w);
        last = w;
    }
}
