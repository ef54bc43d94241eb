/*
 * Renames a field, object or array in a Mongo collection table by asking for a new name in
 * MongoRenameFieldDialog and applying it with RenameFieldCommand on the table's model. update
 * shows the action only when checkNode accepts the single selected node and the lead selected
 * column is index 0. actionPerformed repeats the project, table, read-only and selection checks
 * but not the node-type rules.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.RenameFieldCommand;
import com.obriro.database.execution.ui.mongo.dialogs.MongoRenameFieldDialog;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoArrayTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoObjectTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class RenameFieldAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if(project == null) {
            return;
        }

        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null || table.isReadOnly()) {
            return;
        }

        TreePath path = table.collectAloneSelected();
        if(path == null) {
            return;
        }

        Object node = path.getLastPathComponent();
        if(node instanceof AbstractMongoTreeNode nodeAbstract) {
            MongoRenameFieldDialog dialog = new MongoRenameFieldDialog(project, nodeAbstract);
            dialog.show();
            // The command runs only when the dialog closes with OK; cancelling leaves the model
            // untouched.
            if(dialog.isOK()) {
                String properName = dialog.getValue();
                new RenameFieldCommand(table.getMyModel(), nodeAbstract, properName).run();
            }
        }

    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(checkNode(e));
    }

    private boolean checkNode(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null || table.isReadOnly()) {
            return false;
        }

        TreePath path = table.collectAloneSelected();
        if(path == null) {
            return false;
        }

        Object node = path.getLastPathComponent();
        // The lead index comes from the table's column selection model, so renaming is offered
        // only when the lead selection is in column 0. In the expression below, && binds tighter
        // than ||, so the last group accepts a field whose parent is an object, or any object or
        // array node. Document nodes and children of arrays are rejected before that. Example: a
        // field inside an array fails the parent check, while a field directly inside an object
        // passes if it is not deleted.
        boolean leaderInName = table.getColumnModel().getSelectionModel().getLeadSelectionIndex() == 0;

        //valid path element values
        return node instanceof AbstractMongoTreeNode fieldTreeNode &&
                !fieldTreeNode.isDeleted() &&
                leaderInName                                                                                            &&
                !(fieldTreeNode instanceof MongoDocumentTreeNode)                                                       &&
                !(fieldTreeNode.getParent() instanceof MongoArrayTreeNode)                                              &&
                (
                    fieldTreeNode instanceof MongoFieldTreeNode && fieldTreeNode.getParent() instanceof MongoObjectTreeNode  ||
                    fieldTreeNode instanceof MongoObjectTreeNode                                                        ||
                    fieldTreeNode instanceof MongoArrayTreeNode
                );
    }
}
