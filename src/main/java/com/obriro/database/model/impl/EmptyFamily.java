/*
 * Stands in as a family that has no children and can never get any, shared through one raw-typed
 * instance. Lookups answer with null, -1, 0, true or an empty iterator, and remove,
 * markChildrenSyncPending, removeSyncPendingChildren and clear do nothing. Anything that needs a
 * model, meta object, kind or new child, and also sort, throws IllegalStateException instead.
 */
package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicDataObject;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.basic.BasicPositionedElement;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.family.SingletonFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmptyFamily<T extends BasicNamedElement & BasicPositionedElement> implements PositionedNamedFamily<T>, SingletonFamily<T> {

    /**
     * Raw so one object can be assigned to a family of any element type through an unchecked cast;
     * the private constructor keeps it the only instance.
     */
    @SuppressWarnings("rawtypes")
    public static final EmptyFamily INSTANCE = new EmptyFamily<>();

    private EmptyFamily() { }

    @Override
    public @Nullable T get() {
        return null;
    }

    @Override
    public @Nullable T get(@NotNull String name) {
        return null;
    }

    @Override
    public @Nullable T get(@NotNull String name, boolean caseSensitive) {
        return null;
    }

    @Override
    public @Nullable T get(@NotNull String name, boolean caseSensitive, Predicate<? super T> condition) {
        return null;
    }

    @Override
    public @Nullable T find(@NotNull Predicate<? super T> condition) {
        return null;
    }

    /**
     * Callers must check isEmpty or compare with INSTANCE before asking for the model, since there
     * is none to return.
     */
    @Override
    public @NotNull BasicModel getModel() {
        throw new IllegalStateException("Empty family");
    }

    @Override
    public @NotNull String getDisplayName() {
        return "empty family";
    }

    @Override
    public @NotNull T first() {
        throw new IllegalStateException("Empty family");
    }

    @Override
    public @NotNull T last() {
        throw new IllegalStateException("Empty family");
    }

    @Override
    public int indexOf(@Nullable BasicElement element) {
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        // Returns a fresh empty iterator on each call, so for-each loops over this family run zero
        // times.
        return JBIterable.<T>empty().iterator();
    }

    @Override
    public @NotNull BasicMetaObject<T> getMetaObject() {
        throw new IllegalStateException("Empty family");
    }

    @Override
    public @NotNull ObjectKind getChildrenKind() {
        throw new IllegalStateException("Empty family");
    }

    @Override
    public @NotNull T createElement() {
        throw new IllegalStateException("Empty family");
    }

    @Override
    public @NotNull T createElement(@Nullable BasicDataObject dataObject) {
        // Delegates, so it throws the same IllegalStateException and ignores dataObject.
        return createElement();
    }

    @Override
    public T createOrGet(@NotNull String name) {
        throw new IllegalStateException("Empty family");
    }

    /**
     * Empty body: there is nothing to match, so the condition is never tested.
     */
    @Override
    public void remove(@NotNull Predicate<? super T> condition) {

    }

    @Override
    public void markChildrenSyncPending() {

    }

    @Override
    public void removeSyncPendingChildren() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void sort(@NotNull Comparator<? super T> comparator) {
        // Unlike remove and clear, sorting is not a no-op here and throws.
        throw new IllegalStateException("Empty family");
    }
}
