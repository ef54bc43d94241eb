/*
 * Describes a partition whose parent is a table; getTable returns the same value as getParent,
 * typed as BasicTable.
 */
package com.obriro.database.model.basic;

import com.intellij.database.model.DasTableChild;

import org.jetbrains.annotations.Nullable;

public interface BasicTablePartition extends BasicTableChildObject, DasTableChild, BasicLikePartition {
    @Override
    @Nullable
    default BasicTable getTable() {
        return getParent();
    }

    @Nullable
    @Override
    BasicTable getParent();
}
