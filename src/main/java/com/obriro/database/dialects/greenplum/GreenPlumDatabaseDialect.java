/*
 * A database dialect that inherits all Postgres behavior and changes only the reported Dbms, which
 * is GREENPLUM.
 */
package com.obriro.database.dialects.greenplum;

import com.obriro.database.dialects.postgres.PostgresDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class GreenPlumDatabaseDialect extends PostgresDatabaseDialect {
    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.GREENPLUM;
    }
}
