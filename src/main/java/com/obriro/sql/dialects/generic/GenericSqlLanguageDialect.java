/*
 * Defines a SQL language dialect for connections that have no more specific dialect, tied to the
 * UNKNOWN database type. A single shared INSTANCE is exposed, database-level behaviour is taken
 * from the generic dialect that AbstractDatabaseDialect supplies, and the plain SQL icon is shown.
 */
package com.obriro.sql.dialects.generic;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlLanguageDialect;

import icons.DatabaseIcons;

import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class GenericSqlLanguageDialect extends SqlLanguageDialect {
    /**
     * Created eagerly when the class loads, so callers can share it rather than construct their
     * own.
     */
    public static final GenericSqlLanguageDialect INSTANCE = new GenericSqlLanguageDialect();

    public GenericSqlLanguageDialect() {
        // The string passed to the superclass constructor names this dialect.
        super("GenericSQL");
    }

    @NotNull
    public DatabaseDialect getDatabaseDialect() {
        // Each call asks AbstractDatabaseDialect for its generic dialect instead of keeping a copy
        // here.
        return AbstractDatabaseDialect.getGenericDialect();
    }

    @NotNull
    public Icon getIcon() {
        return DatabaseIcons.Sql;
    }

    @NotNull
    public Dbms getDbms() {
        // UNKNOWN is the catch-all type that DbmsSupport lists last and accepts even outside full
        // mode.
        return Dbms.UNKNOWN;
    }

    public boolean isSyntheticKeyword(IElementType type) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public boolean isReservedKeyword(IElementType type) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public boolean isOperatorSupported(IElementType type) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @NotNull
    public Set<String> getKeywords() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @NotNull
    public Set<String> getReservedKeywords() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @NotNull
    public Set<String> getSystemVariables() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public TokenSet getStatementSeparators() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public Collection<ObjectKind> getMajorChildKinds() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public boolean shouldSkipFromQualification(@NotNull ObjectKind objectKind) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    public <T extends Collection<ObjectKind>> T getParentDbTypes(T allTypes, ObjectKind zip) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
