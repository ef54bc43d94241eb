/*
 * Ignite dialect that overrides three AbstractDatabaseDialect answers: it names Dbms.IGNITE as its
 * database and reports schema support without catalog support.
 */
package com.obriro.database.dialects.ignite;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * All other dialect behaviour is inherited unchanged from AbstractDatabaseDialect.
 */
public class IgniteDatabaseDialect extends AbstractDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.IGNITE;
    }

    @Override
    public boolean supportsCatalog() {
        // Ignite does not support catalog
        return false;
    }

    @Override
    public boolean supportsSchema() {
        // Ignite supports schema
        return true;
    }
}
