/*
 * Defines the project-level service that tracks connectable data sources and starts their
 * introspection. getInstance looks up the registered implementation through project.getService.
 * Callers can register and unregister sources, refresh them wholly or by one introspection unit,
 * and check first whether a refresh may start.
 */
package com.obriro.database.introspection;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IntrospectionManager {

    @NotNull
    static IntrospectionManager getInstance(@NotNull Project project) {
        return project.getService(IntrospectionManager.class);
    }

    @NotNull
    Project getProject();

    void registerDataSource(@NotNull ConnectableDataSource<?, ?> dataSource);

    void unregisterDataSource(@NotNull ConnectableDataSource<?, ?> dataSource);

    void refreshDataSource(@NotNull ConnectableDataSource<?, ?> dataSource, boolean deepMode);

    /**
     * A null unit is passed through to the implementation rather than rejected.
     */
    void refreshDataSource(@NotNull ConnectableDataSource<?, ?> dataSource,
                           @Nullable IntrospectionUnit introspectionUnit);

    boolean canRefreshDataSource(@NotNull ConnectableDataSource<?, ?> dataSource,
                                 @Nullable IntrospectionUnit introspectionUnit);
}
