/*
 * Removes the whole document that contains the single selected tree node of a Mongo collection
 * table. actionPerformed resolves the selection to its document, then removes it or marks it
 * through a tree command on the table's model. update enables the action only when a table is
 * present, is writable and yields a single selection path.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.MarkNodeCommand;
import com.obriro.database.execution.ui.mongo.commands.tree.RemoveNodeCommand;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class RemoveDocumentAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null) {
            return;
        }

        TreePath path = table.collectAloneSelected();
        if(path == null) {
            return;
        }

        Object node = path.getLastPathComponent();
        // A document node is used as it is, while any node below a document resolves to its
        // enclosing document through MongoUtils.findParentDocument, so selecting a nested field
        // still targets the whole document.
        if(node instanceof AbstractMongoTreeNode nodeAbstract) {
            MongoDocumentTreeNode document = nodeAbstract instanceof MongoDocumentTreeNode
                    ? (MongoDocumentTreeNode) nodeAbstract
                    : MongoUtils.findParentDocument(nodeAbstract);
            // A document flagged as added is taken out of the model with RemoveNodeCommand; any
            // other document is only marked with MarkNodeCommand and the flag true.
            if(document.isAdded()) {
                new RemoveNodeCommand(table.getMyModel(), document).run();
            } else {
                new MarkNodeCommand(table.getMyModel(), document, true).run();
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(canRemoveDocument(e));
    }

    private boolean canRemoveDocument(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null) {
            return false;
        }

        if(table.isReadOnly()) {
            return false;
        }

        TreePath path = table.collectAloneSelected();
        return path != null;
    }
}
