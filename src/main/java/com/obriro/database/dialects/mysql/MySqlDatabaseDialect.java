package com.obriro.database.dialects.mysql;

import com.obriro.database.dialects.hive.HiveDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

/**
 * MySQL / MariaDB: the databases are the model's schemas under a single placeholder database
 * (see MySqlIntrospector), so names are qualified by schema only and quoted with backticks, as in Hive.
 */
public class MySqlDatabaseDialect extends HiveDatabaseDialect {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.MYSQL;
    }
}
