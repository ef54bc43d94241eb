/*
 * Builds DDL text for database model elements by appending to a caller-supplied StringBuilder.
 * getDdlCreator picks a writer method for each element kind, and table output recurses through it
 * for child elements other than columns. Names are qualified and quoted by the DatabaseDialect of
 * the Dbms at each element's model root. Most writers end a statement with ";\n" and may then
 * append a COMMENT ON statement. Dialect subclasses reshape the output by overriding the protected
 * hooks (constraint, partition and extra blocks, index, key, event, type and escape).
 */
package com.obriro.database.dialects.generic.ddl;

import com.obriro.database.ddl.AbstractDdlProvider;
import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicEvent;
import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicLikePartition;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.basic.BasicRoutine;
import com.obriro.database.model.basic.BasicSequence;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableColumn;
import com.obriro.database.model.basic.BasicTableOrViewColumn;
import com.obriro.database.model.basic.BasicTrigger;
import com.obriro.database.model.basic.BasicView;
import com.obriro.database.model.family.Family;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.types.DasType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;

import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericDdlProvider extends AbstractDdlProvider {

    public GenericDdlProvider() {
        super(Dbms.UNKNOWN);
    }

    /**
     * Used by dialect subclasses to pass their own Dbms; the public constructor uses Dbms.UNKNOWN,
     * which getDdlCreator compares against Greenplum when handling partitions.
     */
    protected GenericDdlProvider(@NotNull Dbms dbms) {
        super(dbms);
    }

    @Override
    protected @Nullable DdlCreator getDdlCreator(@Nullable BasicElement o, boolean userSelectedOnly) {
        if (o == null) return null;
        return switch (o) {
            case BasicTable ignored -> this::createTableDDL;
            case BasicTableColumn ignored -> this::createTableColumnDDL;
            case BasicIndex basicIndex -> {
                if (!userSelectedOnly && basicIndex.isAutoCreated()) yield null;
                yield this::createIndexDDL;
            }
            case BasicKey ignored -> this::createKeyDDL;
            case BasicForeignKey ignored -> this::createForeignKeyDDL;
            case BasicSequence ignored -> this::createSequenceDDL;
            case BasicTrigger ignored -> this::createTriggerDDL;
            case BasicView basicView -> basicView.getSource() != null ? this::createViewDDL : null;
            case BasicLikePartition ignored -> getDbms() == Dbms.GREENPLUM ? null : this::createPartitionDDL;
            case BasicRoutine ignored -> this::createRoutineDDL;
            case BasicEvent ignored -> this::createEventDDL;
            default -> null;
        };
    }

    /**
     * Each BasicElement overload casts and forwards so the method fits DdlCreator's (element,
     * builder) shape; the cast holds because getDdlCreator returned it for that type.
     */
    private void createTableDDL(BasicElement element, StringBuilder sb) {
        this.createTableDDL((BasicTable)element, sb);
    }

    /**
     * Columns are already written inside CREATE TABLE, so column families are skipped here; every
     * other child with a writer follows on a new line, in the order given by sortedFamilies and
     * sortedChildren.
     */
    private void createTableDDL(BasicTable table, StringBuilder sb) {
        this.createTableOwnDDL(table, sb);

        for (Family<? extends BasicElement> family : sortedFamilies(table.getFamilies())) {
            if (family.getChildrenKind() != ObjectKind.COLUMN) {
                for (BasicElement child : sortedChildren(family)) {
                    DdlCreator creator = this.getDdlCreator(child, false);
                    if (creator != null) {
                        sb.append('\n');
                        creator.create(child, sb);
                    }
                }
            }
        }

    }

    private void createTableOwnDDL(BasicTable table, StringBuilder sb) {
        String tableQualifiedName = this.getQualifiedName(table);
        sb.append("CREATE TABLE ").append(tableQualifiedName).append(" (");

        // Every column is followed by a comma and the last one is cut off below; for columns a and
        // b the body ends "b <type>" rather than "b <type>,".
        for (BasicTableColumn column : table.getColumns()) {
            this.createColumnBodyDDL(column, sb);
            sb.append(",");
        }

        // An empty column list leaves "(" untouched, which is why the trim is guarded; without the
        // guard it would delete the parenthesis.
        if (!table.getColumns().isEmpty()) {
            sb.setLength(sb.length() - 1);
        }

        // The constraints hook runs after the trailing comma is removed, so anything it writes
        // after the last column needs its own separator.
        this.addTableOwnDDLTableConstraintsBlock(table, sb);
        sb.append("\n)");
        // The extra block goes after the closing parenthesis and before the partition block, which
        // is written only when the table has partitions.
        this.addTableOwnDDLExtraBlock(table, sb);
        if (!table.getPartitions().isEmpty()) {
            this.addTableOwnDDLPartitionBlock(table, sb);
        }

        sb.append(";\n");
        // The extra newline is added only when a COMMENT ON statement was actually written.
        if (this.createComment(sb, table, "TABLE", tableQualifiedName)) {
            sb.append("\n");
        }

        boolean hasColumnComment = false;

        for (BasicTableColumn column : table.getColumns()) {
            // The call comes before || so it runs for every column; with the operands swapped, the
            // first true result would short-circuit and later column comments would be lost.
            hasColumnComment = this.createColumnComment(sb, column, tableQualifiedName) || hasColumnComment;
        }

        if (hasColumnComment) {
            sb.append("\n");
        }

    }

    /**
     * Empty by default; subclasses add table-level constraints inside the parentheses.
     */
    protected void addTableOwnDDLTableConstraintsBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
    }

    protected void addTableOwnDDLPartitionBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
    }
    /**
     * Null and empty extra DDL both write nothing; otherwise the text stands on its own lines.
     */
    protected void addTableOwnDDLExtraBlock(@NotNull BasicTable table, @NotNull StringBuilder sb) {
        if (StringUtil.isNotEmpty(table.getExtraDdl())) {
            sb.append("\n").append(table.getExtraDdl()).append("\n");
        }

    }
    private void createViewDDL(BasicElement element, StringBuilder sb) {
        this.createViewDDL((BasicView)element, sb);
    }

    /**
     * The source is written as it is, with no terminator added.
     */
    private void createViewDDL(BasicView view, StringBuilder sb) {
        if (view.getSource() != null) {
            sb.append(view.getSource());
        }

    }

    private void createPartitionDDL(BasicElement element, StringBuilder sb) {
        this.createPartitionDDL((BasicLikePartition)element, sb);
    }

    /**
     * Empty here, so partitions produce no DDL unless a subclass overrides this.
     */
    protected void createPartitionDDL(@NotNull BasicLikePartition basicPartition, @NotNull StringBuilder sb) {
    }

    private void createRoutineDDL(BasicElement element, StringBuilder sb) {
        this.createRoutineDDL((BasicRoutine)element, sb);
    }

    /**
     * The routine source is appended as it is, with no terminator.
     */
    private void createRoutineDDL(@NotNull BasicRoutine routine, @NotNull StringBuilder sb) {
        sb.append(routine.getSource());
    }

    private void createTableColumnDDL(BasicElement element, StringBuilder sb) {
        this.createTableColumnDDL((BasicTableColumn)element, sb);
    }

    private void createTableColumnDDL(@NotNull BasicTableColumn column, @NotNull StringBuilder sb) {
        String tableQualifiedName = this.getQualifiedName(column.getTable());
        // No space follows COLUMN because the column body begins with "\n\t", which puts the
        // column on the next line.
        sb.append("ALTER TABLE ").append(tableQualifiedName).append(" ADD COLUMN");
        this.createColumnBodyDDL(column, sb);
        sb.append(";\n");
        boolean hasColumnComment = this.createColumnComment(sb, column, tableQualifiedName);
        if (hasColumnComment) {
            sb.append("\n");
        }
    }

    /**
     * Writes "\n\t<quoted name> <type>" plus optional NOT NULL, identity and DEFAULT clauses; both
     * CREATE TABLE and ADD COLUMN share it.
     */
    protected void createColumnBodyDDL(@NotNull BasicTableColumn column, @NotNull StringBuilder sb) {
        sb.append("\n\t").append(quoteName(column, column.getName())).append(" ").append(this.getType(column.getDasType()));
        if (column.isNotNull()) {
            sb.append(" NOT NULL");
        }

        String defaultExpression = column.getDefaultExpression();
        // a default (e.g. nextval of a sequence) already generates the values; a computed identity is GENERATED ALWAYS
        if (column.isAutoIncrement() && defaultExpression == null) {
            sb.append(column.isComputed() ? " GENERATED ALWAYS AS IDENTITY" : " GENERATED BY DEFAULT AS IDENTITY");
        }

        // The identity clause needs a null default, so an identity clause and a DEFAULT clause are
        // never written together.
        if (defaultExpression != null) {
            sb.append(" DEFAULT ").append(defaultExpression);
        }

    }

    /**
     * The comment target joins the table name and the column name unquoted, unlike the column
     * body, which quotes the name through quoteName.
     */
    private boolean createColumnComment(StringBuilder sb, BasicTableOrViewColumn column, String tableQualifiedName) {
        return this.createComment(sb, column, "COLUMN", tableQualifiedName + "." + column.getName());
    }

    private void createSequenceDDL(BasicElement element, StringBuilder sb) {
        this.createSequenceDDL((BasicSequence)element, sb);
    }

    /**
     * INCREMENT BY and the CYCLE choice are always written, while MINVALUE, MAXVALUE and START
     * WITH appear only when set. With increment 1, start 10, no bounds and no cycle, the result is
     * "CREATE SEQUENCE <name>\n\tINCREMENT BY 1\n\tSTART WITH 10\n\tNO CYCLE;\n".
     */
    private void createSequenceDDL(BasicSequence sequence, StringBuilder sb) {
        String qualifiedName = this.getQualifiedName(sequence);
        SequenceSpecification specification = sequence.getSequenceSpecification();
        sb.append("CREATE SEQUENCE ").append(qualifiedName).append("\n\tINCREMENT BY ").append(specification.increment);
        if (specification.min != null) {
            sb.append("\n\tMINVALUE ").append(specification.min);
        }

        if (specification.max != null) {
            sb.append("\n\tMAXVALUE ").append(specification.max);
        }

        BigInteger start = sequence.getStartValue();
        if (start != null) {
            sb.append("\n\tSTART WITH ").append(start);
        }

        sb.append("\n\t").append(sequence.isCycled() ? "CYCLE" : "NO CYCLE");
        sb.append(";\n");
        if (this.createComment(sb, sequence, "SEQUENCE", qualifiedName)) {
            sb.append("\n");
        }
    }

    private void createIndexDDL(BasicElement element, StringBuilder sb) {
        this.createIndexDDL((BasicIndex)element, sb);
    }

    protected void createIndexDDL(@NotNull BasicIndex index, @NotNull StringBuilder sb) {
        sb.append("CREATE ");
        this.createIndexDDLBase(index,  sb);
        sb.append("\n\t(");
        List<String> columnNames = index.getColumnNames();
        Set<String> reverseColNames = index.getReverseColNames();

        // Each column gets its quoted name, an option from GenericIndex when present, DESC when
        // listed in the reverse set, and then ", ". For columns a and b, with b reversed, the list
        // becomes "(a, b DESC)".
        for (String columnName : columnNames) {
            sb.append(quoteName(index, columnName));
            if (index instanceof GenericIndex) {
                String columnOption = ((GenericIndex)index).getColumnOptions().get(columnName);
                if (columnOption != null) {
                    sb.append(" ").append(columnOption);
                }
            }

            if (reverseColNames.contains(columnName)) {
                sb.append(" DESC");
            }

            sb.append(", ");
        }

        // The last ", " is trimmed; an empty column list yields "()".
        if (!columnNames.isEmpty()) {
            sb.setLength(sb.length() - 2);
        }

        sb.append(")");
        String condition = index.getCondition();
        // A non-null condition makes this a partial index with a WHERE clause.
        if (condition != null) {
            sb.append("\n\tWHERE ").append(condition);
        }

        sb.append(";\n");
        // This overload names the comment target by the index's own qualified name.
        if (this.createComment(sb, index, "INDEX")) {
            sb.append("\n");
        }

    }

    protected void createIndexDDLBase(@NotNull BasicIndex index, @NotNull StringBuilder sb) {
        if (index.isUnique()) {
            sb.append("UNIQUE ");
        }

        // The index name is appended unquoted, while the table is qualified through the dialect.
        sb.append("INDEX ").append(index.getName()).append(" ON ").append(this.getQualifiedName(index.getLikeTable()));
    }

    private void createKeyDDL(BasicElement element, StringBuilder sb) {
        this.createKeyDDL((BasicKey)element, sb);
    }

    protected void createKeyDDL(BasicKey key, StringBuilder sb) {
        BasicLikeTable table = key.getLikeTable();
        String tableQualifiedName = this.getQualifiedName(table);
        // A default primary key name is left out, which leaves "ADD CONSTRAINT " followed directly
        // by the newline; other names are quoted through the dialect of the key's model root, and
        // requireNonNull throws if the key has no model.
        sb.append("ALTER TABLE ").append(tableQualifiedName).append(" ADD CONSTRAINT ").append(this.isDefaultPrimaryKeyName(key.getName()) ? "" : DatabaseDialect.EP.forDbms(Objects.requireNonNull(key.getModel()).getRoot().getDbms()).escapeAndQuoteName(key.getName())).append("\n\t").append(key.isPrimary() ? "PRIMARY KEY" : "UNIQUE").append(" (");
        List<String> columnNames = key.getColumnNames();

        for (String columnName : columnNames) {
            sb.append(quoteName(key, columnName)).append(", ");
        }

        // The same trim as for indexes drops the final ", ".
        if (!columnNames.isEmpty()) {
            sb.setLength(sb.length() - 2);
        }

        sb.append(");\n");
        // The comment target uses the raw key name, even when the name was left out of the
        // constraint.
        if (this.createComment(sb, key, "CONSTRAINT", key.getName() + " ON " + tableQualifiedName)) {
            sb.append("\n");
        }

    }

    private void createEventDDL(BasicElement element, StringBuilder sb) {
        this.createEventDDL((BasicEvent)element, sb);
    }

    protected void createEventDDL(@NotNull BasicEvent event, @NotNull StringBuilder sb) {
        sb.append(event.getSource());
    }

    /**
     * Subclasses can override this to recognise a dialect-specific default key name.
     */
    protected boolean isDefaultPrimaryKeyName(String pkName) {
        return "Primary key".equals(pkName);
    }

    private void createForeignKeyDDL(BasicElement element, StringBuilder sb) {
        this.createForeignKeyDDL((BasicForeignKey)element, sb);
    }

    private void createForeignKeyDDL(BasicForeignKey foreignKey, StringBuilder sb) {
        BasicLikeTable table = foreignKey.getLikeTable();
        String tableQualifiedName = this.getQualifiedName(table);
        // Unlike primary and unique keys, the foreign key name is written unquoted.
        sb.append("ALTER TABLE ").append(tableQualifiedName).append(" ADD CONSTRAINT ").append(foreignKey.getName()).append("\n\tFOREIGN KEY (");
        List<String> columnNames = foreignKey.getColumnNames();

        for (String columnName : columnNames) {
            sb.append(quoteName(foreignKey, columnName)).append(", ");
        }

        if (!columnNames.isEmpty()) {
            sb.setLength(sb.length() - 2);
        }

        sb.append(")").append("\n\tREFERENCES ").append(this.getQualifiedName(foreignKey.getRefTable())).append(" (");
        List<String> refColumnNames = foreignKey.getRefColumnNames();

        for (String refColumnName : refColumnNames) {
            sb.append(quoteName(foreignKey, refColumnName)).append(", ");
        }

        if (!refColumnNames.isEmpty()) {
            sb.setLength(sb.length() - 2);
        }

        // The referential actions are uppercased keywords. A non-deferrable key writes "NOT
        // DEFERRABLE"; otherwise "DEFERRABLE INITIALLY" is followed by DEFERRED or IMMEDIATE,
        // depending on isInitiallyDeferred.
        sb.append(")\n\tON UPDATE ").append(foreignKey.getOnUpdate().getKeyword().toUpperCase()).append("\n\tON DELETE ").append(foreignKey.getOnDelete().getKeyword().toUpperCase()).append("\n\t").append(!foreignKey.isDeferrable() ? "NOT DEFERRABLE" : "DEFERRABLE INITIALLY " + (foreignKey.isInitiallyDeferred() ? "DEFERRED" : "IMMEDIATE")).append(";\n");
        if (this.createComment(sb, foreignKey, "CONSTRAINT", foreignKey.getName() + " ON " + tableQualifiedName)) {
            sb.append("\n");
        }

    }

    private void createTriggerDDL(BasicElement element, StringBuilder sb) {
        this.createTriggerDDL((BasicTrigger)element, sb);
    }

    private void createTriggerDDL(BasicTrigger trigger, StringBuilder sb) {
        BasicLikeTable table = trigger.getLikeTable();
        String tableQualifiedName = this.getQualifiedName(table);
        sb.append("CREATE TRIGGER ").append(trigger.getName()).append("\n\t");
        TrigTurn turn = trigger.getTurn();
        // A null turn counts as AFTER; the two BEFORE turns map to BEFORE, INSTEAD_OF to "INSTEAD
        // OF", and any other turn to a placeholder.
        if (turn == null || turn == TrigTurn.AFTER_ROW || turn == TrigTurn.AFTER_STMT) {
            sb.append("AFTER");
        } else if (turn != TrigTurn.BEFORE_ROW && turn != TrigTurn.BEFORE_STMT) {
            if (turn == TrigTurn.INSTEAD_OF) {
                sb.append("INSTEAD OF");
            } else {
                sb.append("<<unsupported>>");
            }
        } else {
            sb.append("BEFORE");
        }

        // Events are joined by their enum constant names, so two events give "X OR Y".
        sb.append(" ").append(trigger.getEvents().stream().map(Enum::name).collect(Collectors.joining(" OR "))).append(" ON ").append(tableQualifiedName).append("\n\t");
        // Only the two statement-level turns give FOR EACH STATEMENT; all others, null included,
        // give ROW.
        sb.append("FOR EACH ").append(turn != TrigTurn.BEFORE_STMT && turn != TrigTurn.AFTER_STMT ? "ROW" : "STATEMENT").append("\n\t");
        String condition = trigger.getCondition();
        if (condition != null) {
            sb.append("WHEN (").append(condition).append(")\n\t");
        }

        String source = trigger.getSource();
        // The source gets a ";" terminator; without source, an SQL line comment is written so the
        // output still ends in a line break.
        if (source != null) {
            sb.append(source).append(";");
        } else {
            sb.append("-- no source available");
        }

        sb.append("\n");
        if (this.createComment(sb, trigger, "TRIGGER", trigger.getName() + " ON " + tableQualifiedName)) {
            sb.append("\n");
        }

    }

    /**
     * Uses the element's own qualified name as the comment target.
     */
    private boolean createComment(StringBuilder sb, BasicNamedElement element, String type) {
        return this.createComment(sb, element, type, this.getQualifiedName(element));
    }

    /**
     * Null and empty comments write nothing and return false. Otherwise a newline-led COMMENT ON
     * statement is appended and true is returned, so callers can add a separating newline.
     */
    protected boolean createComment(StringBuilder sb, BasicElement element, String type, String qualifiedName) {
        String comment = element.getComment();
        if (Strings.isNotEmpty(comment)) {
            // The comment text goes through escape, so it's becomes it''s inside the quoted
            // literal.
            sb.append("\nCOMMENT ON ").append(type).append(" ").append(qualifiedName).append(" IS '").append(this.escape(comment)).append("';");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to "__UNKNOWN__" when the element or its model is missing instead of throwing;
     * otherwise the dialect of the model root's Dbms formats the name.
     */
    protected @NotNull String getQualifiedName(@Nullable BasicNamedElement e) {
        if (e != null && e.getModel() != null) {
            return DatabaseDialect.EP.forDbms(e.getModel().getRoot().getDbms()).getQualifiedName(e, true);
        } else {
            return "__UNKNOWN__";
        }
    }

    /**
     * Unlike getQualifiedName there is no fallback here: requireNonNull throws a
     * NullPointerException when the element has no model.
     */
    private @NotNull String quoteName(@NotNull BasicElement element, @NotNull String name) {
        return DatabaseDialect.EP.forDbms(Objects.requireNonNull(element.getModel()).getRoot().getDbms()).escapeAndQuoteName(name);
    }

    /**
     * Writes the type's specification string; subclasses can override this to map types.
     */
    protected String getType(DasType type) {
        return type.getSpecification();
    }

    /**
     * Doubles each single quote so that text inside a '...' SQL literal cannot end it early.
     */
    protected String escape(String s) {
        return s.replace("'", "''");
    }

}
