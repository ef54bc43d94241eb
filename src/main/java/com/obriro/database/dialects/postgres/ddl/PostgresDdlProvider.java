/*
 * Builds Postgres DDL text on top of the generic provider, overriding only the places where
 * Postgres syntax differs. A table that turns out to be a partition of another table is routed to
 * partition DDL. That DDL writes a CREATE TABLE ... PARTITION OF statement for the partition and
 * for each of its subpartitions, each followed by any table comment. Partitioned tables end with
 * either their stored partition DDL or a PARTITION BY clause, serial columns keep their serial
 * name, and indexes get a USING clause for non-B-tree access methods.
 */
package com.obriro.database.dialects.postgres.ddl;

import com.obriro.database.dialects.generic.ddl.GenericDdlProvider;
import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.dialects.postgres.types.PostgresSerialType;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicLikePartition;
import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableColumn;
import com.obriro.database.model.basic.BasicTablePartition;
import com.obriro.database.model.basic.BasicTableSubpartition;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostgresDdlProvider extends GenericDdlProvider {
    public PostgresDdlProvider() {
        super(Dbms.POSTGRES);
    }

    /** A partition listed as a table (it has keys of its own) is created as the partition of its parent table. */
    @Override
    protected @Nullable DdlCreator getDdlCreator(@Nullable BasicElement o, boolean userSelectedOnly) {
        // Scans every table of the schema and takes the first whose partitions map has an entry
        // under this table's name. Tables without a schema, elements that are not a GenericTable,
        // and tables with no such parent all get null and use the generic creator.
        BasicLikePartition partition = o instanceof GenericTable t && t.getSchema() != null ? t.getSchema().getTables().jbi()
                .map(parent -> (BasicLikePartition) parent.getPartitions().get(t.getName())).find(Objects::nonNull) : null;
        return partition != null ? (e, sb) -> createPartitionDDL(partition, sb) : super.getDdlCreator(o, userSelectedOnly);
    }

    @Override
    protected void addTableOwnDDLPartitionBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
        // Stored partition DDL text takes precedence and is placed on its own line; only without
        // it is a PARTITION BY clause built from the partition key.
        if (table.getPartitionsDdl() != null) {
            sb.append("\n").append(table.getPartitionsDdl());
        } else {
            sb.append(" PARTITION BY ");
            sb.append(table.getPartitionKey());
        }
    }

    @Override
    protected void createPartitionDDL(@NotNull BasicLikePartition partition, @NotNull StringBuilder sb) {
        if (partition instanceof BasicTablePartition tablePart) {
            var parentTable = tablePart.getTable();
            doCreatePartitionDDL(partition, Objects.requireNonNull(parentTable), partition.getExpression(), sb);
        } else if (partition instanceof BasicTableSubpartition subpart) {
            doCreatePartitionDDL(subpart, Objects.requireNonNull(subpart.getParent()), partition.getExpression(), sb);
        }

        // Subpartitions are written after their partition, because each CREATE ... PARTITION OF
        // needs its parent table to exist first.
        for (var subpartition : partition.getSubpartitions()) {
            doCreatePartitionDDL(subpartition, Objects.requireNonNull(subpartition.getParent()), subpartition.getExpression(), sb);
        }
    }

    private void doCreatePartitionDDL(@NotNull BasicNamedElement partition, @NotNull BasicNamedElement parent, @NotNull String expression, @NotNull StringBuilder sb) {
        sb.append("CREATE TABLE ")
                .append(getTableName(partition))
                .append(" PARTITION OF ")
                .append(getTableName(parent))
                .append("\n\t")
                .append(expression)
                .append(";\n");
        // An extra newline separates this statement block from the next one only when
        // createComment reports that it wrote a comment.
        if (createComment(sb, partition, "TABLE", getTableName(partition))) {
            sb.append("\n");
        }
    }

    /** A partition is a table of its schema, not a child of its parent table. */
    private @NotNull String getTableName(@NotNull BasicNamedElement e) {
        return e instanceof BasicLikePartition ? getQualifiedName(e.getSchema()) + "." + DatabaseDialect.EP.forDbms(getDbms()).escapeAndQuoteName(e.getName())
                : getQualifiedName(e);
    }

    @Override
    protected void createColumnBodyDDL(@NotNull BasicTableColumn column, @NotNull StringBuilder sb) {
        // A serial column writes just its quoted name and the serial keyword, for example the name
        // followed by bigserial, instead of the generic column body; the serial keyword itself
        // implies the integer type, the sequence and the default.
        if (column.getDasType() instanceof PostgresSerialType dst) {
            sb.append("\n\t")
                    .append(DatabaseDialect.EP.forDbms(getDbms()).escapeAndQuoteName(column.getName()))
                    .append(" ")
                    .append(dst.getSerialName());
        } else {
            super.createColumnBodyDDL(column, sb);
        }
    }

    @Override
    protected void createIndexDDLBase(@NotNull BasicIndex index, @NotNull StringBuilder sb) {
        super.createIndexDDLBase(index, sb);
        if (index instanceof GenericIndex genericIndex && genericIndex.getAccessMethod() != null) {
            String method = genericIndex.getAccessMethod();
            // B-tree is the default access method, so it is left implicit in any letter case; a
            // null method adds nothing.
            if (!"BTREE".equalsIgnoreCase(method)) {
                sb.append(" USING ").append(method);
            }
        }
    }
}
