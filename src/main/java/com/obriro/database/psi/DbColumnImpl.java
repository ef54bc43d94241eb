/*
 * Adapts a DasColumn to a DbColumn belonging to a DbTable, answering type, nullability and default
 * value by forwarding to the wrapped delegate. The owning table is the parent given to the
 * constructor, held by DbObjectImpl. Asking for documentation throws
 * UnsupportedOperationException.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasHideableObject;
import com.intellij.database.psi.DbColumn;
import com.intellij.database.psi.DbTable;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;

public class DbColumnImpl extends DbObjectImpl<DasColumn, DbTable> implements DbColumn, DasHideableObject {
    public DbColumnImpl(DbTable parent, @NotNull DasColumn delegate) {
        super(parent, delegate);
    }

    @Override
    @NotNull
    public DasType getDasType() {
        return delegate.getDasType();
    }

    @Override
    public boolean isNotNull() {
        return delegate.isNotNull();
    }

    @Override
    @NotNull
    public StringBuilder getDocumentation(boolean hover) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    @NotNull
    public DbTable getTable() {
        // The table comes from the constructor's parent argument, not from the delegate.
        return this.getParent();
    }

    @Override
    public String getDefault() {
        return this.delegate.getDefault();
    }

    @Override
    public int getWeight() {
        // Every column returns the same constant, whatever its delegate holds.
        return 1010;
    }

    @Override
    public boolean isHidden() {
        // A delegate that does not implement DasHideableObject counts as visible, and the
        // instanceof check keeps the cast from failing.
        return this.delegate instanceof DasHideableObject && ((DasHideableObject)this.delegate).isHidden();
    }
}
