/*
 * Describes a subpartition, whose parent is another partition rather than a table.
 */
package com.obriro.database.model.basic;

import org.jetbrains.annotations.Nullable;

public interface BasicTableSubpartition extends BasicLikePartition {
    @Nullable
    @Override
    BasicLikePartition getParent();
}
