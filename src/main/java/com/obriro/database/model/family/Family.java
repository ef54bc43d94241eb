/*
 * Defines a typed, iterable collection of child elements tied to a model, offering first and last
 * access, position lookup, predicate search, its meta object and the kind of children it holds.
 * jbi turns the family into a JBIterable for chained queries.
 */
package com.obriro.database.model.family;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicItem;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.meta.BasicMetaObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Family<E extends BasicElement> extends BasicItem, Iterable<E> {
    @Override
    @Nullable
    BasicModel getModel();

    /**
     * first and last are declared non-null, so check isEmpty before calling them; what an empty
     * family does here is left to implementations.
     */
    @NotNull
    E first();

    @NotNull
    E last();

    int indexOf(@Nullable BasicElement element);

    boolean isEmpty();
    int size();

    @Nullable
    E find(@NotNull Predicate<? super E> filter);

    @NotNull
    BasicMetaObject<?> getMetaObject();

    @NotNull
    ObjectKind getChildrenKind();

    /**
     * Wraps this family in a JBIterable so callers can chain filter and map calls over its
     * elements.
     */
    @NotNull
    default JBIterable<E> jbi() {
        return JBIterable.from(this);
    }
}
