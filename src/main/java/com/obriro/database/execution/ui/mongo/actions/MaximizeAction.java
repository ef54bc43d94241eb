/*
 * Opens MongoMaximizeDialog for the one selected expandable node of a Mongo collection table.
 * update hides the action unless checkNode finds a table whose selection from collectAloneSelected
 * ends in an AbstractMongoTreeNodeExpandable. actionPerformed repeats the same lookup before
 * showing the dialog, so if the selection changes in between, the action quietly does nothing.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.dialogs.MongoMaximizeDialog;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class MaximizeAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);

        if (table == null || project == null) {
            return;
        }

        // A null result stops the action here, the same case in which checkNode hides it.
        TreePath treePath = table.collectAloneSelected();
        if (treePath == null) {
            return;
        }

        Object node = treePath.getLastPathComponent();
        if (node instanceof AbstractMongoTreeNodeExpandable) {
            AbstractMongoTreeNodeExpandable nodeExpandable = (AbstractMongoTreeNodeExpandable) node;

            MongoMaximizeDialog dialog = new MongoMaximizeDialog(project, nodeExpandable);
            dialog.show();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation p = e.getPresentation();
        // This sets visibility, not enablement, so the item disappears from menus when the
        // selection is unsuitable.
        p.setVisible(checkNode(e));
    }

    private boolean checkNode(@NotNull AnActionEvent e) {
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if (table == null) {
            return false;
        }

        TreePath treePath = table.collectAloneSelected();
        if (treePath == null) {
            return false;
        }

        Object node = treePath.getLastPathComponent();
        return node instanceof AbstractMongoTreeNodeExpandable;
    }

}
