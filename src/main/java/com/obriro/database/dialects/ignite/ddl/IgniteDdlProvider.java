package com.obriro.database.dialects.ignite.ddl;

import com.obriro.database.dialects.generic.ddl.GenericDdlProvider;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableColumn;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * DDL generation for Apache Ignite: primary keys are written inline or as a
 * table constraint instead of separate key statements.
 */
public class IgniteDdlProvider extends GenericDdlProvider {

    private static final Logger LOG = Logger.getInstance(IgniteDdlProvider.class);

    @Override
    protected void createColumnBodyDDL(@NotNull BasicTableColumn column, @NotNull StringBuilder sb) {
        super.createColumnBodyDDL(column, sb);

        // A single-column PRIMARY KEY is written as an in-line column constraint.
        // Multi-column keys are written in the table constraints block.

        String columnName = column.getName();
        BasicTable table = column.getTable();
        if (table == null) {
            return;
        }
        // Only a primary key made of exactly this one column qualifies. A composite key containing
        // the column is left to the constraints block.
        table.getKeys().forEach(k -> {
            if (k.isPrimary() && k.getColumnNames().size() == 1 && k.getColumnNames().contains(columnName)) {
                sb.append(" PRIMARY KEY");
            }
        });
    }

    /**
     * Writes nothing, so primary keys come only from createColumnBodyDDL and the constraints
     * block. Non-primary keys get no statement here either.
     */
    @Override
    protected void createKeyDDL(BasicKey key, StringBuilder sb) {
        // Primary keys are written only as constraints of the table
    }

    @Override
    protected void addTableOwnDDLTableConstraintsBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
        // Multi-column PRIMARY KEY in the table-constraint format.
        table.getKeys().forEach(k -> {
            if (k.isPrimary() && k.getColumnNames().size() > 1) {
                // The leading comma assumes column definitions precede this block, e.g.
                // ",\n\tPRIMARY KEY (ID, CITY_ID)".
                sb.append(",\n\tPRIMARY KEY (");
                sb.append(String.join(", ", k.getColumnNames()));
                sb.append(")");
            }
        });
    }
}
