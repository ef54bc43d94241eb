/*
 * Shared base for keys and indexes that hang off a table: the table is the parent element, and
 * column references from the delegate are mapped into this layer's column objects.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasTableChild;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;

import org.jetbrains.annotations.NotNull;

public abstract class DbKeyIndexBaseImpl<T extends DasTableChild> extends DbObjectImpl<T, DbTable> implements DasTableChild {

    protected DbKeyIndexBaseImpl(DbTable parent, @NotNull T delegate) {
        super(parent, delegate);
    }

    @Override
    public @NotNull DbTable getTable() {
        // The table is the parent passed to the constructor.
        return getParent();
    }

    public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
        // Subclasses supply the delegate's raw references; the mapper converts each one so callers
        // see this layer's objects, not model ones.
        return DasUtil.transform(getDelegateColumnsRef(), getDataSource().mapper());
    }

    /**
     * Must return the delegate's own column references, not mapped ones.
     */
    protected abstract MultiRef<? extends DasTypedObject> getDelegateColumnsRef();
}
