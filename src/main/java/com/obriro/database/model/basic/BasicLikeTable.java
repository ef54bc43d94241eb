/*
 * Table-like element whose columns are returned as a positioned, named family, the lookup that
 * column refs use.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.PositionedNamedFamily;

import org.jetbrains.annotations.NotNull;

/**
 * 类似表的元素
 */
public interface BasicLikeTable extends BasicNamedElement {

    @NotNull
    PositionedNamedFamily<? extends BasicLikeColumn> getColumns();

}
