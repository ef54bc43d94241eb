/*
 * Builds the toolbar action group for a driver dialog with three buttons: add, remove and clone.
 * Every button calls back into the DatabaseDriverDialog passed to the constructor. Remove and
 * clone act on the dialog's current selection. They read that selection both when clicked and in
 * update, which turns the button on or off. Remove asks for a yes/no confirmation before it
 * deletes anything.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import org.jetbrains.annotations.NotNull;

public class DatabaseDriverDialogToolbar extends DefaultActionGroup {

    public DatabaseDriverDialogToolbar(@NotNull DatabaseDriverDialog driverDialog) {
        super();
        // The add button has no selection rule, so it stays enabled whatever is selected; its
        // update only delegates to the base class.
        addAction(new BackgroundAction(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.generic.add"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.generic.add"),
                AllIcons.General.Add) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                driverDialog.addDriver();

            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
            }
        });

        addAction(new BackgroundAction(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.remove"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.remove"),
                AllIcons.General.Remove) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                DatabaseDriverDto toBeDeleted = driverDialog.getSelectedDriverDto();
                // With no selected driver the click does nothing and no dialog appears.
                if (toBeDeleted != null) {
                    int dialog = DialogUtil.showYesNoDialog(driverDialog.getProject(),
                            "Remove Driver",
                            "Are you sure you want to remove this driver?");
                    // Only a result of 0 from the yes/no dialog removes the driver; any other
                    // result leaves the list unchanged.
                    if (dialog == 0)
                        driverDialog.removeDriver(toBeDeleted);
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                DatabaseDriverDto toBeDeleted = driverDialog.getSelectedDriverDto();

                // The button is disabled when nothing is selected or when the selected driver is
                // read-only, e.g. a selected read-only driver gives false.
                e.getPresentation().setEnabled(toBeDeleted != null && !toBeDeleted.isReadOnly());
            }
        });
        // The clone button passes the selected driver to copyDriver and is enabled only while a
        // driver is selected.
        add(new BackgroundAction(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.clone"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.clone"),
                AllIcons.General.TbHidden) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                DatabaseDriverDto copyDriverDto = driverDialog.getSelectedDriverDto();
                if (copyDriverDto != null)
                    driverDialog.copyDriver(copyDriverDto);
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                // enable/disable the button
                e.getPresentation().setEnabled(driverDialog.getSelectedDriverDto() != null);
            }
        });
    }
}
