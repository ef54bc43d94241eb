/*
 * Defines the per-DBMS plugin that session code finds through an extension point keyed by Dbms,
 * and then calls in order: initialize returns the model to fill, createContext wraps a connection,
 * and introspect fills the model.
 */
package com.obriro.database.introspection;

import com.obriro.database.datasource.ConnectableDataSource;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.DasModel;
import com.intellij.openapi.project.Project;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Retrieves database structure information for a certain DBMS.
 */
public interface Introspector<C, DS extends ConnectableDataSource<C, ?>, M extends DasModel, CTX extends IntrospectionContext<C, DS>> {
    DbmsExtension<Introspector<?, ?, ?, ?>> EP = new DbmsExtension<>("com.obriro.database.introspector");

    @Nullable
    static Introspector<?, ?, ?, ?> findByDbms(@Nullable Dbms dbms) {
        // A null DBMS yields null without consulting the extension point.
        return dbms == null ? null : EP.forDbms(dbms);
    }

    @NotNull
    M initialize(@NotNull DS dataSource);

    @NotNull
    CTX createContext(@NotNull C connection, @NotNull DS dataSource, @NotNull Project project);

    void introspect(@NotNull CTX context, @NotNull M model);

    /**
     * By default every IntrospectionObjectType value is reported as supported.
     */
    default @NotNull EnumSet<IntrospectionObjectType> getSupportedIntrospectionObjectTypes() {
        return EnumSet.allOf(IntrospectionObjectType.class);
    }
}
