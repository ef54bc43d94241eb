/*
 * Top of the generic hierarchy: a multi-database root whose database family is narrowed to
 * GenericDatabase and declared non-null.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicMultiDatabaseRoot;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.NotNull;

public interface GenericRoot extends BasicMultiDatabaseRoot {

    @Override
    @NotNull NamedFamily<? extends GenericDatabase> getDatabases();
    
}
