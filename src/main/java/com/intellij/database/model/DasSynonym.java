package com.intellij.database.model;

public interface DasSynonym extends DasSchemaChild {
}
