/*
 * Extends a family with element creation, optionally from a data object, predicate-based removal,
 * clearing and in-place sorting. The two sync-pending methods are a pair: one marks the current
 * children and the other removes those marked.
 */
package com.obriro.database.model.family;

import com.obriro.database.model.basic.BasicDataObject;
import com.obriro.database.model.basic.BasicElement;

import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModifiableFamily<E extends BasicElement> extends Family<E> {
    @NotNull
    E createElement();

    @NotNull
    E createElement(@Nullable BasicDataObject dataObject);

    void markChildrenSyncPending();
    void removeSyncPendingChildren();

    /**
     * Removes every element the predicate accepts, unlike find, which returns only one match.
     */
    void remove(@NotNull Predicate<? super E> filter);
    void clear();

    void sort(@NotNull Comparator<? super E> comparator);
}
