/*
 * Identifies the Trino DBMS and reports that both catalog and schema levels are supported; all
 * other dialect behaviour comes from the abstract base.
 */
package com.obriro.database.dialects.trino;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class TrinoDatabaseDialect extends AbstractDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.TRINO;
    }

    @Override
    public boolean supportsCatalog() {
        return true;
    }

    @Override
    public boolean supportsSchema() {
        return true;
    }
}
