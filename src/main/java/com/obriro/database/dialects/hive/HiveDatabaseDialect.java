/*
 * Describes Hive to the shared dialect layer as having schemas but no catalogs, with names wrapped
 * in backticks.
 */
package com.obriro.database.dialects.hive;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class HiveDatabaseDialect extends AbstractDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.HIVE;
    }

    @Override
    public boolean supportsCatalog() {
        return false;
    }

    @Override
    public boolean supportsSchema() {
        return true;
    }

    /**
     * Quote column and table names in Hive with `.
     */
    @Override
    public @NotNull String quoteName(@NotNull String input) {
        return '`' + input + '`';
    }

    @Override
    protected @NotNull String escapeName(@NotNull String input) {
        // Doubling each backtick lets a name that contains one survive inside backtick quoting, so
        // a`b becomes a``b.
        return input.replace("`", "``");
    }
}
