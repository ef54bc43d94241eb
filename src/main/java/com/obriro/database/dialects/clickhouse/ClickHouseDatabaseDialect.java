/*
 * Describes the ClickHouse database dialect: it identifies the DBMS as ClickHouse and declares
 * that objects are addressed by schema but not by catalog.
 */
package com.obriro.database.dialects.clickhouse;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class ClickHouseDatabaseDialect extends AbstractDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.CLICKHOUSE;
    }

    @Override
    public boolean supportsCatalog() {
        return false;
    }

    @Override
    public boolean supportsSchema() {
        return true;
    }
}
