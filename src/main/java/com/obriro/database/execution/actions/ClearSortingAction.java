/*
 * Removes every column sort from one data table given at construction. The action is shown only
 * while the table's row sorter holds sort keys, and running it hands the current keys to
 * ClearSortCommand, which does the work.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.execution.ui.datagrid.comands.table.ClearSortCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;

import javax.swing.RowSorter;

import org.jetbrains.annotations.NotNull;

public class ClearSortingAction extends BackgroundAction {

    private final DataTable table;

    public ClearSortingAction(@NotNull DataTable table) {
        super("Clear Sorting", "Clear sort of columns", AllIcons.General.Refresh);
        this.table = table;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Null or empty keys mean nothing is sorted, so no command is created.
        List<? extends RowSorter.SortKey> sorts = table.getRowSorter().getSortKeys();
        if (sorts == null || sorts.isEmpty()) {
            return;
        }

        new ClearSortCommand(table, sorts).run();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Hidden when there are no sort keys, so clearing is offered only when a sort exists.
        e.getPresentation().setVisible(table.getRowSorter().getSortKeys() != null && !table.getRowSorter().getSortKeys().isEmpty());
    }
}
