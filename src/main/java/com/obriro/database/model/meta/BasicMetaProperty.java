/*
 * Describes one named, typed property of an element type and reads or writes it on a given element
 * through the supplied getter and setter functions. An optional Jackson TypeReference carries the
 * full generic type where a Class cannot, and the four-argument constructor rejects Collection and
 * Map types that lack one.
 */
package com.obriro.database.model.meta;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.basic.BasicElement;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicMetaProperty<M extends BasicElement, T> implements BasicMetaItem {
    @NotNull
    private final String name;
    @NotNull
    private final Class<T> type;
    /**
     * Null when the Class alone describes the values.
     */
    @Nullable
    private final TypeReference<? extends T> typeReference;

    @NotNull
    private final Function<M, T> getter;
    @NotNull
    private final BiConsumer<M, T> setter;

    public BasicMetaProperty(@NotNull String name, @NotNull Class<? super T> type,
                             @NotNull Function<M, T> getter, @NotNull BiConsumer<M, T> setter) {
        this(name, type, null, getter, setter);
        // The check runs after delegation because this() must come first; a raw Collection or Map
        // class loses its element types, so those properties need the five-argument constructor.
        if (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("A TypeReference should be specified for the Collection/Map type");
        }
    }

    @SuppressWarnings("unchecked")
    public BasicMetaProperty(@NotNull String name, @NotNull Class<? super T> type, @Nullable TypeReference<? extends T> typeReference,
                             @NotNull Function<M, T> getter, @NotNull BiConsumer<M, T> setter) {
        this.name = name;
        // The parameter is Class<? super T> so that a raw class such as List.class can describe a
        // generic T. The unchecked cast lets getType report it as Class<T>.
        this.type = (Class<T>) type;
        this.typeReference = typeReference;
        this.getter = getter;
        this.setter = setter;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Class<T> getType() {
        return type;
    }

    @Nullable
    public TypeReference<? extends T> getTypeReference() {
        return typeReference;
    }

    public T get(M element) {
        // Plain delegation to the getter, with no null handling of its own.
        return getter.apply(element);
    }

    public void set(M element, T value) {
        setter.accept(element, value);
    }

    @Override
    public String toString() {
        // The getter and setter are left out, since lambdas have no useful text form.
        return "BasicMetaProperty{name='%s', type=%s, typeReference=%s}".formatted(name, type, typeReference);
    }
}
