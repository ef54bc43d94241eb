/*
 * Wraps the framework usage tree for one database element in a scroll pane that never scrolls
 * sideways, passing every constructor argument straight through to the tree.
 */
package com.obriro.database.ui.explorer.frameworkusage;

import com.obriro.elements.service.stack.StackRoleReport;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;

public class FrameworkUsagePanel extends JBScrollPane {

    public FrameworkUsagePanel(Project project, StackRoleReport report, String databaseId, String databaseName,
                               String schemaName, String tableName, String columnName) {
        setBorder(null);

        FrameworkUsageTree panel = new FrameworkUsageTree(project, report, databaseId, databaseName, schemaName, tableName, columnName);
        // No horizontal bar is ever shown, and the vertical bar appears only when the tree is
        // taller than the visible area.
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        setViewportView(panel);
    }
}
