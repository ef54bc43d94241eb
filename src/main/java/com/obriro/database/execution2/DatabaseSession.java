/*
 * Read-only view of a named session bound to a data source, exposing its config, connection and
 * disposal state, and listener registration. It also supplies two orderings for sorting sessions.
 */
package com.obriro.database.execution2;

import com.obriro.database.datasource.AbstractDataSource;
import com.intellij.database.model.RawDataSource;

import java.util.Comparator;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface DatabaseSession {
    /**
     * Compares names ignoring case, so "alpha" sorts before "Beta".
     */
    Comparator<DatabaseSession> NAME_COMPARATOR = Comparator.comparing(DatabaseSession::getName, String::compareToIgnoreCase);

    @NotNull String getId();

    @NotNull String getName();

    @NotNull DatabaseSessionConfig getConfig();

    @NotNull String getDataSourceUniqueId();

    boolean getAutoConnect();

    boolean isDisposed();

    boolean isConnected();

    boolean isDefault();

    void addSessionListener(@NotNull DatabaseSessionListener listener);

    void removeSessionListener(@NotNull DatabaseSessionListener listener);

    /**
     * Sorts by the data source that the function returns for each session's data source id, with
     * sessions whose lookup yields null first, then by session name ignoring case.
     */
    static Comparator<DatabaseSession> nameAndDataSourceComparator(Function<String, RawDataSource> getDataSource) {
        return Comparator.comparing((DatabaseSession session) -> getDataSource.apply(session.getDataSourceUniqueId()), Comparator.nullsFirst(AbstractDataSource.NAME_COMPARATOR))
                .thenComparing(DatabaseSession.NAME_COMPARATOR);
    }
}
