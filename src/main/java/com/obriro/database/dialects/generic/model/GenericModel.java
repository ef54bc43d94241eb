/*
 * Model entry point whose root is declared a non-null GenericRoot.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

public interface GenericModel extends BasicModel {
    
    @Override
    @NotNull GenericRoot getRoot();
    
}
