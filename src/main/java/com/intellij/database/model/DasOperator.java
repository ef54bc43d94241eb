package com.intellij.database.model;

public interface DasOperator extends DasSchemaChild {
}
