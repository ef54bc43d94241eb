/*
 * Tells listeners that a paste has finished by firing a DataTablePasteFinishEvent on the model.
 * Its unexecute does nothing, which fits its use as a CompoundCommand finish command, since that
 * is never undone.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.datagrid.model.DataTablePasteFinishEvent;

import org.jetbrains.annotations.NotNull;

public class FirePasteCompletedCommand extends DataTableModelCommand {
    public FirePasteCompletedCommand(@NotNull DataTableModel model) {
        super(model);
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.fireTableChanged(new DataTablePasteFinishEvent(model));
    }

    @Override
    public void unexecute() throws CommandExecutionException {}

}
