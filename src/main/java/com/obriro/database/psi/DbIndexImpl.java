/*
 * Wraps an index model object on a DbTable. Sorting per column, uniqueness and whether it is
 * function based pass directly to the delegate, while column references go to the base class for
 * mapping.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.psi.DbIndex;
import com.intellij.database.psi.DbTable;

import org.jetbrains.annotations.NotNull;

public class DbIndexImpl extends DbKeyIndexBaseImpl<DasIndex> implements DbIndex {

    public DbIndexImpl(DbTable parent, @NotNull DasIndex info) {
        super(parent, info);
    }

    @Override
    protected MultiRef<? extends DasTypedObject> getDelegateColumnsRef() {
        // Raw column references; the base class maps them through the data source.
        return getDelegate().getColumnsRef();
    }

    @Override
    public @NotNull Sorting getColumnSorting(@NotNull String column) {
        return getDelegate().getColumnSorting(column);
    }

    @Override
    public boolean isUnique() {
        return getDelegate().isUnique();
    }

    @Override
    public boolean isFunctionBased() {
        return getDelegate().isFunctionBased();
    }
}
