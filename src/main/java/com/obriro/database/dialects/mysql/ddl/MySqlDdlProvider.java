package com.obriro.database.dialects.mysql.ddl;

import com.obriro.database.dialects.generic.ddl.GenericDdlProvider;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableColumn;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.openapi.util.text.StringUtil;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MySQL / MariaDB DDL: comments are table and column options (there is no COMMENT ON), AUTO_INCREMENT columns,
 * foreign keys without deferrability, and no separate CREATE INDEX for the indices that keys create themselves.
 */
public class MySqlDdlProvider extends GenericDdlProvider {

    public MySqlDdlProvider() {
        super(Dbms.MYSQL);
    }

    @Override
    protected @Nullable DdlCreator getDdlCreator(@Nullable BasicElement o, boolean userSelectedOnly) {
        if (o instanceof BasicForeignKey) {
            return (element, sb) -> createForeignKeyDDL((BasicForeignKey) element, sb);
        }
        if (o instanceof BasicIndex index && !userSelectedOnly && isKeyIndex(index)
            || o instanceof BasicKey key && !userSelectedOnly && key.isPrimary()) {
            return null;
        }
        return super.getDdlCreator(o, userSelectedOnly);
    }

    /**
     * @return true for the index MySQL keeps for a key or foreign key of the same name
     */
    private static boolean isKeyIndex(@NotNull BasicIndex index) {
        BasicLikeTable table = index.getLikeTable();
        if (!(table instanceof BasicTable t)) {
            return false;
        }
        String name = index.getName();
        return t.getKeys().get(name) != null || t.getForeignKeys().get(name) != null;
    }

    /**
     * The primary key is written in CREATE TABLE: an AUTO_INCREMENT column must be a key when the table is created.
     */
    @Override
    protected void addTableOwnDDLTableConstraintsBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
        BasicKey primaryKey = table.getKeys().jbi().find(BasicKey::isPrimary);
        if (primaryKey != null) {
            sb.append(",\n\tPRIMARY KEY (").append(primaryKey.getColumnNames().stream().map(this::quoteIdentifier).collect(Collectors.joining(", "))).append(")");
        }
    }

    @Override
    protected boolean isDefaultPrimaryKeyName(String pkName) {
        return "PRIMARY".equals(pkName);
    }

    @Override
    protected void createColumnBodyDDL(@NotNull BasicTableColumn column, @NotNull StringBuilder sb) {
        sb.append("\n\t").append(quoteIdentifier(column.getName())).append(" ").append(getType(column.getDasType()));
        if (column.isNotNull()) {
            sb.append(" NOT NULL");
        }
        if (column.isAutoIncrement()) {
            sb.append(" AUTO_INCREMENT");
        }
        String defaultExpression = column.getDefaultExpression();
        if (defaultExpression != null) {
            sb.append(" DEFAULT ").append(defaultExpression);
        }
        if (StringUtil.isNotEmpty(column.getComment())) {
            sb.append(" COMMENT '").append(escape(column.getComment())).append("'");
        }
    }

    /**
     * Table comments are written as a table option, column comments in the column definitions; other objects have none.
     */
    @Override
    protected boolean createComment(StringBuilder sb, BasicElement element, String type, String qualifiedName) {
        String comment = element.getComment();
        if ("TABLE".equals(type) && StringUtil.isNotEmpty(comment)) {
            sb.append("\nALTER TABLE ").append(qualifiedName).append(" COMMENT = '").append(escape(comment)).append("';");
            return true;
        }
        return false;
    }

    private @NotNull String quoteIdentifier(@NotNull String name) {
        return DatabaseDialect.EP.forDbms(getDbms()).escapeAndQuoteName(name);
    }

    private void createForeignKeyDDL(@NotNull BasicForeignKey foreignKey, @NotNull StringBuilder sb) {
        sb.append("ALTER TABLE ").append(getQualifiedName(foreignKey.getLikeTable()))
            .append(" ADD CONSTRAINT ").append(foreignKey.getName())
            .append("\n\tFOREIGN KEY (").append(foreignKey.getColumnNames().stream().map(this::quoteIdentifier).collect(Collectors.joining(", "))).append(")")
            .append("\n\tREFERENCES ").append(getQualifiedName(foreignKey.getRefTable()))
            .append(" (").append(foreignKey.getRefColumnNames().stream().map(this::quoteIdentifier).collect(Collectors.joining(", "))).append(")")
            .append("\n\tON UPDATE ").append(foreignKey.getOnUpdate().getKeyword().toUpperCase())
            .append("\n\tON DELETE ").append(foreignKey.getOnDelete().getKeyword().toUpperCase())
            .append(";\n");
    }
}
