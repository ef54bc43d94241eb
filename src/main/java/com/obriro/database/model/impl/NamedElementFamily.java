/*
 * Adds name lookup on top of the generic family: a linear scan by exact or case-insensitive name
 * with an optional extra filter, plus createOrGet, which reuses a child with the given name or
 * makes a new one.
 */
package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.family.NamedFamily;
import com.intellij.database.model.ObjectKind;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedElementFamily<E extends AbstractElement<?> & BasicNamedElement> extends ElementFamily<E> implements NamedFamily<E> {
    public NamedElementFamily(@NotNull AbstractElement<?> owner, @NotNull ObjectKind kind, @NotNull ElementFactory<E> factory) {
        super(owner, kind, factory);
    }

    @Override
    public E createOrGet(@NotNull String name) {
        // The lookup is case sensitive, so "Users" and "users" are separate; on a miss a child is
        // created with the model's next id and then named, and on a hit resetSyncPending is called
        // on the existing child.
        E e = get(name);
        if (e == null) {
            e = createElement();
            e.setName(name);
        } else {
            e.resetSyncPending();
        }
        return e;
    }

    @Override
    public @Nullable E get(@NotNull String name) {
        return get(name, true);
    }

    @Override
    public @Nullable E get(@NotNull String name, boolean caseSensitive) {
        return get(name, caseSensitive, null);
    }

    @Override
    public @Nullable E get(@NotNull String name, boolean caseSensitive, @Nullable Predicate<? super E> condition) {
        List<E> list = this.elements;
        if (list != null) {
            for (E child : list) {
                String childName = child.getName();
                // With caseSensitive false, "ID" matches "id"; the first child in list order that
                // also passes the condition wins.
                boolean equal = caseSensitive ? childName.equals(name) : childName.equalsIgnoreCase(name);
                if (equal && (condition == null || condition.test(child))) {
                    return child;
                }
            }
        }
        return null;
    }
}
