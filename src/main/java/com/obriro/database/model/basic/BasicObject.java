/*
 * Declares an item that exposes its parent object, nullable at the top, and the meta object that
 * describes its kind.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicObject extends BasicItem {
    @Nullable
    BasicObject getParent();

    @NotNull
    BasicMetaObject<?> getMetaObject();
}
