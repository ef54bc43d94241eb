/*
 * Builds the editing toolbar for a data grid: a lock toggle, actions to add rows, delete rows,
 * push changes and fetch again, and a trailing separator. Each action's update reads table state,
 * and for push and refetch also session state, to enable or disable itself. When triggered, an
 * action either calls the table directly or wraps model changes in commands that it runs and then
 * scrolls the table to. The session manager and session captured at construction make push and
 * refetch stay disabled while the session is busy.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.comands.CompoundCommand;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.AddRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.DeleteAddedRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.DeleteRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.UndeleteRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.LockTableCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.util.NlsActions;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataTableEditToolbar extends DefaultActionGroup {
    private final DatabaseSessionManager sessionManager;
    /**
     * Can be null; the refetch action checks this before asking the manager whether the session is
     * busy.
     */
    private final DatabaseSession session;

    public DataTableEditToolbar(@NotNull DataTable table, @NotNull ExecutionContext context) {
        sessionManager = DatabaseSessionManager.getInstance(context.getProject());
        session = context.getSession();
        // The selected state mirrors table.isLocked(), and toggling runs a LockTableCommand with
        // the new state rather than setting the flag directly.
        add(new ToggleAction("Lock Table", "Lock table", AllIcons.Ide.Readonly) {
            @Override
            public boolean isSelected(@NotNull AnActionEvent anActionEvent) {
                return table.isLocked();
            }

            @Override
            public void setSelected(@NotNull AnActionEvent anActionEvent, boolean b) {
                new LockTableCommand(table, b).run();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // Calling super first keeps the toggle's selected state current before enabling it
                // only when the table reports it can be locked.
                super.update(e);
                e.getPresentation().setEnabled(table.canLock());
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.BGT;
            }
        });
        add(new EditAction("Add Row", "Add row", AllIcons.General.Add) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                table.requestFocus();
                // Any cell edit in progress is cancelled before the model is changed by the
                // commands below.
                table.cancelCellEditing();
                int[] selectedRows = table.getSelectionModel().getSelectedIndices();
                // If any selected row is a deleted one, the action undeletes every such selected
                // row in one compound command and adds no new row. Example: selected view rows 2
                // and 5, where only 5 maps to a deleted model row, run a single
                // UndeleteRowCommand.
                boolean addNewRow = true;
                CompoundCommand<UndeleteRowCommand> compound = new CompoundCommand<>(table.getModel());
                for (int rawRowIndex : selectedRows) {
                    // Selection indices are view positions, so each is converted to a model index
                    // before its row state is queried.
                    int rowIndex = table.convertRowIndexToModel(rawRowIndex);
                    if (table.getModel().isRowDeleted(rowIndex)) {
                        compound.addCommand(new UndeleteRowCommand(table.getModel(), rowIndex));
                        addNewRow = false;
                    }
                }
                if (addNewRow) {
                    AddRowCommand addRowCommand = new AddRowCommand(table.getModel(), false);
                    addRowCommand.run();
                    table.scrollToCommandTarget(addRowCommand);
                } else {
                    compound.run();
                    table.scrollToCommandTarget(compound);
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(!table.isReadOnly());
            }
        });
        add(new EditAction("Delete Row", "Delete row", AllIcons.General.Remove) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                int[] selectedRows = table.getSelectionModel().getSelectedIndices();
                // With nothing selected the action returns before cancelling any edit.
                if (selectedRows.length == 0) {
                    return;
                }

                table.cancelCellEditing();

                // Counts the added rows already queued earlier in this loop; that count is handed
                // to each DeleteAddedRowCommand.
                int deletedBeforeCount = 0;
                CompoundCommand<DataGridCommand> compound = new CompoundCommand<>(table.getModel());
                for (int rawRowIndex : selectedRows) {
                    int rowIndex = table.convertRowIndexToModel(rawRowIndex);
                    if (table.getModel().isRowAdded(rowIndex)) {
                        // position among the added rows, which follow the existing ones
                        int rowModelIndex = rowIndex - table.getModel().getExistingRowCount();
                        // Example: with 10 existing rows and selected added model rows 11 and 13,
                        // the commands get (1, 0) and (3, 1).
                        compound.addCommand(new DeleteAddedRowCommand(table.getModel(), rowModelIndex, deletedBeforeCount));
                        deletedBeforeCount++;
                    } else if (!table.getModel().isRowDeleted(rowIndex)) {
                        compound.addCommand(new DeleteRowCommand(table.getModel(), rowIndex));
                    }
                }

                if (compound.isNotEmpty()) {
                    compound.run();
                    table.scrollToCommandTarget(compound);
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(!table.getSelectionModel().isSelectionEmpty() && !table.isReadOnly());
            }
        });

        add(new EditAction("Push to Database", "Push changes to db", AllIcons.Actions.Upload) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                table.pushChanges();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // Push is offered only when the model has modifications, the table is writable and
                // the session is not busy.
                e.getPresentation().setEnabled(table.getModel().hasModified() && !table.isReadOnly() && !sessionManager.isBusy(context.getSession()));
            }
        });

        add(new EditAction("Fetch Again", "Fetch again", AllIcons.Actions.Rerun) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Starts at 0 so the refetch goes ahead without a dialog when nothing is modified.
                // With changes present, it refetches only if the dialog also returns 0.
                int answer = 0;
                if (table.getModel().hasModified()) {
                    answer = DialogUtil.showYesNoDialog(context.getProject(), "Unsaved Changes", "There are unsaved changes. Are you sure you want to fetch again?");
                }
                if (answer == 0) {
                    table.refetch();
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // A null session disables refetch outright, before the manager is asked whether it
                // is busy.
                e.getPresentation().setEnabled(session != null && !table.isReadOnly() && !sessionManager.isBusy(session));
            }
        });

        add(new Separator());
    }

    /**
     * Common base for the toolbar's plain actions, so they only supply actionPerformed and an
     * enable rule.
     */
    private abstract static class EditAction extends AnAction {
        public EditAction(@NlsActions.ActionText @Nullable String text, @NlsActions.ActionDescription @Nullable String description, @Nullable Icon icon) {
            super(text, description, icon);
        }

        /**
         * The empty default leaves the presentation unchanged; each subclass in this toolbar
         * overrides it with its own enable condition.
         */
        @Override
        public void update(@NotNull AnActionEvent e) {
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            // Update runs on the background thread, so the enable checks above are evaluated off
            // the UI thread.
            return ActionUpdateThread.BGT;
        }
    }
}
