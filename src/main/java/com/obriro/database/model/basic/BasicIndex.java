/*
 * Models an index as column names plus flags, a partial-index condition and a set of reversed
 * columns. The columns ref resolves names in the owning table, and getColumnSorting derives each
 * column's sort order from the two name collections.
 */
package com.obriro.database.model.basic;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.database.util.DasUtil;
import com.intellij.util.Functions;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 索引基类
 */
public interface BasicIndex extends DasIndex, BasicNamedElement, BasicColumnDependant {

    /**
     * The Set-typed property adds a TypeReference so the element type Set<String> is kept beside
     * the raw Set class; the boolean properties are boxed as Boolean.
     */
    BasicMetaProperty<BasicIndex, Set<String>> PROPERTY_REVERSE_COL_NAMES = new BasicMetaProperty<>("reverseColNames", Set.class, new TypeReference<Set<String>>() {
    }, BasicIndex::getReverseColNames, BasicIndex::setReverseColNames);
    BasicMetaProperty<BasicIndex, String> PROPERTY_CONDITION = new BasicMetaProperty<>("condition", String.class, BasicIndex::getCondition, BasicIndex::setCondition);
    BasicMetaProperty<BasicIndex, Boolean> PROPERTY_UNIQUE = new BasicMetaProperty<>("unique", Boolean.class, BasicIndex::isUnique, BasicIndex::setUnique);
    BasicMetaProperty<BasicIndex, Boolean> PROPERTY_CLUSTERING = new BasicMetaProperty<>("clustering", Boolean.class, BasicIndex::isClustering, BasicIndex::setClustering);
    BasicMetaProperty<BasicIndex, Boolean> PROPERTY_FUNCTION_BASED = new BasicMetaProperty<>("functionBased", Boolean.class, BasicIndex::isFunctionBased, BasicIndex::setFunctionBased);
    BasicMetaProperty<BasicIndex, Boolean> PROPERTY_AUTO_CREATED = new BasicMetaProperty<>("autoCreated", Boolean.class, BasicIndex::isAutoCreated, BasicIndex::setAutoCreated);

    /**
     * Reversed columns are the ones getColumnSorting reports as DESCENDING.
     */
    @NotNull
    Set<String> getReverseColNames();

    void setReverseColNames(@NotNull Set<String> reverseColNames);

    @Nullable
    String getCondition();

    void setCondition(@Nullable String condition);

    @Override
    boolean isUnique();

    void setUnique(boolean unique);

    boolean isClustering();

    void setClustering(boolean clustering);

    @Override
    boolean isFunctionBased();

    void setFunctionBased(boolean functionBased);

    boolean isAutoCreated();

    void setAutoCreated(boolean autoCreated);

    @Override
    @NotNull
    default MultiRef<? extends DasTypedObject> getColumnsRef() {
        // The owning table is captured once; with no owning table each name resolves to null.
        BasicLikeTable table = this.getLikeTable();
        MultiRef<? extends BasicLikeColumn> ref = DasUtil.asRef(this.getColumnNames(), Functions.id(), (columnName) -> {
            return table == null ? null : table.getColumns().get(columnName);
        });
        return ref;
    }

    /**
     * 反向列为降序，其余索引列为升序
     */
    @Override
    @NotNull
    default Sorting getColumnSorting(@NotNull String column) {
        // The reverse set is checked before the column list, so a reversed name sorts DESCENDING
        // even if absent from getColumnNames. Example: columns [a, b], reverse {b}: b gives
        // DESCENDING, a gives ASCENDING, c gives NONE, and an empty name gives NONE.
        if (column.isEmpty()) {
            return Sorting.NONE;
        } else if (this.getReverseColNames().contains(column)) {
            return Sorting.DESCENDING;
        } else {
            return this.getColumnNames().contains(column) ? Sorting.ASCENDING : Sorting.NONE;
        }
    }

}
