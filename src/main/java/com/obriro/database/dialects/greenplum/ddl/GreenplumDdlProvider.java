/*
 * Generates DDL through the generic provider, configured for GREENPLUM. It replaces only the table
 * partition block, which now appends the table's stored partition DDL text as it is.
 */
package com.obriro.database.dialects.greenplum.ddl;

import com.obriro.database.dialects.generic.ddl.GenericDdlProvider;
import com.obriro.database.model.basic.BasicTable;
import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;

public class GreenplumDdlProvider extends GenericDdlProvider {
    public GreenplumDdlProvider() {
        super(Dbms.GREENPLUM);
    }

    @Override
    protected void addTableOwnDDLPartitionBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
        // When the table has no partition DDL, nothing is appended. Otherwise a newline goes
        // first, so the partition text starts on its own line after the preceding table DDL.
        if (table.getPartitionsDdl() != null) {
            sb.append("\n")
                    .append(table.getPartitionsDdl());
        }
    }
}
