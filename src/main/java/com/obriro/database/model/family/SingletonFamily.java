/*
 * A family that exposes its single element through get, which may return null.
 */
package com.obriro.database.model.family;

import com.obriro.database.model.basic.BasicElement;

import org.jetbrains.annotations.Nullable;

public interface SingletonFamily<E extends BasicElement> extends Family<E> {
    @Nullable
    E get();
}
