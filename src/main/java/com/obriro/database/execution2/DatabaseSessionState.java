/*
 * Holds the persisted list of sessions; every method takes the instance lock, so adds, deletes and
 * reads do not interleave.
 */
package com.obriro.database.execution2;

import com.intellij.util.xmlb.annotations.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class DatabaseSessionState {

    /**
     * The xmlb Tag names the XML element this list is written under when the state is serialized.
     */
    @Tag("database-sessions")
    private final List<DatabaseSessionManagerImpl.DatabaseSessionImpl> databaseSessions = new ArrayList<>();

    public synchronized void add(final @NotNull DatabaseSession session) {
        // Only the concrete session class is stored; any other DatabaseSession implementation is
        // silently ignored.
        if (session instanceof DatabaseSessionManagerImpl.DatabaseSessionImpl) {
            this.databaseSessions.add((DatabaseSessionManagerImpl.DatabaseSessionImpl) session);
        }
    }

    public synchronized List<DatabaseSession> getDatabaseSessions() {
        // Returns a read-only view, not a copy, so later add and delete calls show through it.
        return Collections.unmodifiableList(this.databaseSessions);
    }

    public synchronized void delete(final @NotNull DatabaseSession session) {
        // Matches by id rather than by reference, so every entry sharing that id is removed, and
        // an unknown id changes nothing.
        this.databaseSessions.removeIf(databaseSession -> databaseSession.getId().equals(session.getId()));
    }
}
