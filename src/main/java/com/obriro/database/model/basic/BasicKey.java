/*
 * Models a table key constraint with a primary flag and an optional index name; its columns ref
 * resolves the key's column names against the owning table.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasTableKey;

import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.util.DasUtil;
import com.intellij.util.Functions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 键约束
 */
public interface BasicKey extends DasTableKey, BasicConstraint {

    /**
     * Primary is a primitive boolean, carried through the property as a boxed Boolean.
     */
    BasicMetaProperty<BasicKey, Boolean> PROPERTY_PRIMARY = new BasicMetaProperty<>("primary", Boolean.class, BasicKey::isPrimary, BasicKey::setPrimary);
    BasicMetaProperty<BasicKey, String> PROPERTY_INDEX_NAME = new BasicMetaProperty<>("indexName", String.class, BasicKey::getIndexName, BasicKey::setIndexName);

    @Override
    @NotNull
    default MultiRef<? extends DasTypedObject> getColumnsRef() {
        // The owning table is read once; without it every column name maps to null instead of
        // failing.
        BasicLikeTable table = getLikeTable();
        return DasUtil.asRef(getColumnNames(), Functions.id(), columnName -> table == null ? null : table.getColumns().get(columnName));
    }

    @Override
    boolean isPrimary();

    void setPrimary(boolean primary);

    @Nullable
    String getIndexName();

    void setIndexName(@Nullable String indexName);

}
