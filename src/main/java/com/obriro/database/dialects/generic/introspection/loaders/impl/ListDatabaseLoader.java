/*
 * Hands out database names from a fixed list or iterator, one for each call to next, without
 * touching any connection.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.loaders.DatabaseLoader;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListDatabaseLoader implements DatabaseLoader {

    @NotNull
    private final Iterator<@NotNull String> databaseIterator;

    /**
     * Stays null until the first successful next and keeps the last name once the iterator is
     * exhausted.
     */
    @Nullable
    private String currentDatabaseName;

    /**
     * Wraps the single name in an immutable one-element list.
     */
    public ListDatabaseLoader(@NotNull final String databaseName) {
        this(List.of(databaseName));
    }

    public ListDatabaseLoader(@NotNull final List<@NotNull String> databaseList) {
        this(databaseList.iterator());
    }

    public ListDatabaseLoader(@NotNull final Iterator<@NotNull String> databaseIterator) {
        this.databaseIterator = databaseIterator;
        this.currentDatabaseName = null;
    }

    @Override
    public boolean next() {
        if (databaseIterator.hasNext()) {
            currentDatabaseName = databaseIterator.next();
            return true;
        }
        return false;
    }

    @Override
    public String getDatabaseName() {
        return currentDatabaseName;
    }

    /**
     * Holds no resources, so closing has nothing to release.
     */
    @Override
    public void close() {
        // do nothing
    }

}
