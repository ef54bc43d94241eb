package com.intellij.database.model;

/** An object that lives in a schema (table, view, routine, sequence...). */
public interface DasSchemaChild extends DasObject {
}
