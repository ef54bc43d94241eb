/*
 * Adds name lookup to a modifiable family: exact, optionally case-insensitive, and optionally
 * narrowed by a predicate, plus createOrGet keyed by name.
 */
package com.obriro.database.model.family;

import com.obriro.database.model.basic.BasicNamedElement;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NamedFamily<E extends BasicNamedElement> extends ModifiableFamily<E> {
    @Nullable
    E get(@NotNull String name);

    @Nullable
    E get(@NotNull String name, boolean ignoreCase);

    /**
     * A null filter is allowed by the annotation, leaving the match to the name alone.
     */
    @Nullable
    E get(@NotNull String name, boolean ignoreCase, @Nullable Predicate<? super E> filer);

    E createOrGet(@NotNull String name);
}
