/*
 * Defines a catch-all database dialect that reports an unknown DBMS, claims support for both
 * catalogs and schemas, and returns a fixed display name.
 */
package com.obriro.database.dialects.generic;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class GenericDatabaseDialect extends AbstractDatabaseDialect {

    private static final String DISPLAY_NAME = "Generic Database Dialect";

    public GenericDatabaseDialect() {
    }

    @Override
    public @NotNull Dbms getDbms() {
        // Dbms.UNKNOWN matches the value the generic data access provider passes to its
        // superclass.
        return Dbms.UNKNOWN;
    }

    @Override
    public boolean supportsCatalog() {
        return true;
    }

    @Override
    public boolean supportsSchema() {
        return true;
    }


    @Override
    public @NotNull String getDisplayName() {
        return DISPLAY_NAME;
    }
}
