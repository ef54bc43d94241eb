/*
 * Describes Postgres to the shared dialect layer: objects are addressed by schema with no catalog
 * level, array literals are written between curly braces, and objects the user cannot access may
 * be filtered out.
 */
package com.obriro.database.dialects.postgres;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class PostgresDatabaseDialect extends AbstractDatabaseDialect {
    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.POSTGRES;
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
    public @NotNull String getArrayOpenBracket() {
        return "{";
    }

    @Override
    public @NotNull String getArrayCloseBracket() {
        return "}";
    }

    @Override
    public boolean canFilterOutInaccessibleObjects() {
        return true;
    }
}
