/*
 * Registers a tool-position explorer tab titled Frameworks that shows framework usage for a
 * selected schema, table or column. eComponent reads the node stored by selected and the report
 * stored by setReport, so the node must be set before it is called. The report may still be null,
 * and the panel is then empty. From the selected item it walks up the model to collect column,
 * table, schema and database names and hands them, with the data source id, to the usage panel.
 */
package com.obriro.database.ui.explorer.frameworkusage;

import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeColumn;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.explorer.AbstractExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.explorer.StackExplorerElement;
import com.obriro.elements.service.stack.StackRoleReport;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.utils.Icons;

import javax.swing.Icon;
import javax.swing.JComponent;

public class FrameworksUsage extends AbstractExplorerElement implements StackExplorerElement {
    /**
     * Last node passed to selected; eComponent supports only DbItemElementNode values.
     */
    private ElementNode selected;
    /**
     * Report handed on to the usage providers; it stays null until setReport is called.
     */
    private StackRoleReport report;

    @Override
    public String eTitle() {
        return "Frameworks";
    }

    @Override
    public Icon eIcon() {
        return null;
    }

    @Override
    public JComponent eComponent() {
        if (selected instanceof DbItemElementNode item) {
            BasicElement dbItem = item.getDbItem();
            // The id is null when the item has no data source.
            String databaseId = item.getDataSource() != null ? item.getDataSource().getUniqueId() : null;
            String database = null;
            String schema = null;
            String table = null;
            String column = null;
            // Walk up from the selected item, collecting the names of its enclosing elements
            if (dbItem instanceof BasicLikeColumn c) {
                // For a column email in table users of schema public, column becomes email and the
                // walk moves to the table, so the next checks set table to users and schema to
                // public. Any step whose parent is not the expected type leaves the remaining
                // names null.
                column = c.getName();
                dbItem = c.getLikeTable();
            }
            if (dbItem instanceof BasicLikeTable t) {
                table = t.getName();
                dbItem = t.getSchema();
            }
            if (dbItem instanceof BasicSchema s) {
                schema = s.getName();
                dbItem = s.getDatabase();
            }
            if (dbItem instanceof BasicDatabase d) {
                database = d.getName();
            }
            // A schema selection leaves table and column null, and a table selection leaves column
            // null.
            return new FrameworkUsagePanel(project, report, databaseId, database, schema, table, column);
        }
        // Reached whenever the stored node is not a DbItemElementNode, including when nothing has
        // been selected.
        throw new IllegalArgumentException("Unsupported element selected: " + selected);
    }

    @Override
    public boolean accept(ElementNode elementNode) {
        if (elementNode instanceof DbItemElementNode item) {
            BasicElement dbItem = item.getDbItem();
            // Database nodes themselves are rejected; only schemas and table-like or column-like
            // items qualify.
            return dbItem instanceof BasicLikeTable || dbItem instanceof BasicLikeColumn || dbItem instanceof BasicSchema;
        }
        return false;
    }

    @Override
    public void selected(ElementNode elementNode) {
        this.selected = elementNode;
    }

    @Override
    public int rating() {
        return 70;
    }

    @Override
    public ExplorerPosition position() {
        return ExplorerPosition.TOOL;
    }

    @ConfigTitle
    public String title() {
        return "Frameworks usage preview";
    }

    @Override
    public String tip() {
        return "Frameworks usage preview window";
    }

    @ConfigIcon
    public Icon icon() {
        return Icons.ANY;
    }

    @Override
    public void setReport(StackRoleReport report) {
        this.report = report;
    }
}
