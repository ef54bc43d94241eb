/*
 * Merges the database and root roles into one element. The two inherited default element ids and
 * casings clash, and both are resolved in favour of BasicDatabase instead of the root's fixed
 * "#ROOT" id and default casing.
 */
package com.obriro.database.model.basic;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicSingleDatabaseRoot extends BasicDatabase, BasicRoot {
    @Override
    @NotNull
    default String getElementId() {
        return BasicDatabase.super.getElementId();
    }

    @Override
    @NotNull
    default Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject ctxObject) {
        // Casing therefore follows the database's default rather than BasicRoot's
        // getDefaultCasing.
        return BasicDatabase.super.getCasing(kind, ctxObject);
    }
}
