/*
 * Lists the kinds of database objects that introspection can cover, each flagged as modifiable or
 * not. Tables and views are fixed and the rest are modifiable. Display names come from the
 * DatabaseDynamicBundle resource bundle.
 */
package com.obriro.database.introspection;

import com.intellij.database.DatabaseDynamicBundle;

public enum IntrospectionObjectType {
    TABLES(false),
    VIEWS(false),

    PARTITIONS(true),
    INDICES(true),
    PRIMARY_AND_UNIQUE_KEYS(true),
    FOREIGN_KEYS(true),
    TRIGGERS(true),
    ROUTINES(true),
    SEQUENCES(true),
    VIEW_SOURCES(true),
    EVENTS(true);

    private final boolean modifiable;

    IntrospectionObjectType(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public String getDisplayName(){
        // The key is built from the constant name: FOREIGN_KEYS reads
        // "database.datasource.structure.introspectionObjectTypes.FOREIGN_KEYS.label", so renaming
        // a constant changes its key.
        return DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.introspectionObjectTypes." + this.name() + ".label");
    }
}
