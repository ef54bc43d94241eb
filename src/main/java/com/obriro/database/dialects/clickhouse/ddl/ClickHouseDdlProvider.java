package com.obriro.database.dialects.clickhouse.ddl;

import com.obriro.database.dialects.generic.ddl.GenericDdlProvider;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicTableColumn;
import com.intellij.openapi.util.text.Strings;

import org.jetbrains.annotations.NotNull;

/**
 * ClickHouse-specific implementation of the DDL provider.
 * Handles ClickHouse column definitions with specific syntax and features.
 *
 */
public class ClickHouseDdlProvider extends GenericDdlProvider {

    /**
     * Each column starts on a new tab-indented line, and its name is written as is, without
     * quoting.
     */
    @Override
    protected void createColumnBodyDDL(@NotNull BasicTableColumn column, @NotNull StringBuilder sb) {
        sb.append("\n\t").append(column.getName()).append(" ").append(column.getDasType().getSpecification());
        String defaultExpression = column.getDefaultExpression();
        // A null or empty default expression adds no DEFAULT clause.
        if (Strings.isNotEmpty(defaultExpression)) {
            sb.append(" DEFAULT ").append(defaultExpression);
        }
    }

    @Override
    protected void createKeyDDL(BasicKey key, StringBuilder sb) {
        // the primary key is in the table's ENGINE clause: ClickHouse has no ADD CONSTRAINT ... PRIMARY KEY
    }

    @Override
    protected boolean isDefaultPrimaryKeyName(String keyName) {
        // Keys named PRIMARY count as default-named, in addition to the names the generic rule
        // accepts.
        return "PRIMARY".equals(keyName) || super.isDefaultPrimaryKeyName(keyName);
    }
}
