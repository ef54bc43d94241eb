/*
 * Extends the introspection loader with access to an index description; unlike the other getters,
 * getIndex declares no SQLException.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IndexLoader extends IntrospectionLoader {

    Index getIndex();

    /**
     * Only the two column lists are marked not null. The boxed Boolean flags and the text fields
     * may be null when a value is unknown.
     */
    record Index(
            String catalog,
            String schema,
            String name,
            String tableCatalog,
            String tableSchema,
            String tableName,
            Boolean unique,
            Boolean nullable,
            Boolean visible,
            String ascOrDesc,
            String filterCondition,
            String comment,
            String type,
            @NotNull List<String> columns,
            @NotNull List<String> reversedColumns) {
    }
}
