/*
 * Registers the sample data source with the shared data-source manager base class, but only when
 * the IDE runs in internal mode. The list is decided once per manager, when the constructor passes
 * it to the superclass. Dialect and query-language lookups yield null, loading is never in
 * progress, and each editing operation throws UnsupportedOperationException.
 */
package com.obriro.database.datasource;

import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class _FakeDataSourceManager extends AbstractDataSourceManager<RawDataSource> {

    public static final String MANAGER_NAME = "Fake";

    public _FakeDataSourceManager(@NotNull Project project) {
        // The static helper runs before the superclass constructor, because it is evaluated as
        // that constructor's argument.
        super(project, initDataSourceList());
    }

    // The fake data source is only offered in internal mode
    private static @NotNull List<_FakeDataSource> initDataSourceList() {
        final List<_FakeDataSource> dss;
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case; an absent or any other value yields the empty list.
        if (Boolean.getBoolean("idea.is.internal")) {
            // List.of gives an immutable list holding the one shared INSTANCE.
            dss = List.of(_FakeDataSource.INSTANCE);
        } else {
            dss = List.of();
        }
        return dss;
    }

    @Override
    public @Nullable AbstractDatabaseDialect getDatabaseDialect(@NotNull RawDataSource dataSource) {
        return null;
    }

    @Override
    public @Nullable Language getQueryLanguage(@NotNull RawDataSource dataSource) {
        return null;
    }

    @Override
    public @Nullable Language getPushedQueryLanguage(@NotNull RawDataSource dataSource) {
        return null;
    }

    @Override
    public void addDataSource(@NotNull RawDataSource dataSource) {
        // Adding, removing, creating, copying, renaming and regrouping are unsupported; each such
        // call throws instead of changing state.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void removeDataSource(@NotNull RawDataSource dataSource) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean isLoading(@NotNull RawDataSource dataSource) {
        // Nothing loads in the background, because the model is built during class initialisation.
        return false;
    }

    @Override
    public @Nullable AnAction getCreateDataSourceAction(@NotNull Consumer<? super RawDataSource> consumer) {
        return null;
    }

    @Override
    public @NotNull RawDataSource createEmpty() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public @NotNull RawDataSource copyDataSource(@NotNull String newName, @NotNull RawDataSource copyFrom) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void renameDataSource(@NotNull RawDataSource dataSource, @NotNull String name) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void setGroupName(@NotNull RawDataSource dataSource, @Nullable String groupName) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean isMyDataSource(@NotNull Class<? extends DasDataSource> clazz) {
        // Compares classes by identity, so only _FakeDataSource itself matches, not any subclass.
        return clazz == _FakeDataSource.class;
    }

    @Override
    public @NotNull String getManagerName() {
        return MANAGER_NAME;
    }
}
