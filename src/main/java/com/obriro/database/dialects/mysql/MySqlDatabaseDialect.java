package com.obriro.database.dialects.mysql;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * MySQL / MariaDB: the databases are the model's schemas under a single placeholder database
 * (see MySqlIntrospector), so names are qualified by schema only and quoted with backticks.
 */
public class MySqlDatabaseDialect extends AbstractDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.MYSQL;
    }

    @Override
    public boolean supportsCatalog() {
        return false;
    }

    @Override
    public boolean supportsSchema() {
        return true;
    }

    @Override
    protected @NotNull String quoteName(@NotNull String name) {
        return '`' + name + '`';
    }

    @Override
    protected @NotNull String escapeName(@NotNull String name) {
        return name.replace("`", "``");
    }
}
