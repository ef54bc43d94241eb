/*
 * Expands every node of the expandable result viewer in the action's data context through
 * ExpandAllCommand; the action is visible only when such a viewer is present.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.mongo.commands.expandable.ExpandAllCommand;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ExpandAll extends BackgroundAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ExpandableResultViewer viewer = e.getData(ExpandableResultViewer.SELF);
        // Without a viewer there is nothing to expand.
        if (viewer == null) {return;}

        new ExpandAllCommand(viewer).run();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(e.getData(ExpandableResultViewer.SELF) != null);
    }
}
