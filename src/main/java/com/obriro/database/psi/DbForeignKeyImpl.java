/*
 * Wraps a foreign key model object that belongs to a DbTable. Plain attributes such as the
 * referenced table's name, schema, catalog and the update, delete and deferrability rules pass
 * straight to the delegate. Column references and the referenced table are turned into this
 * layer's elements through the data source, and the key's own columns are mapped by the base
 * class.
 */
package com.obriro.database.psi;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.psi.DbForeignKey;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;

import org.jetbrains.annotations.NotNull;

public class DbForeignKeyImpl extends DbKeyIndexBaseImpl<DasForeignKey> implements DbForeignKey {

    public DbForeignKeyImpl(DbTable parent, @NotNull DasForeignKey info) {
        super(parent, info);
    }

    @Override
    protected MultiRef<? extends DasTypedObject> getDelegateColumnsRef() {
        // Raw column references from the delegate; the base class getColumnsRef maps them to this
        // layer's objects.
        return getDelegate().getColumnsRef();
    }

    @Override
    public String getRefTableName() {
        return getDelegate().getRefTableName();
    }

    @Override
    public String getRefTableSchema() {
        return getDelegate().getRefTableSchema();
    }

    @Override
    public String getRefTableCatalog() {
        return getDelegate().getRefTableCatalog();
    }

    @Override
    public @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
        // Maps the delegate's referenced columns through the data source's mapper, the same way
        // the key's own columns are mapped.
        return DasUtil.transform(getDelegate().getRefColumns(), getDataSource().mapper());
    }

    @Override
    public DbTable getRefTable() {
        // The data source resolves the model table to its element; the result is cast to DbTable,
        // and a null result stays null.
        return (DbTable) getDataSource().findElement(getDelegate().getRefTable());
    }

    @Override
    public RuleAction getUpdateRule() {
        return getDelegate().getUpdateRule();
    }

    @Override
    public Deferrability getDeferrability() {
        return getDelegate().getDeferrability();
    }

    @Override
    public RuleAction getDeleteRule() {
        return getDelegate().getDeleteRule();
    }

    @Override
    public int getWeight() {
        return 1040;
    }
}
