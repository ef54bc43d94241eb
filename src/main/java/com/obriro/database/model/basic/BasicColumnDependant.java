package com.obriro.database.model.basic;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element defined on a list of columns of its table (key, foreign key, index, check, trigger).
 */
public interface BasicColumnDependant extends BasicElement {
    BasicMetaProperty<BasicColumnDependant, List<String>> PROPERTY_COLUMN_NAMES = new BasicMetaProperty<>("columnNames", List.class, new TypeReference<List<String>>() {
    }, BasicColumnDependant::getColumnNames, BasicColumnDependant::setColumnNames);

    @NotNull
    List<String> getColumnNames();

    void setColumnNames(@NotNull List<String> columnNames);

    default void setColumnNames(String... columnNames) {
        setColumnNames(Arrays.asList(columnNames));
    }

    default boolean dependsOnColumn(@Nullable String columnName) {
        return columnName != null && getColumnNames().contains(columnName);
    }

    /**
     * @return the table (or table-like element) whose columns are named, if the parent is one.
     */
    @Nullable
    default BasicLikeTable getLikeTable() {
        return ObjectUtils.tryCast(getParent(), BasicLikeTable.class);
    }
}
