/*
 * H2 dialect that reports Dbms.H2 and uses schemas, but not catalogs, as a naming level.
 */
package com.obriro.database.dialects.h2;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class H2DatabaseDialect extends AbstractDatabaseDialect {
    @Override
    @NotNull
    public Dbms getDbms() {
        return Dbms.H2;
    }

    @Override
    public boolean supportsCatalog() {
        // Callers should expect no catalog level for H2 objects.
        return false;
    }

    @Override
    public boolean supportsSchema() {
        return true;
    }
}
