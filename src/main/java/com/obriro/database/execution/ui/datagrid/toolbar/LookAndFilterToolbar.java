/*
 * Builds a toolbar group of two toggle actions over a DataTable: one turns per-column filters on
 * or off, the other turns the find panel on or off. Selection state is read from the table on each
 * update, and toggling runs a command that flips the table's own state. Each icon gains a
 * done-mark overlay whenever the matching filter is actually set, which is checked separately from
 * whether the toggle is selected. The find toggle is also bound to the IDE's Find keyboard
 * shortcut on the table component, and getToolbar wraps the group in a horizontal toolbar.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.obriro.database.execution.ui.datagrid.comands.table.ToggleColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.ToggleFindPanelCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.ui.LayeredIcon;

import java.util.UUID;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class LookAndFilterToolbar extends DefaultActionGroup {
    public LookAndFilterToolbar(DataTable dataTable) {
        add(new ToggleAction("Local Column Filter", "Local column filter", AllIcons.General.Filter) {
            @Override
            public boolean isSelected(@NotNull AnActionEvent anActionEvent) {
                return dataTable.isColumnFilterEnabled();
            }

            @Override
            public void setSelected(@NotNull AnActionEvent anActionEvent, boolean b) {
                // The requested state b is ignored; the command flips the table's flag, so the
                // toggle stays consistent only while isSelected reflects that same flag.
                new ToggleColumnFilterCommand(dataTable).run();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                // The icon is rebuilt on every update, so the overlay appears or disappears as
                // soon as filters change.
                e.getPresentation().setIcon(getFilterIcon());
            }

            private @NotNull Icon getFilterIcon() {
                final boolean hasFullTextFilter = dataTable.hasColumnFilters();
                // Two layers: the filter icon at index 0, and index 1 left empty unless column
                // filters exist.
                final LayeredIcon icon = new LayeredIcon(2);
                icon.setIcon(AllIcons.General.Filter, 0);
                if (hasFullTextFilter) {
                    icon.setIcon(AllIcons.Nodes.DoneMark, 1);
                }
                return icon;
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                // Updates run on a background thread, so isSelected and the icon builder read the
                // DataTable off the EDT.
                return ActionUpdateThread.BGT;
            }
        });
        final ToggleAction findAction = new ToggleAction("Local Search", "Local search", AllIcons.Actions.Find) {
            @Override
            public boolean isSelected(@NotNull AnActionEvent e) {
                return dataTable.isTextFilterEnabled();
            }

            @Override
            public void setSelected(@NotNull AnActionEvent e, boolean state) {
                // As with the column filter, the passed state is ignored and the command toggles
                // the find panel.
                new ToggleFindPanelCommand(dataTable).run();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                e.getPresentation().setIcon(getFindIcon());
            }

            private @NotNull Icon getFindIcon() {
                // The overlay depends on whether a full-text filter is set, not on whether the
                // find panel is open.
                final boolean hasFullTextFilter = dataTable.hasFullTextFilter();
                final LayeredIcon icon = new LayeredIcon(2);
                icon.setIcon(AllIcons.Actions.Find, 0);
                if (hasFullTextFilter) {
                    icon.setIcon(AllIcons.Nodes.DoneMark, 1);
                }
                return icon;
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.BGT;
            }
        };

        final KeyboardShortcut findShortcut = ActionManager.getInstance().getKeyboardShortcut("Find");
        final ShortcutSet ctrlF = new CustomShortcutSet(new Shortcut[]{findShortcut});
        // Registering the shortcut on the table component means it triggers this toggle only while
        // focus is inside the table.
        findAction.registerCustomShortcutSet(ctrlF, dataTable);

        add(findAction);
    }

    public ActionToolbar getToolbar() {
        // Each call creates a new toolbar with a random place string, so repeated calls produce
        // separate components.
        return ActionManager.getInstance().createActionToolbar(UUID.randomUUID().toString(), this, true);
    }
}
