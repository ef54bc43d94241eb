/*
 * Builds a plain-text report of the project's database model, writes it to the IDE log, and then
 * shows a popup that points the user to the log. For each data source, actionPerformed lists its
 * databases, its schemas, then its tables with their columns, keys, primary key, foreign keys,
 * indices, checks and triggers, and finally its sequences. Every line goes into one StringBuilder
 * with tab indentation for depth, so the whole dump is a single log entry. The action is enabled
 * only while a project is open, and getActionUpdateThread has that check run on a background
 * thread.
 */
package com.obriro.database.ui.action;

import com.obriro.database.model.basic.BasicCheck;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicSequence;
import com.obriro.database.model.basic.BasicTableColumn;
import com.obriro.database.model.basic.BasicTrigger;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state except the shared logger, so each run builds its report from scratch.
 */
public class DumpDataSourcesAction extends AnAction {
    private static final Logger LOG = Logger.getInstance(DumpDataSourcesAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Without a project there is no database model to read, so the action logs a warning and
        // returns without showing a popup.
        final Project project = e.getProject();
        if (project == null) {
            LOG.warn("DumpDataSourcesAction.actionPerformed: No current project");
            return;
        }

        final DbPsiFacade dbPsiFacade = DbPsiFacade.getInstance(project);
        final List<DbDataSource> dbDataSources = dbPsiFacade.getDataSources();

        // The raw list is logged first, so it is in the log even if building the report later
        // throws.
        LOG.info("+++ *** ListDataSources action performed *** +++\n\tdbDataSources="+dbDataSources);
        final StringBuilder msg = new StringBuilder();
        msg.append("Data sources: ").append(dbDataSources).append("\n");

        for (DbDataSource dbDataSource : dbDataSources) {
            msg.append("Data source ").append(dbDataSource.getName())
                    .append("/").append(dbDataSource.getUniqueId())
                    .append(": ").append(dbDataSource).append("\n");
            // This runs only when JVM assertions are enabled, and it compares by identity: looking
            // up the source by its unique id must return this same instance.
            assert (dbPsiFacade.findDataSource(dbDataSource.getUniqueId()) == dbDataSource) :
                    "Data source mismatch";

            // Walks the whole object tree rooted at the data source and keeps only DATABASE nodes;
            // each database gets one tab and its details get two.
            for (DasObject database : DasUtil.dasTraverser().withRoot(dbDataSource)
                    .filter(DasUtil.byKind(ObjectKind.DATABASE))) {
                msg.append("\tDatabase ").append(database.getName())
                        .append(": ").append(database).append("\n");
                msg.append("\t\tComment: ").append(database.getComment()).append("\n");
            }

            for (DasNamespace schema : DasUtil.getSchemas(dbDataSource)) {
                msg.append("\tSchema ").append(schema.getName())
                        .append(": ").append(schema).append("\n");
                // The parent found here is read without a null check, so a schema with no DATABASE
                // ancestor ends the dump with an exception.
                msg.append("\t\tDatabase: ").append(DasUtil.getParentOfKind(schema, ObjectKind.DATABASE, false).getName())
                        .append("\n");

                msg.append("\t\tComment: ").append(schema.getComment()).append("\n");
            }
            // Separates the schema section from the table section of the same data source.
            msg.append("\t---\n");

            for (DasTable table : DasUtil.getTables(dbDataSource)) {
                msg.append("\tTable ").append(table.getName())
                        .append(": ").append(table).append("\n");
                // Prints the data source's element for this model table next to the model object
                // itself.
                msg.append("\t\tDbTable: ").append(dbDataSource.findElement(table)).append("\n");
                msg.append("\t\tSchema: ").append(DasUtil.getParentOfKind(table, ObjectKind.SCHEMA, false).getName())
                        .append("\n");
                msg.append("\t\tDatabase: ").append(DasUtil.getParentOfKind(table, ObjectKind.DATABASE, false).getName())
                        .append("\n");
                msg.append("\t\tTemporary: ").append(table.isTemporary()).append("\n");
                msg.append("\t\tSystem: ").append(table.isSystem()).append("\n");
                msg.append("\t\tComment: ").append(table.getComment()).append("\n");

                for (DasColumn column : DasUtil.getColumns(table)) {
                    // For example, a NOT NULL INTEGER column "id" with no comment, on a column
                    // that is not a BasicTableColumn, gives "Column id INTEGER NOT NULL: "
                    // followed by the column's toString. Auto-increment details are read only from
                    // BasicTableColumn instances.
                    msg.append("\t\tColumn ").append(column.getName())
                            .append(" ").append(column.getDasType().getSpecification())
                            .append(column.isNotNull() ? " NOT NULL" : "")
                            .append(column instanceof BasicTableColumn && ((BasicTableColumn)column).isAutoIncrement() ?
                                    " AUTO INCREMENT " + ((BasicTableColumn)column).getSequenceSpecification() : "")
                            .append(column.getComment() != null ? "(Comment: " + column.getComment() + ")" : "")
                            .append(": ").append(column)
                            .append("\n");
                }

                for (DasTableKey tableKey : DasUtil.getTableKeys(table)) {
                    msg.append("\t\tTable key ").append(tableKey.getName())
                            .append(": ").append(tableKey).append("\n");
                    // The cast needs every table key to be a BasicKey; any other key type throws
                    // ClassCastException.
                    msg.append("\t\t\tUnderlying index: ")
                            .append(((BasicKey)tableKey).getIndexName())
                            .append("\n");
                    msg.append("\t\t\tComment: ").append(tableKey.getComment())
                            .append("\n");
                    // Prints one line per key column, in the order the columns reference returns
                    // them.
                    for (String colName : tableKey.getColumnsRef().names()) {
                        msg.append("\t\t\tColumn: ").append(colName).append("\n");
                    }
                }

                // A table without a primary key gets a null here, and its line is left out.
                DasTableKey primaryKey = DasUtil.getPrimaryKey(table);
                if (primaryKey != null) {
                    msg.append("\t\tPrimary key: ").append(primaryKey.getName()).append("\n");
                }

                // Both column lists are joined with ", ", so the columns a and b print as "a, b".
                for (DasForeignKey foreignKey : DasUtil.getForeignKeys(table)) {
                    msg.append("\t\tForeign key ").append(foreignKey.getName())
                            .append(": ").append(foreignKey).append("\n")
                            .append("\t\t\tComment: ").append(foreignKey.getComment()).append("\n")
                            .append("\t\t\tColumns: ")
                            .append(StreamSupport.stream(foreignKey.getColumnsRef().names().spliterator(), false)
                                    .collect(Collectors.joining(", "))).append("\n")
                            .append("\t\t\tRef table: ")
                            .append(foreignKey.getRefTable()).append("\n")
                            .append("\t\t\tRef columns: ")
                            .append(StreamSupport.stream(foreignKey.getRefColumns().names().spliterator(), false)
                                    .collect(Collectors.joining(", ")))
                            .append("\n")
                            .append("\t\t\tDeferrability: ")
                            .append(foreignKey.getDeferrability()).append("\n")
                            .append("\t\t\tUpdate rule: ")
                            .append(foreignKey.getUpdateRule()).append("\n")
                            .append("\t\t\tDelete rule: ")
                            .append(foreignKey.getDeleteRule()).append("\n");
                }

                for (DasIndex index : DasUtil.getIndices(table)) {
                    msg.append("\t\tIndex ").append(index.getName())
                            .append(": ").append(index)
                            .append(index.isUnique() ? " UNIQUE" : "")
                            .append("\n");
                    msg.append("\t\t\tComment: ").append(index.getComment())
                            .append("\n");
                    for (String colName : index.getColumnsRef().names()) {
                        // ASCENDING prints " ASC", DESCENDING prints " DESC", and any other
                        // sorting value prints nothing.
                        msg.append("\t\t\tColumn: ").append(colName)
                                .append(index.getColumnSorting(colName) == DasIndex.Sorting.ASCENDING ? " ASC"
                                        : (index.getColumnSorting(colName) == DasIndex.Sorting.DESCENDING ? " DESC" : ""))
                                .append("\n");
                    }
                }

                // Checks come back as generic children of kind CHECK and must be BasicCheck to
                // reach the columns and predicate.
                for (DasObject checkObject : table.getDasChildren(ObjectKind.CHECK)) {
                    final BasicCheck check = (BasicCheck)checkObject;
                    msg.append("\t\tCheck ").append(check.getName())
                            .append(": ").append(check).append("\n")
                            .append("\t\t\tComment: ").append(check.getComment())
                            .append("\n")
                            .append("\t\t\tColumns: ").append(check.getColumnNames())
                            .append("\n")
                            .append("\t\t\tPredicate: ").append(check.getPredicate())
                            .append("\n");
                }

                // Triggers are fetched the same way and must be BasicTrigger; each field gets its
                // own line at three tabs.
                for (DasObject triggerObject : table.getDasChildren(ObjectKind.TRIGGER)) {
                    final BasicTrigger trigger = (BasicTrigger)triggerObject;
                    msg.append("\t\tTrigger ").append(trigger.getName())
                            .append(": ").append(trigger).append("\n")
                            .append("\t\t\tComment: ").append(trigger.getComment())
                            .append("\n")
                            .append("\t\t\tColumns: ").append(trigger.getColumnNames())
                            .append("\n")
                            .append("\t\t\tEvents: ").append(trigger.getEvents())
                            .append("\n")
                            .append("\t\t\tTurn: ").append(trigger.getTurn())
                            .append("\n")
                            .append("\t\t\tCondition: ").append(trigger.getCondition())
                            .append("\n")
                            .append("\t\t\tDisabled: ").append(trigger.isDisabled())
                            .append("\n")
                            .append("\t\t\tSource: ").append(trigger.getSource())
                            .append("\n")
                            .append("\t\t\tErrors: ").append(trigger.getErrors())
                            .append("\n");

                }
            }

            // Sequences come after all the tables of the data source, at the same one-tab depth as
            // tables. Each sequence must have a schema, because the schema's name is read
            // directly.
            for (BasicSequence sequence : DasUtil.getSchemaElements(dbDataSource, BasicSequence.class)) {
                msg.append("\tSequence ").append(sequence.getName())
                        .append(": ").append(sequence).append("\n");
                msg.append("\t\tSchema: ").append(sequence.getSchema().getName()).append("\n");
                msg.append("\t\tSequence specification: ").append(sequence.getSequenceSpecification()).append("\n");
                msg.append("\t\tStart value: ").append(sequence.getStartValue()).append("\n");
                msg.append("\t\tCycled: ").append(sequence.isCycled()).append("\n");
                msg.append("\t\tComment: ").append(sequence.getComment()).append("\n");
            }
        }

        // The whole report is written as one info entry rather than one entry per line.
        LOG.info(msg.toString());

        // The popup tells the user to check the log; the report itself is not shown in the popup.
        JBPopupFactory.getInstance().createMessage(
                "Dump data sources action has been performed. See log for results.")
                .showInFocusCenter();
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Makes update run on a background thread, which suits it because it only reads the
        // project from the event.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // With no project the action stays visible but is disabled.
        e.getPresentation().setEnabled(e.getProject() != null);
    }
}
