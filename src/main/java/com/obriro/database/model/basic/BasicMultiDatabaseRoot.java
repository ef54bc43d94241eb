/*
 * Root node that holds several databases as a named family.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.NotNull;

/**
 * 多数据库根节点
 */
public interface BasicMultiDatabaseRoot extends BasicRoot {

    @NotNull
    NamedFamily<? extends BasicDatabase> getDatabases();

}
