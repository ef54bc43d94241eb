package com.intellij.database.model;

public interface DasUserDefinedType extends DasSchemaChild {
}
