/*
 * Describes a table index in the generic model and exposes two of its attributes, per-column
 * options and an access method, as meta-properties. These properties let code read and write the
 * attributes by name through getter and setter references instead of calling the methods directly.
 * getTable delegates to the parent table.
 */
package com.obriro.database.dialects.generic.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicSchemaObject;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericIndex extends BasicIndex, BasicSchemaObject {
    
    /**
     * Map.class alone cannot carry the String-to-String type arguments, so the anonymous
     * TypeReference subclass captures the full generic type for Jackson.
     */
    BasicMetaProperty<GenericIndex, Map<String, String>> PROPERTY_COLUMN_OPTIONS = 
        new BasicMetaProperty<>(
            "columnOptions",  // name
            Map.class,  // class of the value - Map
            new TypeReference<Map<String, String>>() {},  // type reference for Map<String, String>
            GenericIndex::getColumnOptions,  // getter of the column options
            GenericIndex::setColumnOptions  // setter of the column options
        );
    
    /**
     * No TypeReference is passed here because String has no type arguments.
     */
    BasicMetaProperty<GenericIndex, String> PROPERTY_INDEX_ACCESS_METHOD = 
        new BasicMetaProperty<>(
            "accessMethod", 
            String.class, 
            GenericIndex::getAccessMethod, 
            GenericIndex::setAccessMethod
        );
    
    @Override
    default @Nullable GenericTable getTable() {
        return getParent();
    }
    
    @Override
    @Nullable GenericTable getParent();
    
    @Override
    @Nullable NamedFamily<? extends GenericIndex> getParentFamily();
    
    @Override
    @Nullable GenericSchema getSchema();
    
    /**
     * The return is declared non-null, so an index with no options returns an empty map rather
     * than null.
     */
    @NotNull Map<String, String> getColumnOptions();

    void setColumnOptions(@NotNull Map<String, String> columnOptions);

    void setAccessMethod(@Nullable String accessMethod);

    /**
     * The getter has no nullability annotation, but its setter accepts null, so the value read
     * back may be null.
     */
    String getAccessMethod();

}
